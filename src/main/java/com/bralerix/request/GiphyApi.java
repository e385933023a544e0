package com.bralerix.request;

import com.bralerix.model.keyboard.GiphyGifList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The GIF search service of the keyboard's GIF panel. Unlike the app's own servers, its answers
 * are not wrapped in ResultData.
 */
public interface GiphyApi {
    @GET("v1/gifs/trending")
    Call<GiphyGifList> trending(@Query("api_key") String apiKey, @Query("limit") int limit, @Query("rating") String rating);

    @GET("v1/gifs/search")
    Call<GiphyGifList> search(@Query("api_key") String apiKey, @Query("q") String query, @Query("limit") int limit, @Query("offset") int offset, @Query("rating") String rating, @Query("lang") String lang);
}
