/*
 * A ViewModel that sends topup details and topup payment requests through an
 * OnAmountAndServiceDoing model and reports each outcome to the screen through LiveData. Each
 * request posts true to the progress flag before the call. Its callback then posts success data or
 * a failure message, and the payment callback can also post a suspended-or-terminated message,
 * before posting false. A payment that succeeds with errorCode 0 also builds a TopupHistory row
 * from the UserTopupDataModel and stores it on the IO dispatcher. The DAO is fetched in init from
 * the application context, so that context must be set before this ViewModel is created.
 */
package com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.base.TapNPayApplication
import com.solvoVel.tapnpayconsumer.activity.login.model.data.LoginResponse
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.OnAmountAndServiceDoing
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data.TopupDetailsResponse
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data.TopupPaymentResponse
import com.solvoVel.tapnpayconsumer.activity.topup.model.data.UserTopupDataModel
import com.solvoVel.tapnpayconsumer.activity.topup.model.local.dao.TopupHistoryDao
import com.solvoVel.tapnpayconsumer.activity.topup.model.local.entity.TopupHistory
import com.solvoVel.tapnpayconsumer.database.AppDatabase
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

class TopupAmountAndServiceViewModel : ViewModel() {

    val getTopupDetailsSuccessfulData = MutableLiveData<TopupDetailsResponse>()
    val getTopupDetailsFailedData = MutableLiveData<String>()
    /**
     * Both request methods share this one flag, and every callback path that finishes posts false
     * to it. If both requests overlap, the first one to complete hides the progress indicator.
     */
    val topupAmountAndServiceProgressBarLiveData = MutableLiveData<Boolean>()
    val getTopupPaymentSuccessfulData = MutableLiveData<TopupPaymentResponse>()
    val getTopupPaymentFailedData = MutableLiveData<String>()
    /**
     * Receives the server message when a failed payment's error body carries errorCode 50001 or
     * 50002. These errors go here instead of to getTopupPaymentFailedData.
     */
    val getUserSuspendedOrTerminated = MutableLiveData<String>()

    /**
     * Declared lateinit but assigned in init, so it is set before any method can run.
     */
    lateinit var topupHistoryDao: TopupHistoryDao

    init {
        val context = TapNPayApplication.context

        // The !! throws NullPointerException if TapNPayApplication.context is still null when the
        // ViewModel is built.
        val db: AppDatabase = AppDatabase.getDatabase(context!!, viewModelScope)
        topupHistoryDao = db.topupHistoryDao()
    }

    fun submitTopupDetails(topupDetails: JsonObject, model: OnAmountAndServiceDoing){
        // postValue is used instead of setValue, so this works from whichever thread the model
        // invokes the callback on.
        topupAmountAndServiceProgressBarLiveData.postValue(true)
        model.submitTopupDetails(topupDetails, object :
            RequestCompleteListener<TopupDetailsResponse> {
            override fun onRequestSuccess(data: Response<TopupDetailsResponse>) {
                if(data.isSuccessful){
                    // Success needs both an HTTP 2xx response and an errorCode of exactly 0. A
                    // null or non-zero errorCode falls to the failure branch.
                    if (data.body()!!.errorCode != null && data.body()!!.errorCode == 0) {
                        getTopupDetailsSuccessfulData.postValue(data.body())
                    }
                    else{
                        // The body's message may be null, and if so observers receive null.
                        getTopupDetailsFailedData.postValue(data.body()?.message)
                    }
                }
                else{
                    val gson = Gson()
                    // The error body is read once with string() and parsed as a LoginResponse. If
                    // parsing throws, runCatching yields null and the HTTP status message from
                    // data.message() is posted instead.
                    val errorBody: ResponseBody = data.errorBody()!!
                    val errorResponse: LoginResponse? = runCatching { gson.fromJson(
                        errorBody.string(),
                        LoginResponse::class.java
                    ) }.getOrNull()
                    getTopupDetailsFailedData.postValue(errorResponse?.message ?: data.message())
                }
                topupAmountAndServiceProgressBarLiveData.postValue(false)
            }
            override fun onRequestFailed(errorMessage: String) {
                // A transport-level failure bypasses Response handling, so only the listener's
                // message is posted.
                getTopupDetailsFailedData.postValue(errorMessage)
                topupAmountAndServiceProgressBarLiveData.postValue(false)
            }
        })
    }

    fun submitTopupPayment(
        topupPaymentDetails: JsonObject,
        model: OnAmountAndServiceDoing,
        userTopupDataModel: UserTopupDataModel
    ){
        topupAmountAndServiceProgressBarLiveData.postValue(true)
        model.submitTopupPayment(topupPaymentDetails, object :
            RequestCompleteListener<TopupPaymentResponse> {
            override fun onRequestSuccess(data: Response<TopupPaymentResponse>) {
                if(data.isSuccessful){
                    if (data.body()!!.errorCode != null && data.body()!!.errorCode == 0) {
                        getTopupPaymentSuccessfulData.postValue(data.body())
                        // The history row is written only when the payment succeeds with errorCode
                        // 0. Its date is formatted as dd-MMM-yyyy and its time as hh:mm aaa from
                        // the current clock.
                        insert(
                            TopupHistory(
                                0,
                                phoneNumber = userTopupDataModel.phoneNumber,
                                operatorName = userTopupDataModel.mobileOperator,
                                connectionType = userTopupDataModel.connectionType,
                                amount = userTopupDataModel.amount,
                                topupDate = SimpleDateFormat("dd-MMM-yyyy").format(System.currentTimeMillis()),
                                topUpTime = SimpleDateFormat("hh:mm aaa").format(System.currentTimeMillis()),
                                shortCode = userTopupDataModel.shortCode,
                                productCode = userTopupDataModel.productCode,
                                createDate = Date()
                            )
                        )
                    }
                    else{
                        // This case is a 2xx response with a missing or non-zero errorCode, and
                        // the posted message may be null.
                        getTopupPaymentFailedData.postValue(data.body()?.message)
                    }
                }
                else{
                    val gson = Gson()
                    val errorBody: ResponseBody = data.errorBody()!!
                    val errorResponse: LoginResponse? = runCatching { gson.fromJson(
                        errorBody.string(),
                        LoginResponse::class.java
                    ) }.getOrNull()
                    // For example, an error body with errorCode 50001 goes to
                    // getUserSuspendedOrTerminated. An errorCode of 400, or a body that cannot be
                    // parsed, goes to getTopupPaymentFailedData.
                    if (errorResponse?.errorCode != null && errorResponse.errorCode == 50001) {
                        getUserSuspendedOrTerminated.postValue(errorResponse.message)
                    } else if (errorResponse?.errorCode != null && errorResponse.errorCode == 50002) {
                        getUserSuspendedOrTerminated.postValue(errorResponse.message)
                    } else {
                        getTopupPaymentFailedData.postValue(errorResponse?.message ?: data.message())
                    }
                }
                // Runs after the success, failure and suspension branches alike, so the flag is
                // cleared once the response is handled.
                topupAmountAndServiceProgressBarLiveData.postValue(false)
            }
            override fun onRequestFailed(errorMessage: String) {
                getTopupPaymentFailedData.postValue(errorMessage)
                topupAmountAndServiceProgressBarLiveData.postValue(false)
            }
        })
    }

    // insert on coroutine
    fun insert(topupHistory: TopupHistory): Job = viewModelScope.launch(Dispatchers.IO) {
        // The insert and deleteExtraRow run in sequence in the same coroutine, so trimming always
        // happens after the new row is stored. The returned Job is ignored by submitTopupPayment.
        topupHistoryDao.insert(topupHistory)
        topupHistoryDao.deleteExtraRow()
    }
}
