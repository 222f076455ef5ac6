package com.bravato.apt.network;

import java.util.HashMap;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.Deferred;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import r4.d_2;
import r4.e_2;

import retrofit2.t_2;

import u4.f_2;
import u4.i_2;
import u4.l_2;
import u4.o_2;
import u4.q_2;
import u4.s_2;
import u4.y_2;

/**
 * Every method except fetchAsync takes a trailing Continuation that receives the result, which
 * makes it callable only from a coroutine.
 */
public interface SubtitleService {

    @e_2
    @f_2
    Object fetchCall(@y_2
                             @e_2
                             String url, @d_2
                                     Continuation<? super retrofit2.b_2<com.google.gson.l_2>> continuation);

    /**
     * Returns a Deferred and takes no Continuation, so it can be called outside a coroutine and
     * awaited later.
     */
    @d_2
    @f_2
    Deferred<com.google.gson.l_2> fetchAsync(@y_2
                                 @e_2
                                 String url);

    @e_2
    @f_2
    Object fetchUrl(@y_2
                            @d_2
                            String urlRequest, @d_2
                                    Continuation<? super String> continuation);

    /**
     * Same request shape as fetchCall. Only the wrapper type handed to the continuation differs.
     */
    @e_2
    @f_2
    Object fetchResponse(@y_2
                                 @e_2
                                 String url, @d_2
                                         Continuation<? super t_2<com.google.gson.l_2>> continuation);

    @e_2
    @u4.e_2
    @o_2
    Object postFields(@y_2
                              @d_2
                              String urlRequest, @u4.d_2
                                      @d_2
                                      HashMap<String, String> fileds, @d_2
                                              Continuation<? super String> continuation);

    @e_2
    @o_2
    Object postBody(@y_2
                            @d_2
                            String url, @u4.a_2
                                    @d_2
                                    RequestBody body, @d_2
                                            Continuation<? super com.google.gson.l_2> continuation);

    // Region @f_2

    @e_2
    @f_2("/search/{imdbid}/{language}")


    Object searchByImdbId(@s_2("imdbid") @e_2
                                  String imdb, @s_2("language") @e_2
                                  String language, @i_2("user-agent") @e_2
                                  String token, @d_2
                                  Continuation<? super com.google.gson.l_2> continuation);

    /**
     * The value tagged "user-agent" is the parameter named token here and userAgent in
     * searchEpisodeByImdbId.
     */
    @e_2
    @f_2("/search/{query}/{language}")


    Object searchByQuery(@s_2("query") @e_2
                                 String query, @s_2("language") @e_2
                                 String language, @i_2("user-agent") @e_2
                                 String token, @d_2
                                 Continuation<? super com.google.gson.l_2> continuation);

    /**
     * The path order is episode, imdbid, season, language, but the parameters run episode, season,
     * imdbid, language. Each value is paired with its placeholder by the name in its annotation,
     * not by position.
     */
    @e_2
    @f_2("/search/{episode}/{imdbid}/{season}/{language}")


    Object searchEpisodeByImdbId(@s_2("episode") @e_2
                                         String episode, @s_2("season") @e_2
                                         String season, @s_2("imdbid") @e_2
                                         String imdb, @s_2("language") @e_2
                                         String language, @i_2("user-agent") @e_2
                                         String userAgent, @d_2
                                         Continuation<? super com.google.gson.l_2> continuation);

    /**
     * Here the parameter order matches the path: episode, query, season, language.
     */
    @e_2
    @f_2("/search/{episode}/{query}/{season}/{language}")


    Object searchEpisodeByQuery(@s_2("episode") @e_2
                                        String episode, @s_2("query") @e_2
                                        String query, @s_2("season") @e_2
                                        String season, @s_2("language") @e_2
                                        String language, @i_2("user-agent") @e_2
                                        String token, @d_2
                                        Continuation<? super com.google.gson.l_2> continuation);

    // Upload file

    @e_2
    @l_2
    @o_2("/file/upload")


    Object uploadFile(@q_2("partner_code") @e_2
                              RequestBody code, @q_2("request_time") @e_2
                              RequestBody time, @q_2("filename") @e_2
                              RequestBody filename, @q_2("hash") @e_2
                              RequestBody hash, @q_2 @e_2
                              MultipartBody.Part file, @d_2
                              Continuation<? super com.google.gson.l_2> continuation);


}
