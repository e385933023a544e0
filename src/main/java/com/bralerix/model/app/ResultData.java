package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The envelope of every server answer: {"errorCode": 0, "errorMsg": "ok", "data": {...}}.
 * errorCode 0 is success; data is parsed with the mapper of T.
 */
@JsonObject
public class ResultData<T> {
    @JsonField
    public int errorCode;
    @JsonField
    public String errorMsg;
    @JsonField
    public T data;

    @Override
    public String toString() {
        return "ResultData{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", data=" + data +
                '}';
    }
}
