/*
 * A holder of the status code with a getter and setter. status is 0 until set, which is not the
 * success value.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

/**
 * Header of every API reply. status 800 (APIBuilder.API_OK) means the request succeeded.
 */
public class Header {
    int status;

    public Header() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
