/*
 * Produces Retrofit clients for annotated service interfaces, all sharing one OkHttpClient and a
 * base URL read from the system property zalvilix.api.url, with a fallback when it is unset. The
 * static block runs before any use: it gives the shared client one-minute read and connect
 * timeouts and prepares a Retrofit builder with a Gson converter. createService then builds from
 * that builder.
 */
package io.zalvilix.pro.swarchakra.api.service;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Holds various typical response code constants. <br>
 * <br>
 * Also used for creating type safe Retrofit API endpoint implementations      <br>
 * Sample usage: <p/>
 * UserService userService = APIBuilder.createService(UserService.class);
 */
public class APIBuilder {

    /**
     * Base URL of the web server, which will serve our API requests.
     */
    public static final String API_BASE_URL = System.getProperty("zalvilix.api.url", "http://api.example");


    /*
    * Response Code Constants.
    * */
    public static final int API_OK = 800;
    public static final int HTTP_OK = 200;
    public static final OkHttpClient httpClient = new OkHttpClient();
    private static Retrofit.Builder builder;

    /**
     * Set OkHttp and Retrofit
     * NOTE: Use 1 minute timeouts
     */
    static {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        httpClient.setReadTimeout(1, TimeUnit.MINUTES);
        httpClient.setConnectTimeout(1, TimeUnit.MINUTES);


        builder =
                new Retrofit.Builder()
                        .baseUrl(API_BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient);

    }

    public static <S> S createService(
            Class<S> serviceClass) {

        // Each call builds a new Retrofit, but all of them carry the same base URL, converter and
        // client, so settings changed on the client through getHttpClient reach every service.
        Retrofit retrofit = builder.build();
        return retrofit.create(serviceClass);

    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

}
