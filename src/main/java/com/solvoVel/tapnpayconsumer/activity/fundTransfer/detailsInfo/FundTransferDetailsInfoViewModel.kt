/*
 * Runs the two fund transfer requests for a screen, submitting the details and then confirming the
 * transfer, each through an OnFundTransferDetailsInfoDoing that the caller passes in. Each request
 * sets the shared progress LiveData to true before it starts and to false when its callback ends.
 * Each outcome goes to its own success or failure stream. A confirm error with code 50001 or 50002
 * goes to the suspended-or-terminated stream instead. A confirmed transfer is also saved to the
 * local history table through the Room DAO opened at construction.
 */
package com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.base.TapNPayApplication
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.OnFundTransferDetailsInfoDoing
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data.FundTransferConfirmResponse
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data.FundTransferDetailsInfoResponse
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.dao.FundTransferDao
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.entity.FundTransferHistory
import com.solvoVel.tapnpayconsumer.activity.login.model.data.LoginResponse
import com.solvoVel.tapnpayconsumer.database.AppDatabase
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

class FundTransferDetailsInfoViewModel : ViewModel() {
    /**
     * Shared by both requests, so a second request started before the first ends can clear the
     * progress bar early.
     */
    private val fundTransferProgressBarLiveData = MutableLiveData<Boolean>()

    private val submitFundTransferDetailsInfoSuccessfulData = MutableLiveData<FundTransferDetailsInfoResponse>()
    private val submitFundTransferDetailsInfoFailedData = MutableLiveData<String>()

    private val confirmFundTransferSuccessfulData = MutableLiveData<FundTransferConfirmResponse>()
    private val confirmFundTransferFailedData = MutableLiveData<String>()
    /**
     * Posted only from confirmFundTransfer, when its error body has errorCode 50001 or 50002.
     */
    private val getUserSuspendedOrTerminated = MutableLiveData<String>()

    /**
     * Fund transfer history DAO
     */

    lateinit var fundHistoryDao: FundTransferDao

    init {
        // TapNPayApplication.context must already be set when this ViewModel is built, because the
        // !! throws a NullPointerException on null.
        fundHistoryDao = AppDatabase.getDatabase(TapNPayApplication.context!!,viewModelScope).fundTransferDao()
    }

    /**
     * The getters return the MutableLiveData instances themselves, so the screen observes the same
     * objects this class posts to.
     */
    fun getGetUserSuspendedOrTerminated(): MutableLiveData<String> {
        return getUserSuspendedOrTerminated
    }

    fun getFundTransferProgressBarLiveData(): MutableLiveData<Boolean> {
        return fundTransferProgressBarLiveData
    }

    fun getSubmitFundTransferDetailsInfoSuccessfulData(): MutableLiveData<FundTransferDetailsInfoResponse> {
        return submitFundTransferDetailsInfoSuccessfulData
    }

    fun getSubmitFundTransferDetailsInfoFailedData(): MutableLiveData<String> {
        return submitFundTransferDetailsInfoFailedData
    }

    fun getConfirmFundTransferSuccessfulData(): MutableLiveData<FundTransferConfirmResponse> {
        return confirmFundTransferSuccessfulData
    }

    fun getConfirmFundTransferFailedData(): MutableLiveData<String> {
        return confirmFundTransferFailedData
    }

    fun submitFundTransferDetails(
        fundTransferDetailsInfo: JsonObject,
        model: OnFundTransferDetailsInfoDoing
    ) {
        // postValue lets the listener run on any thread, and the values are delivered to observers
        // on the main thread.
        fundTransferProgressBarLiveData.postValue(true)
        model.submitFundTransferDetails(
            fundTransferDetailsInfo,
            object : RequestCompleteListener<FundTransferDetailsInfoResponse> {
                override fun onRequestSuccess(data: Response<FundTransferDetailsInfoResponse>) {
                    if (data.isSuccessful) {
                        // A 2xx reply still counts as a failure unless the body's errorCode is 0.
                        // For example, errorCode 3 posts the body's message to the failure stream.
                        if (data.body()!!.errorCode == 0)
                            submitFundTransferDetailsInfoSuccessfulData.postValue(data.body())
                        else submitFundTransferDetailsInfoFailedData.postValue(data.body()?.message)
                    } else {
                        // Error bodies are read as LoginResponse only to get message and
                        // errorCode. One that is not JSON gives the HTTP status text instead.
                        val response = runCatching { Gson().fromJson(
                            data.errorBody()!!.string(),
                            LoginResponse::class.java
                        ) }.getOrNull()
                        // The HTTP status text is also used when the JSON parses but has no
                        // message.
                        submitFundTransferDetailsInfoFailedData.postValue(response?.message ?: data.message())
                    }
                    // This runs after every branch above, so the progress bar stops whatever reply
                    // came back.
                    fundTransferProgressBarLiveData.postValue(false)
                }

                // The model's text for a transport failure is passed on unchanged.
                override fun onRequestFailed(errorMessage: String) {
                    submitFundTransferDetailsInfoFailedData.postValue(errorMessage)
                    fundTransferProgressBarLiveData.postValue(false)
                }

            })
    }

    /**
     * fundTransferHistory is not sent with the request. It is stored only after a 2xx reply whose
     * errorCode is 0.
     */
    fun confirmFundTransfer(
        confirmFundTransferInfo: JsonObject,
        model: OnFundTransferDetailsInfoDoing,
        fundTransferHistory: FundTransferHistory
    ) {
        fundTransferProgressBarLiveData.postValue(true)
        model.confirmFundTransfer(
            confirmFundTransferInfo,
            object : RequestCompleteListener<FundTransferConfirmResponse> {
                override fun onRequestSuccess(data: Response<FundTransferConfirmResponse>) {
                    if (data.isSuccessful) {
                        if (data.body()!!.errorCode == 0) {
                            confirmFundTransferSuccessfulData.postValue(data.body())
                            // The history write is started after the success value is posted, on
                            // its own coroutine, so this callback does not wait for the database.
                            insert(fundTransferHistory)
                        } else {
                            confirmFundTransferFailedData.postValue(data.body()?.message)
                        }
                    } else {
                        val response = runCatching { Gson().fromJson(
                            data.errorBody()!!.string(),
                            LoginResponse::class.java
                        ) }.getOrNull()
                        // Error codes 50001 and 50002 go to the suspended-or-terminated stream
                        // rather than the confirm failure stream. A body that is not JSON gives
                        // the HTTP status text.
                        if (response?.errorCode == 50001 ||
                            response?.errorCode == 50002
                        ) {
                            // For example, an error body with errorCode 50001 posts its message
                            // here, while one with errorCode 400 posts to the confirm failure
                            // stream.
                            getUserSuspendedOrTerminated.postValue(response?.message)
                        } else confirmFundTransferFailedData.postValue(response?.message ?: data.message())
                    }
                    fundTransferProgressBarLiveData.postValue(false)
                }

                override fun onRequestFailed(errorMessage: String) {
                    confirmFundTransferFailedData.postValue(errorMessage)
                    // The failure is posted before the progress flag is cleared, the same order as
                    // the success path.
                    fundTransferProgressBarLiveData.postValue(false)
                }

            })
    }

    /**
     * The work runs on Dispatchers.IO inside viewModelScope, so it is tied to this ViewModel's
     * lifetime. insert runs first and deleteExtraRow runs after it, in sequence on the same
     * coroutine.
     */
    fun insert(fundTransferHistory: FundTransferHistory) = viewModelScope.launch(Dispatchers.IO) {
        fundHistoryDao.insert(fundTransferHistory)
        fundHistoryDao.deleteExtraRow()
    }
}
