/*
 * Response wrapper holding a Header and a Tutorial as its body, through plain getters and setters.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

public class TutorialDetailResult {

    Header header;
    Tutorial body;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Tutorial getBody() {
        return body;
    }

    public void setBody(Tutorial body) {
        this.body = body;
    }

}
