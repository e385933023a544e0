/*
 * Retrofit endpoint that fetches update information for an app key and channel from query
 * parameters.
 */
package com.bralerix.update;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.UpdateInfo;

public interface UpdateApi {
    @GET("/apkinfo/get")
    Call<ResultData<UpdateInfo>> fetchUpdateInfo(@Query("app_key") String appKey, @Query("channel") String channel);
}
