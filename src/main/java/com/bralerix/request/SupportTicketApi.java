/*
 * Creates a support ticket through one JSON POST; the caller supplies the Authorization value and
 * an already serialized RequestBody, and the response is parsed as Empty instead of a ResultData.
 */
package com.bralerix.request;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import com.bralerix.model.Empty;

import okhttp3.RequestBody;

public interface SupportTicketApi {

    @Headers("Content-Type: application/json")
    @POST("api/v2/tickets.json")
    Call<Empty> createSupportTicket(
            @Header("Authorization") String auth,
            @Body RequestBody body);

}
