/*
 * Declares the sign-in call for Retrofit in two forms that post to the same endpoint, each sending
 * the password and returning a Call parsed into LoginResult.
 */
package io.zalvilix.pro.swarchakra.api.service;

import io.zalvilix.pro.swarchakra.entity.api.result.LoginResult;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * This is the API interface for Retrofit. It contains
 * all HTTP request methods declarations with parameters
 * and API end point URL and output class mapping
 *
 * Important Note : These methods will not have implementation, because
 * it is a retrofit API interface. Below methods are semi-implemented using
 * annotations
 */

public interface UserService {

    @FormUrlEncoded
    @POST("/api/auth/signin")
    Call<LoginResult> loginWithEmail(
            @Field("email") String email,
            @Field("password") String password
    );

    /**
     * Shares the signin path with loginWithEmail; only the field name mobile, in place of email,
     * differs in the request.
     */
    @FormUrlEncoded
    @POST("/api/auth/signin")
    Call<LoginResult> loginWithPhoneNum(
            @Field("mobile") String phoneNum,
            @Field("password") String password
    );

}
