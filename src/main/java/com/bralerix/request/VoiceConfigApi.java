/*
 * Fetches the voice filter configuration from voice/config as a ResultData wrapping
 * FilterFrameInfo.
 */
package com.bralerix.request;

import retrofit2.Call;
import retrofit2.http.GET;

import com.kikatech.voice.FilterFrameInfo;
import com.bralerix.model.app.ResultData;

public interface VoiceConfigApi {
    @GET("voice/config")
    Call<ResultData<FilterFrameInfo>> getVoiceConfig();
}
