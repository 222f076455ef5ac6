/*
 * Declares HTTP calls that Retrofit implements at runtime. Methods ending in a Continuation
 * parameter are Kotlin suspend functions seen from Java: they return Object, and the real result
 * arrives through the continuation. The @Url methods take a full or relative address on each call.
 * The search and upload methods build their path from fixed templates, resolved against the base
 * URL given to the Retrofit builder. JsonElement results depend on a converter that can produce
 * Gson types.
 */
package com.bravato.apt.network;

import java.util.HashMap;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.Deferred;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface SubtitleService {

    @Nullable
    @GET
    Object fetchCall(@Url
                             @Nullable
                             String url, @NotNull
                                     Continuation<? super retrofit2.Call<com.google.gson.JsonElement>> continuation);

    /**
     * This method does not suspend: it returns a Deferred at once, which Retrofit can build only
     * when a call adapter for Deferred is registered.
     */
    @NotNull
    @GET
    Deferred<com.google.gson.JsonElement> fetchAsync(@Url
                                 @Nullable
                                 String url);

    @Nullable
    @GET
    Object fetchUrl(@Url
                            @NotNull
                            String urlRequest, @NotNull
                                    Continuation<? super String> continuation);

    /**
     * With a Response result, a non-2xx reply comes back with its status code and error body. It
     * is not thrown as HttpException, as it is for the body-only methods.
     */
    @Nullable
    @GET
    Object fetchResponse(@Url
                                 @Nullable
                                 String url, @NotNull
                                         Continuation<? super Response<com.google.gson.JsonElement>> continuation);

    /**
     * Each map entry becomes one form field, so {"a": "1", "b": "2"} is sent as a=1&b=2 in the
     * map's iteration order, with the form-urlencoded content type.
     */
    @Nullable
    @FormUrlEncoded
    @POST
    Object postFields(@Url
                              @NotNull
                              String urlRequest, @FieldMap
                                      @NotNull
                                      HashMap<String, String> fileds, @NotNull
                                              Continuation<? super String> continuation);

    /**
     * The RequestBody is written unchanged and supplies its own content type.
     */
    @Nullable
    @POST
    Object postBody(@Url
                            @NotNull
                            String url, @Body
                                    @NotNull
                                    RequestBody body, @NotNull
                                            Continuation<? super com.google.gson.JsonElement> continuation);

    // Region @GET

    @Nullable
    @GET("/search/{imdbid}/{language}")


    Object searchByImdbId(@Path("imdbid") @Nullable
                                  String imdb, @Path("language") @Nullable
                                  String language, @Header("user-agent") @Nullable
                                  String userAgent, @NotNull
                                  Continuation<? super com.google.gson.JsonElement> continuation);

    /**
     * Path values are URL-encoded before substitution, so the query "star wars" becomes
     * star%20wars, and a null value is rejected when the call is made. The leading slash resolves
     * the path from the host root, which drops any path part of the base URL.
     */
    @Nullable
    @GET("/search/{query}/{language}")


    Object searchByQuery(@Path("query") @Nullable
                                 String query, @Path("language") @Nullable
                                 String language, @Header("user-agent") @Nullable
                                 String userAgent, @NotNull
                                 Continuation<? super com.google.gson.JsonElement> continuation);

    /**
     * Placeholders bind by name, not by position: episode "3", season "2", imdb "tt1" and language
     * "en" give /search/3/tt1/2/en, even though season is passed before imdb.
     */
    @Nullable
    @GET("/search/{episode}/{imdbid}/{season}/{language}")


    Object searchEpisodeByImdbId(@Path("episode") @Nullable
                                         String episode, @Path("season") @Nullable
                                         String season, @Path("imdbid") @Nullable
                                         String imdb, @Path("language") @Nullable
                                         String language, @Header("user-agent") @Nullable
                                         String userAgent, @NotNull
                                         Continuation<? super com.google.gson.JsonElement> continuation);

    /**
     * Here the argument order matches the template, so episode "3", query "show", season "2" and
     * language "en" give /search/3/show/2/en. The user-agent value goes in a header, not in the
     * path.
     */
    @Nullable
    @GET("/search/{episode}/{query}/{season}/{language}")


    Object searchEpisodeByQuery(@Path("episode") @Nullable
                                        String episode, @Path("query") @Nullable
                                        String query, @Path("season") @Nullable
                                        String season, @Path("language") @Nullable
                                        String language, @Header("user-agent") @Nullable
                                        String userAgent, @NotNull
                                        Continuation<? super com.google.gson.JsonElement> continuation);

    // Upload file

    @Nullable
    @Multipart
    @POST("/file/upload")


    Object uploadFile(@Part("partner_code") @Nullable
                              RequestBody code, @Part("request_time") @Nullable
                              RequestBody time, @Part("filename") @Nullable
                              RequestBody filename, @Part("hash") @Nullable
                              RequestBody hash, @Part @Nullable
                              MultipartBody.Part file, @NotNull
                              Continuation<? super com.google.gson.JsonElement> continuation);


}
