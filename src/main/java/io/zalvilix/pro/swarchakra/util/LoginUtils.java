/*
 * Records a successful sign-in. The login source and token go to PrefUtils, which keeps them
 * beyond the process, while the static flag marks only the current process as signed in.
 */
package io.zalvilix.pro.swarchakra.util;

import android.content.Context;

import io.zalvilix.pro.swarchakra.entity.api.result.LoginBody;

/**
 * Sign-in state of the SDK. isUserLoggedIn lasts for the process; the server token that the
 * tutorial requests send is kept in PrefUtils.
 */
public class LoginUtils {

    /**
     * Starts false in every new process, even when a token is stored.
     */
    public static boolean isUserLoggedIn = false;

    /**
     * Keeps the login source and the server token from a successful sign-in and marks the user as
     * logged in.
     */
    public static void saveLoginDetails(String loginSrc, LoginBody loginBody, Context context) {
        PrefUtils.saveLoginSrc(loginSrc, context);
        PrefUtils.saveServerToken(loginBody.getToken(), context);
        isUserLoggedIn = true;
    }

}
