/*
 * Backs the QR payment details screen by fetching the merchant for a scanned merchant id and then
 * confirming the payment, both through an OnQrCodeDetailsDoing supplied by the caller. Each call
 * sets the progress LiveData to true first. Every path through its listener posts one result or
 * message and then sets progress back to false. Observers tell success, plain failure and account
 * suspension apart by which LiveData fires.
 */
package com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.model.OnQrCodeDetailsDoing
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.model.data.MerchantInfoResponse
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

import retrofit2.Response

class QrCodeDetailsViewModel: ViewModel() {

    /**
     * Receives the parsed merchant only when the server's errorCode is 0; any other outcome goes
     * to the failed LiveData as a message string.
     */
    val getMerchantDetailsSuccessfulData = MutableLiveData<MerchantInfoResponse>()
    val getMerchantDetailsFailedData =  MutableLiveData<String>()

    /**
     * Shared by both requests, so overlapping calls can hide the spinner while the other call is
     * still running.
     */
    val qrCodePaymentProgressBarLiveData = MutableLiveData<Boolean>()

    val getQrCodeConfirmPaymentSuccessfulData = MutableLiveData<TapnPayCommonResponse>()
    val getQrCodeConfirmPaymentFailedData =  MutableLiveData<String>()

    /**
     * Fed only by confirmQrCodePayment, carrying the server's message for the two account-status
     * error codes.
     */
    val getUserSuspendedOrTerminated = MutableLiveData<String>()

    fun getMerchantDetail(mid: String, model: OnQrCodeDetailsDoing){
        qrCodePaymentProgressBarLiveData.postValue(true)
        model.getMerchantDetails(mid,object : RequestCompleteListener<MerchantInfoResponse> {
            override fun onRequestSuccess(data: Response<MerchantInfoResponse>) {
                if(data.isSuccessful){
                    // A null errorCode fails this check as well, so for example errorCode null or
                    // 3 posts body.message to the failed LiveData, while 0 posts the whole body as
                    // success.
                    if(data.body()!!.errorCode != null && data.body()!!.errorCode == 0){
                        getMerchantDetailsSuccessfulData.postValue(data.body())
                    }else{
                        getMerchantDetailsFailedData.postValue(data.body()?.message)
                    }
                }else{
                    val gson = Gson()
                    // runCatching turns a missing error body or non-JSON text into null, and the
                    // fallback is then the HTTP status message.
                    val errorResponse =  runCatching { gson.fromJson(data.errorBody()!!.string(), TapnPayCommonResponse::class.java) }.getOrNull()
                    getMerchantDetailsFailedData.postValue(errorResponse?.message ?: data.message())
                }
                // postValue works from any thread, but if several values are posted before the
                // main thread runs, observers see only the latest.
                qrCodePaymentProgressBarLiveData.postValue(false)
            }

            override fun onRequestFailed(errorMessage: String) {
                getMerchantDetailsFailedData.postValue(errorMessage)
                qrCodePaymentProgressBarLiveData.postValue(false)
            }
        })
    }

    /**
     * Follows the same success and failure rules as getMerchantDetail, with an extra check for
     * account-status codes in HTTP error bodies.
     */
    fun confirmQrCodePayment(qrPaymentConfirmData: JsonObject, model: OnQrCodeDetailsDoing){
        qrCodePaymentProgressBarLiveData.postValue(true)
        model.confirmQrCodePayment(qrPaymentConfirmData,object : RequestCompleteListener<TapnPayCommonResponse>{

            override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                if(data.isSuccessful){
                    if(data.body()!!.errorCode != null && data.body()!!.errorCode == 0){
                        getQrCodeConfirmPaymentSuccessfulData.postValue(data.body())
                    }else{
                        getQrCodeConfirmPaymentFailedData.postValue(data.body()?.message)
                    }
                }else{
                    val gson = Gson()
                    // The error body can be read only once, which is why the model layer forwards
                    // it unread for this request.
                    val errorResponse =  runCatching { gson.fromJson(data.errorBody()!!.string(), TapnPayCommonResponse::class.java) }.getOrNull()
                    // 50001 and 50002 mean the user account is suspended or terminated
                    when (errorResponse?.errorCode) {
                        50001 -> getUserSuspendedOrTerminated.postValue(errorResponse.message)
                        50002 -> getUserSuspendedOrTerminated.postValue(errorResponse.message)
                        else -> {
                            // Any other code, or an error body that could not be parsed, ends here
                            // with the server message or the HTTP status message.
                            getQrCodeConfirmPaymentFailedData.postValue(errorResponse?.message ?: data.message())
                        }
                    }
                }
                qrCodePaymentProgressBarLiveData.postValue(false)
            }

            override fun onRequestFailed(errorMessage: String) {
                getQrCodeConfirmPaymentFailedData.postValue(errorMessage)
                qrCodePaymentProgressBarLiveData.postValue(false)
            }

        })
    }
}
