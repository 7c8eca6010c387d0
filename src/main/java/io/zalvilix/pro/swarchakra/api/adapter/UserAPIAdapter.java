/*
 * Logs a user in with a blocking Retrofit call, using the email endpoint or the phone-number
 * endpoint depending on a flag. It returns the server's login body on success and null otherwise.
 */
package io.zalvilix.pro.swarchakra.api.adapter;

import io.zalvilix.pro.swarchakra.api.service.APIBuilder;
import io.zalvilix.pro.swarchakra.api.service.UserService;
import io.zalvilix.pro.swarchakra.entity.api.result.LoginBody;
import io.zalvilix.pro.swarchakra.entity.api.result.LoginResult;

import java.io.IOException;

import retrofit.Call;
import retrofit.Response;

public class UserAPIAdapter {
    private static final int AUTHENTICATION_SUCCESSFUL = 1;
    private static final int AUTHENTICATION_FAIL = 0;

    //return null on Fail
    public LoginBody login(String username, String password, boolean withEmail){
        UserService userService = APIBuilder.createService(UserService.class);
        Call<LoginResult> call;
        LoginBody loginBody = null;
        if(withEmail)
            call = userService.loginWithEmail(username,password);
        else
            call = userService.loginWithPhoneNum(username,password);

        try {
            // execute() blocks the calling thread until the response arrives. An IOException is
            // only printed, so the method returns null.
            Response<LoginResult> response = call.execute();
            if(response.code() == APIBuilder.HTTP_OK){
                LoginResult loginResult = response.body();
                // Success needs HTTP OK, a header status of API_OK and an authenticated value of
                // exactly 1. Any other value, such as 0, leaves loginBody null.
                if(loginResult.getHeader().getStatus() == APIBuilder.API_OK && loginResult.getLoginBody().getAuthenticated() == AUTHENTICATION_SUCCESSFUL)
                    loginBody = loginResult.getLoginBody();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return loginBody;
    }
}
