/*
 * Declares the two strategy endpoints: getConfig fetches a StrategyConfig with the device details
 * as query parameters, and reportDevice posts the device state as a form.
 */
package com.bralerix.request;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.bralerix.config.StrategyConfig;
import com.bralerix.model.Empty;
import com.bralerix.model.app.ResultData;

public interface StrategyApi {

    /**
     * gaid is appended to the URL as a query parameter, while the other seven values, including
     * the ints state, fsr and far, go in the form body.
     */
    @FormUrlEncoded
    @POST("report/cg")
    Call<ResultData<Empty>> reportDevice(@Field("duid") String duid, @Query("gaid") String gaid, @Field("country") String country, @Field("channel") String channel, @Field("model") String model, @Field("state") int state, @Field("fsr") int fsr, @Field("far") int far);

    @GET("cg")
    Call<ResultData<StrategyConfig>> getConfig(
            @Query("duid") String duid,
            @Query("gaid") String gaid,
            @Query("country") String country,
            @Query("channel") String channel,
            @Query("model") String model,
            @Query("base_version") int version,
            @Query("first_fetch") int isFirst);
}
