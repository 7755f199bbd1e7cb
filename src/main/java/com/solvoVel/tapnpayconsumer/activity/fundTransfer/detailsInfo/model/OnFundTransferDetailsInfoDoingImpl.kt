/*
 * Sends the fund transfer submit and confirm requests through Retrofit and maps each reply onto
 * the caller's RequestCompleteListener. Each method builds an ApiInterface from
 * RetrofitClient.client, enqueues the call and returns at once, and the listener runs later from
 * Retrofit's callback. The submit path turns error replies into a failure message. The confirm
 * path passes any reply that has an error body to onRequestSuccess, so its caller must inspect the
 * Response itself.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data.FundTransferConfirmResponse
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data.FundTransferDetailsInfoResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnFundTransferDetailsInfoDoingImpl : OnFundTransferDetailsInfoDoing {

    override fun submitFundTransferDetails(
        fundTransferDetailsInfo: JsonObject,
        callBack: RequestCompleteListener<FundTransferDetailsInfoResponse>
    ) {

        // enqueue runs the request off the calling thread, and on Android, Retrofit delivers these
        // callbacks on the main thread by default.
        RetrofitClient.client.create(ApiInterface::class.java)
            .submitFundTransferDetails(fundTransferDetailsInfo)
            .enqueue(object : Callback<FundTransferDetailsInfoResponse> {
                override fun onResponse(
                    call: Call<FundTransferDetailsInfoResponse>,
                    response: Response<FundTransferDetailsInfoResponse>
                ) {
                    // Retrofit parses a body only for 2xx replies, so a non-null body means
                    // success, and the whole Response is passed on rather than just the body.
                    if (null != response.body()) {
                        callBack.onRequestSuccess(response)
                    } else if (null != response.errorBody()) {
                        // Non-2xx replies are expected to carry a JSON object with a "Message"
                        // field. That text is passed on as the failure reason, or the HTTP status
                        // text when the body is not such an object.
                        val gson = Gson()
                        val message = runCatching { gson.fromJson(
                            response.errorBody()!!.string(),
                            JsonObject::class.java
                        ).get("Message").asString }.getOrElse { response.message() }
                        callBack.onRequestFailed(message)
                    } else {
                        // Reached when there is neither a body nor an error body, so only the HTTP
                        // status text is left to report.
                        callBack.onRequestFailed(response.message())
                    }
                }

                override fun onFailure(call: Call<FundTransferDetailsInfoResponse>, t: Throwable) {
                    t.printStackTrace()
                    // Transport failures such as no connection, a timeout or an unparsable body
                    // land here. localizedMessage can be null, so toString is the fallback.
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }

            })

    }

    override fun confirmFundTransfer(
        fundTransferConfirmationDetailsInfo: JsonObject,
        callBack: RequestCompleteListener<FundTransferConfirmResponse>
    ) {
        RetrofitClient.client.create(ApiInterface::class.java)
            .confirmFundTransfer(fundTransferConfirmationDetailsInfo)
            .enqueue(object : Callback<FundTransferConfirmResponse> {
                override fun onResponse(
                    call: Call<FundTransferConfirmResponse>,
                    response: Response<FundTransferConfirmResponse>
                ) {
                    if (null != response.body()) {
                        callBack.onRequestSuccess(response)
                    } else if (null != response.errorBody()) {
                        // Non-2xx replies also reach onRequestSuccess here, with a null body. The
                        // listener must check response.code() or errorBody() to tell them apart.
                        callBack.onRequestSuccess(response)
                    } else {
                        callBack.onRequestFailed(response.message())
                    }
                }

                override fun onFailure(call: Call<FundTransferConfirmResponse>, t: Throwable) {
                    t.printStackTrace()
                    callBack.onRequestFailed(t.localizedMessage ?: t.toString())
                }
            })

    }
}
