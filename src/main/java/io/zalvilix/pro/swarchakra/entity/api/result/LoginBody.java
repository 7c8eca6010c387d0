/*
 * A plain holder with a no-argument constructor and getters and setters. Until set, authenticated
 * is 0, which reads the same as rejected credentials.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

/**
 * Body of the sign-in reply. authenticated is 1 when the credentials were accepted and 0
 * otherwise; token is the server token the tutorial requests send back.
 */
public class LoginBody {
    int authenticated;
    /**
     * null until set.
     */
    String token;

    public LoginBody() {
    }

    public int getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(int authenticated) {
        this.authenticated = authenticated;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
