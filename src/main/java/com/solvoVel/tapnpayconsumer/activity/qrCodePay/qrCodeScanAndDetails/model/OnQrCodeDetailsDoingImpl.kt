/*
 * Runs the two requests with Retrofit's asynchronous enqueue and adapts Retrofit's callback to
 * RequestCompleteListener. Each method builds an ApiInterface from the shared RetrofitClient. A
 * response with a parsed body goes to onRequestSuccess, and a transport or conversion failure goes
 * to onRequestFailed with the exception text. The two methods differ on HTTP error bodies: the
 * merchant lookup turns them into a failure message itself, while payment confirmation passes the
 * raw response upward.
 */
package com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.model

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.model.data.MerchantInfoResponse
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.ApiInterface
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.network.RetrofitClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnQrCodeDetailsDoingImpl: OnQrCodeDetailsDoing {
    override fun getMerchantDetails(mid: String, callBack: RequestCompleteListener<MerchantInfoResponse>) {
        // A new service proxy is created on every call; only the client is shared.
        val apiInterface: ApiInterface = RetrofitClient.client.create(ApiInterface::class.java)
        val call: Call<MerchantInfoResponse> = apiInterface.getMerchantDetails(mid)

        call.enqueue(object : Callback<MerchantInfoResponse> {
            override fun onResponse(
                call: Call<MerchantInfoResponse>,
                response: Response<MerchantInfoResponse>
            ) {
                when {
                    // Only a successful response with a parsed body reaches here, so the caller
                    // can rely on body() being non-null.
                    response.body() != null -> callBack.onRequestSuccess(response)
                    response.errorBody() != null -> {
                        val gson = Gson()
                        // The error JSON's "Message" string field is the failure text, else the HTTP
                        // status message. Reading it here consumes the error body.
                        callBack.onRequestFailed(runCatching { gson.fromJson(response.errorBody()!!.string(), JsonObject::class.java).get("Message").asString }.getOrElse { response.message() })
                    }
                    else -> {
                        // Reached when there is neither a body nor an error body, for example an
                        // empty successful reply.
                        callBack.onRequestFailed(response.message())
                    }
                }
            }

            override fun onFailure(call: Call<MerchantInfoResponse>, t: Throwable) {
                t.printStackTrace()
                // localizedMessage can be null, and toString then gives at least the exception
                // class name.
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }

        })
    }

    override fun confirmQrCodePayment(qrPaymentDetailsData: JsonObject, callBack: RequestCompleteListener<TapnPayCommonResponse>) {
        val apiInterface: ApiInterface = RetrofitClient.client.create(ApiInterface::class.java)
        val call: Call<TapnPayCommonResponse> = apiInterface.confirmQrCodePayment(qrPaymentDetailsData)

        call.enqueue(object : Callback<TapnPayCommonResponse> {
            override fun onResponse(
                call: Call<TapnPayCommonResponse>,
                response: Response<TapnPayCommonResponse>
            ) {
                // Error bodies are handed on as well; the caller parses them
                when {
                    response.body() != null -> callBack.onRequestSuccess(response)
                    // The whole Response is passed on, so the view model can read errorCode from
                    // the error body and detect the suspension codes.
                    response.errorBody() != null -> callBack.onRequestSuccess(response)
                    else -> {
                        // With neither body present there is nothing to parse, so only the HTTP
                        // status message is reported.
                        callBack.onRequestFailed(response.message())
                    }
                }
            }

            override fun onFailure(call: Call<TapnPayCommonResponse>, t: Throwable) {
                t.printStackTrace()
                // Covers requests that never produced a response, such as I/O errors, so no error
                // code is available.
                callBack.onRequestFailed(t.localizedMessage ?: t.toString())
            }

        })
    }
}
