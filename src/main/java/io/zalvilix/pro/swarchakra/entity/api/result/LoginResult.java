/*
 * Response wrapper that pairs a Header with a LoginBody. Gson fills the body from the JSON key
 * body, not from the field name.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

import com.google.gson.annotations.SerializedName;

public class LoginResult {

    Header header;

    @SerializedName("body")
    LoginBody loginBody;


    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public LoginBody getLoginBody() {
        return loginBody;
    }

    public void setLoginBody(LoginBody loginBody) {
        this.loginBody = loginBody;
    }

}
