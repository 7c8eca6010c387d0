/*
 * Bundles five login-related strings and an int user id into one object. The constructor sets all
 * six fields in a single call, and each field has its own getter and setter. Nothing is validated,
 * so null strings or any user id are kept as given.
 */
package io.zalvilix.pro.swarchakra.events.api;

public class LoginSuccessEvent {
    /**
     * These five fields have package-private scope, so classes in this package can read them
     * directly without going through the getters.
     */
    String srcToken,langPref,userName, loginSrc, serverToken;
    int userId;

    /**
     * Five parameters share the type String, so passing two of them in swapped order still
     * compiles.
     */
    public LoginSuccessEvent(String srcToken, String langPref, String userName, String loginSrc, String serverToken, int userId) {
        this.srcToken = srcToken;
        this.langPref = langPref;
        this.userName = userName;
        this.loginSrc = loginSrc;
        this.serverToken = serverToken;
        this.userId = userId;
    }

    public String getSrcToken() {
        return srcToken;
    }

    public void setSrcToken(String srcToken) {
        this.srcToken = srcToken;
    }

    public String getLangPref() {
        return langPref;
    }

    public void setLangPref(String langPref) {
        this.langPref = langPref;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLoginSrc() {
        return loginSrc;
    }

    public void setLoginSrc(String loginSrc) {
        this.loginSrc = loginSrc;
    }

    public String getServerToken() {
        return serverToken;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
