package com.bralerix.update;

import b.a.f;
import b.a.t;

import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.UpdateInfo;

public interface UpdateApi {
    /**
     * The query keys are app_key and channel, in that order of parameters.
     */
    @f(a = "/apkinfo/get")
    b.b_2<ResultData<UpdateInfo>> fetchUpdateInfo(@t(a = "app_key") String appKey, @t(a = "channel") String channel);
}
