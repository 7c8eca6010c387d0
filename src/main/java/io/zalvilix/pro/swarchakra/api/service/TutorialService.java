/*
 * Declares form-encoded POST calls for tutorials, which APIBuilder.createService turns into a
 * working implementation. Two overloads fetch the user's tutorial list from one endpoint, with or
 * without a language code, and one fetches a single tutorial's detail.
 */
package io.zalvilix.pro.swarchakra.api.service;

import io.zalvilix.pro.swarchakra.entity.api.result.TutorialDetailResult;
import io.zalvilix.pro.swarchakra.entity.api.result.TutorialListResult;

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

public interface TutorialService {

    @FormUrlEncoded
    @POST("/api/tutorials/my")
    Call<TutorialListResult> getUserTutorialList(
            @Field("token") String token
    );

    /**
     * Uses the same path as the one-argument form; Retrofit sends langCode as a second form field
     * beside token.
     */
    @FormUrlEncoded
    @POST("/api/tutorials/my")
    Call<TutorialListResult> getUserTutorialList(
            @Field("token") String token,
            @Field("langCode") String langCode
    );

    /**
     * The long id is sent as its decimal text in the form field id.
     */
    @FormUrlEncoded
    @POST("/api/tutorials/detail")
    Call<TutorialDetailResult> getTutorialDetail(
            @Field("id") long tutoId,
            @Field("langCode") String langCode
    );


}
