/*
 * Declares a smaller set of content endpoints that repeats several ContentApi paths (sounds,
 * sounds/{key}, themes/stat, categories/{key}/resources and resource/sticker/{key}) and adds a
 * designer page request.
 */
package com.bralerix.request;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.bralerix.model.Empty;
import com.bralerix.model.app.LayoutList;
import com.bralerix.model.app.RecommendList;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sound;
import com.bralerix.model.app.SoundList;
import com.bralerix.model.app.StickerList;

public interface OfflineResourceApi {
    /**
     * Requests home/designer/page without the gif=1 query that ContentApi.getDesigners adds.
     */
    @GET("home/designer/page")
    Call<ResultData<LayoutList>> getDesignerList();

    @GET("themes/stat")
    Call<ResultData<Empty>> getThemeStat(@Query("themeId") String themeId, @Query("themeName") String themeName, @Query("duid") String duid, @Query("country") String country, @Query("timestamp") String timestamp, @Query("position") String position, @Query("appKey") String appKey, @Query("language") String language);

    @GET("sounds")
    Call<ResultData<SoundList>> getSoundList();

    @GET("sounds/{key}")
    Call<ResultData<Sound>> getSoundDetail(@Path("key") String key);

    /**
     * Same path and name as ContentApi.getRecommendList.
     */
    @GET("categories/{key}/resources")
    Call<ResultData<RecommendList>> getRecommendList(@Path("key") String key);

    /**
     * Same path as ContentApi.getStickerList under another name; the key goes into the path, so it
     * must not be null.
     */
    @GET("resource/sticker/{key}")
    Call<ResultData<StickerList>> getStickerListByKey(@Path("key") String key);
}
