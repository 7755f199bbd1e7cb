/*
 * Runs the login screen's three server calls (credential login, OTP sending and OTP submission),
 * each handed to an OnLoginDoing model with a RequestCompleteListener callback. Each call posts
 * true to the shared progress LiveData before the request and false at the end of both callbacks.
 * Its outcome goes to one of several LiveData fields the screen observes. A successful login or
 * OTP check saves session fields into AppData, and if the returned wallet mobile differs from the
 * stored one, both history tables are wiped on the IO dispatcher.
 */
package com.solvoVel.tapnpayconsumer.activity.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.base.TapNPayApplication
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.model.local.dao.FundTransferDao
import com.solvoVel.tapnpayconsumer.activity.login.model.OnLoginDoing
import com.solvoVel.tapnpayconsumer.activity.login.model.data.LoginResponse
import com.solvoVel.tapnpayconsumer.activity.login.model.data.OtpValidationResponse
import com.solvoVel.tapnpayconsumer.activity.login.model.data.SubmitOtpRequest
import com.solvoVel.tapnpayconsumer.activity.login.model.data.SuccessfulLoginData
import com.solvoVel.tapnpayconsumer.activity.topup.model.local.dao.TopupHistoryDao
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.SendOtpResponse
import com.solvoVel.tapnpayconsumer.database.AppDatabase
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener
import com.solvoVel.tapnpayconsumer.utils.AppData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

class LoginViewModel : ViewModel() {
    /**
     * authenticateUser routes a successful response by its errorCode: 0 goes to the dashboard
     * field, 1 to the OTP-page field and 2 to the dialog field. Any other code, and any failure,
     * posts a String message to userAuthFailedData.
     */
    val userAuthSuccessfulRedirectUserToDashboardWithData = MutableLiveData<LoginResponse>()
    val userAuthSuccessfulRedirectUserToOTPPageWithData = MutableLiveData<LoginResponse>()
    val userAuthSuccessfulShowUserADialogWithData = MutableLiveData<LoginResponse>()
    val userAuthFailedData = MutableLiveData<String>()
    /**
     * All three calls share this one flag. It uses postValue, so the callbacks may run on any
     * thread.
     */
    val loginProgressBarLiveData = MutableLiveData<Boolean>()

    val otpSendSuccessfulData = MutableLiveData<SendOtpResponse>()
    val otpSendFailedData = MutableLiveData<String>()

    val otpSubmitSuccessfulData = MutableLiveData<OtpValidationResponse>()
    val otpSubmitFailedData = MutableLiveData<String>()

    /**
     * These DAOs are used in this class only to clear local history when a different wallet mobile
     * logs in.
     */
    var fundTransferDao: FundTransferDao
    var topupHistoryDao: TopupHistoryDao

    /**
     * TapNPayApplication.context must be set before this ViewModel is built, or the !! throws
     * during construction.
     */
    init {
        fundTransferDao =
            AppDatabase.getDatabase(TapNPayApplication.context!!, viewModelScope).fundTransferDao()
        topupHistoryDao =
            AppDatabase.getDatabase(TapNPayApplication.context!!, viewModelScope).topupHistoryDao()
    }

    fun authenticateUser(userAuthData: JsonObject, model: OnLoginDoing) {
        loginProgressBarLiveData.postValue(true)

        model.authenticateUser(userAuthData, object : RequestCompleteListener<LoginResponse> {
            override fun onRequestSuccess(data: Response<LoginResponse>) {
                if (data.isSuccessful) {
                    // 0: logged in, 1: OTP verification needed, 2: show a dialog, anything else: failure
                    when (data.body()?.errorCode) {

                        0 -> {
                            // a different user than the stored one: clear the local history
                            if (!AppData(TapNPayApplication.context!!).userMobile.equals(
                                    Gson().fromJson(
                                        data.body()!!.loginData,
                                        SuccessfulLoginData::class.java
                                    ).walletMobileNo
                                )
                            ) {
                                // The deletes are launched and not awaited, so they run alongside
                                // the AppData writes below. The mobile comparison has to happen
                                // before userMobile is overwritten further down, or it would
                                // always match.
                                viewModelScope.launch(Dispatchers.IO) {

                                    fundTransferDao.deleteAll()
                                    topupHistoryDao.deleteAll()
                                }
                            }

                            // The dashboard data is posted before token, mobile, cardPAN and user
                            // name are saved below.
                            userAuthSuccessfulRedirectUserToDashboardWithData.postValue(data.body())

                            // loginData is a raw JsonObject, converted again for each field read.
                            AppData(TapNPayApplication.context!!).token =
                                Gson().fromJson(
                                    data.body()!!.loginData,
                                    SuccessfulLoginData::class.java
                                ).token

                            // This stored mobile becomes the reference for the different-user
                            // check on the next login.
                            AppData(TapNPayApplication.context!!).userMobile =
                                Gson().fromJson(
                                    data.body()!!.loginData,
                                    SuccessfulLoginData::class.java
                                ).walletMobileNo


                            AppData(TapNPayApplication.context!!).cardPAN = Gson().fromJson(
                                data.body()!!.loginData,
                                SuccessfulLoginData::class.java
                            ).cardPAN

                            AppData(TapNPayApplication.context!!).userName = Gson().fromJson(
                                data.body()!!.loginData,
                                SuccessfulLoginData::class.java
                            ).userName

                        }
                        // OTP verification is pending. The stored user name is blanked, while
                        // token and mobile keep their earlier values until submitOtp succeeds.
                        1 -> {
                            userAuthSuccessfulRedirectUserToOTPPageWithData.postValue(data.body())
                            AppData(TapNPayApplication.context!!).userName = ""

                        }
                        // The dialog case blanks the user name in the same way as the OTP case.
                        2 -> {
                            userAuthSuccessfulShowUserADialogWithData.postValue(data.body())
                            AppData(TapNPayApplication.context!!).userName = ""

                        }
                        else -> {
                            // A successful HTTP response with a null body also lands here, because
                            // the null errorCode matches no branch, and then a null message is
                            // posted.
                            userAuthFailedData.postValue(data.body()?.message)
                        }
                    }
                } else {
                    // The error body is read with the LoginResponse shape, and only its message is
                    // used. A missing or unreadable error body posts the HTTP status message.
                    userAuthFailedData.postValue(
                        runCatching { Gson().fromJson(
                            data.errorBody()!!.string(),
                            LoginResponse::class.java
                        ).message }.getOrNull() ?: data.message()
                    )
                }
                // This runs after either HTTP branch, so the progress bar hides for both
                // server-side errors and successes.
                loginProgressBarLiveData.postValue(false)
            }

            // This is reached when the request itself did not complete, and the model's message is
            // forwarded unchanged.
            override fun onRequestFailed(errorMessage: String) {
                userAuthFailedData.postValue(errorMessage)
                loginProgressBarLiveData.postValue(false)
            }

        })
    }

    /**
     * The request JSON must contain a string "MobileNo" field, because a successful response reads
     * it back.
     */
    fun sendOtp(otpRequestData: JsonObject, model: OnLoginDoing) {
        loginProgressBarLiveData.postValue(true)

        model.generateAndSendOTP(otpRequestData, object : RequestCompleteListener<SendOtpResponse> {

            override fun onRequestSuccess(data: Response<SendOtpResponse>) {
                if (data.isSuccessful) {
                    // The body and its data are dereferenced with !!, so a success response needs
                    // both to be present.
                    if (data.body()!!.errorCode == 0) {
                        // The response's mobileNo is replaced with the number from the request, so
                        // observers get the number the user typed whatever the server returned
                        // there.
                        data.body()!!.data!!.mobileNo =
                            otpRequestData.getAsJsonPrimitive("MobileNo").asString
                        otpSendSuccessfulData.postValue(data.body())
                    } else {
                        otpSendFailedData.postValue(data.body()?.message)
                    }
                } else {
                    // Error bodies are decoded with the LoginResponse shape here as well. If
                    // decoding fails or there is no body, the HTTP status message is posted
                    // instead.
                    otpSendFailedData.postValue(
                        runCatching { Gson().fromJson(
                            data.errorBody()!!.string(),
                            LoginResponse::class.java
                        ).message }.getOrNull() ?: data.message()
                    )
                }

                loginProgressBarLiveData.postValue(false)
            }

            // On a transport failure only the OTP failure field and the progress flag change.
            override fun onRequestFailed(errorMessage: String) {
                otpSendFailedData.postValue(errorMessage)
                loginProgressBarLiveData.postValue(false)
            }

        })
    }

    /**
     * OTP submission completes the login that authenticateUser started with errorCode 1.
     */
    fun submitOtp(submitOtpRequest: SubmitOtpRequest, model: OnLoginDoing) {
        loginProgressBarLiveData.postValue(true)

        model.submitOtpToServer(submitOtpRequest, object : RequestCompleteListener<OtpValidationResponse>{
            override fun onRequestSuccess(data: Response<OtpValidationResponse>) {
                if (data.isSuccessful) {
                    // This uses the same different-user check as login, but data is already a
                    // typed object, not a raw JsonObject.
                    if (data.body()!!.errorCode == 0) {
                        // a different user than the stored one: clear the local history
                        if (!AppData(TapNPayApplication.context!!).userMobile.equals(
                                data.body()!!.data.walletMobileNo
                            )
                        ) {
                            // These deletes are fire-and-forget as in authenticateUser. They must
                            // start after the comparison above and before userMobile is replaced
                            // below.
                            viewModelScope.launch(Dispatchers.IO) {

                                fundTransferDao.deleteAll()
                                topupHistoryDao.deleteAll()
                            }
                        }

                        // Unlike the errorCode 0 login path, cardPAN is not written here, so any
                        // previously stored value remains.
                        AppData(TapNPayApplication.context!!).token =
                            data.body()!!.data.token
                        AppData(TapNPayApplication.context!!).userMobile =
                            data.body()!!.data.walletMobileNo
                        AppData(TapNPayApplication.context!!).userName =
                            data.body()!!.data.userName

                        // Here the success LiveData is posted only after token, mobile and user
                        // name are saved, so observers see the updated AppData.
                        otpSubmitSuccessfulData.postValue(data.body())

                    } else {
                        // A body with a nonzero errorCode posts its message. A null body throws at
                        // the !! above before reaching this line.
                        otpSubmitFailedData.postValue(data.body()?.message)
                    }
                } else {
                    otpSubmitFailedData.postValue(
                        runCatching { Gson().fromJson(
                            data.errorBody()!!.string(),
                            LoginResponse::class.java
                        ).message }.getOrNull() ?: data.message()
                    )
                }
                loginProgressBarLiveData.postValue(false)
            }

            // The failure message goes to the OTP-submit field, and the progress bar is hidden as
            // in the other two calls.
            override fun onRequestFailed(errorMessage: String) {
                otpSubmitFailedData.postValue(errorMessage)
                loginProgressBarLiveData.postValue(false)
            }

        })
    }
}
