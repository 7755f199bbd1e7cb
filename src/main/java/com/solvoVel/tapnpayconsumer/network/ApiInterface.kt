/*
 * Declares the Retrofit endpoints for OTP login, bus tickets, card balance and statements, fund
 * transfer, mobile top-up, QR merchant payment, and municipal and city corporation bills. Each
 * method only builds a Call, and nothing is sent until the caller runs it with execute or enqueue.
 * Paths are relative, so Retrofit joins them to the base URL of the instance that creates this
 * interface. The bus, fund transfer, top-up, municipal and city corporation groups each name a
 * detail request followed by a confirm request. Most replies share TapnPayCommonResponse, and a
 * few have their own types.
 */
package com.solvoVel.tapnpayconsumer.network

import com.google.gson.JsonObject
import com.solvoVel.tapnpayconsumer.activity.busTicket.paymentConfirm.model.BusPaymentConfirmModel
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpDetailsInfo.model.data.CityBillConfirmRequestModel
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data.FundTransferConfirmResponse
import com.solvoVel.tapnpayconsumer.activity.fundTransfer.detailsInfo.model.data.FundTransferDetailsInfoResponse
import com.solvoVel.tapnpayconsumer.activity.login.model.data.LoginResponse
import com.solvoVel.tapnpayconsumer.activity.login.model.data.OtpValidationResponse
import com.solvoVel.tapnpayconsumer.activity.login.model.data.SubmitOtpRequest
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalDetailsInfo.model.data.MunicipalityBillConfirmRequestModel
import com.solvoVel.tapnpayconsumer.activity.qrCodePay.qrCodeScanAndDetails.model.data.MerchantInfoResponse
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data.TopupDetailsResponse
import com.solvoVel.tapnpayconsumer.activity.topup.amountAndServiceView.model.data.TopupPaymentResponse
import com.solvoVel.tapnpayconsumer.activity.topup.mobileOperatorView.model.data.MobileOperatorModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.SendOtpResponse
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiInterface {

    /**
     * Login bodies are either a free-form JsonObject, whose keys the caller sets and the compiler
     * never checks, or the typed SubmitOtpRequest.
     */
    @POST("api/user/otpgenerate")
    fun sendOtp(@Body jsonObject: JsonObject?): Call<SendOtpResponse>

    @POST("api/user/login")
    fun authUser(@Body jsonObject: JsonObject): Call<LoginResponse>

    @POST("api/user/loginOtpValidation")
    fun submitOtp(@Body submitOtpRequest: SubmitOtpRequest?): Call<OtpValidationResponse>

    /**
     * Query values are URL-encoded and appended to the path, e.g. getToStation("12") requests
     * api/busticket/GetTO?fromid=12.
     */
    @GET("api/busticket/GetFROM")
    fun getFromStations(): Call<TapnPayCommonResponse>


    @GET("api/busticket/GetTO")
    fun getToStation(
                @Query("fromid") fromId: String): Call<TapnPayCommonResponse>

    /**
     * jrdate is sent as plain text, so its format is whatever string the caller builds; no date
     * type is enforced here.
     */
    @GET("api/busticket/GetBusDetail")
    fun getBusListFromServer(@Query("fromid") fromid: String,
                             @Query("toid") toid: String,
                             @Query("jrdate") jrdate: String): Call<TapnPayCommonResponse>

    /**
     * Query parameters are appended in declaration order: fromid, toid, jrdate, coachconfig_sku,
     * departure_time.
     */
    @GET("api/busticket/GetSeatView")
    fun getSeatDetails(@Query("fromid") fromid: String,
                                    @Query("toid") toid: String,
                                    @Query("jrdate") jrdate: String,
                                    @Query("coachconfig_sku") coachconfig_sku: String,
                                    @Query("departure_time") departure_time: String): Call<TapnPayCommonResponse>


    @POST("api/busticket/PaymentDetail")
    fun submitPaymentInfo(@Body paymentInfoJson: JsonObject): Call<TapnPayCommonResponse>

    /**
     * Unlike submitPaymentInfo, the confirm body is the typed BusPaymentConfirmModel, so its
     * serialized field names come from that class.
     */
    @POST("api/busticket/SeatIssue")
    fun busPaymentConfirm(@Body paymentInfoJson: BusPaymentConfirmModel): Call<TapnPayCommonResponse>

    /**
     * HostTxnId is the same query key used by getBillPayStatementInfo; only the path differs
     * between bus and card transactions.
     */
    @GET("api/BusTicket/transactiondetail")
    fun getBusTicketStatementInfo(@Query("HostTxnId") transactionId: String): Call<TapnPayCommonResponse>


    @POST("api/card/cardauth")
    fun validatePin(@Body pinData: JsonObject): Call<TapnPayCommonResponse>

    /**
     * The mobile number replaces {mobile_no} in the path, e.g. "12345" gives
     * api/card/getBalance/12345; the reply is a raw JsonObject, so callers read its fields by key.
     */
    @GET("api/card/getBalance/{mobile_no}")
    fun getBalance(@Path("mobile_no") userMobileNum: String): Call<JsonObject>

    @POST("api/card/miniStatement")
    fun getMiniStatement(@Body miniStatementGettingData: JsonObject): Call<TapnPayCommonResponse>

    @POST("api/card/detailStatement")
    fun getDetailsStatement(@Body detailsStatementGettingData: JsonObject): Call<TapnPayCommonResponse>

    @POST("api/card/linkaccountbymobile")
    fun checkAccountIsValidOrNot(@Body fundTransferAccountInfo: JsonObject): Call<TapnPayCommonResponse>

    /**
     * The fund transfer pair returns dedicated response types instead of TapnPayCommonResponse.
     */
    @POST("api/fundtransfer/transferdetail")
    fun submitFundTransferDetails(@Body fundTransferDetailsInfo: JsonObject): Call<FundTransferDetailsInfoResponse>

    @POST("api/fundtransfer/confirmtransfer")
    fun confirmFundTransfer(@Body fundTransferConfirmationDetailsInfo: JsonObject): Call<FundTransferConfirmResponse>

    /**
     * The body parameter is nullable, like those of sendOtp and submitOtp.
     */
    @POST("api/card/updatecardpin")
    fun confirmChangePin(@Body changePinData: JsonObject?): Call<TapnPayCommonResponse>

    @GET("api/card/GetTransactionDetail")
    fun getBillPayStatementInfo(@Query("HostTxnId") transactionId: String): Call<TapnPayCommonResponse>

    /**
     * Top-up returns MobileOperatorModel for the operator list and its own response types for the
     * two payment steps.
     */
    @GET("api/mobilereload/telcolist")
    fun getMobileOperatorList(): Call<MobileOperatorModel>

    @POST("api/mobilereload/reloaddetail")
    fun submitTopupDetails(@Body topupDetails: JsonObject): Call<TopupDetailsResponse>

    @POST("api/mobilereload/paymentconfirm")
    fun submitTopupPayment(@Body topupPaymentDetails: JsonObject): Call<TopupPaymentResponse>

    /**
     * MID is sent as a query value, and the reply is typed as MerchantInfoResponse.
     */
    @GET("api/qrcodemanagement/MerchantDetails")
    fun getMerchantDetails(@Query("MID") mid: String): Call<MerchantInfoResponse>

    @POST("api/qrcodemanagement/payment")
    fun confirmQrCodePayment(@Body qrCodePaymentDetailsData: JsonObject): Call<TapnPayCommonResponse>

    /**
     * Municipal lookups take more keys at each level: mainmenu needs Municipalid, submenu adds
     * MenuId, and screen takes Municipalid with Billercode.
     */
    @GET("api/municipal/list")
    fun getMunicipalityList(): Call<TapnPayCommonResponse>

    @GET("api/municipal/mainmenu")
    fun getMunicipalityMainMenu(@Query("Municipalid") municipalId: String): Call<TapnPayCommonResponse>

    @GET("api/municipal/submenu")
    fun getMunicipalitySubMenu(@Query("Municipalid") municipalId: String, @Query("MenuId") menuId: String): Call<TapnPayCommonResponse>


    @GET("api/municipal/screen")
    fun getMunicipalityAllInputField(@Query("Municipalid") municipalId: String,
                                     @Query("Billercode") billerCode: String): Call<TapnPayCommonResponse>

    /**
     * City corporation endpoints mirror the municipal ones, keyed by CityCorpID instead of
     * Municipalid.
     */
    @GET("api/citycorp/list")
    fun getCityCorporationList(): Call<TapnPayCommonResponse>

    @GET("api/citycorp/mainmenu")
    fun getCityCorporationMainMenu(@Query("CityCorpID") cityCorpID: String): Call<TapnPayCommonResponse>

    @GET("api/citycorp/submenu")
    fun getCityCorporationSubMenu(@Query("CityCorpID") cityCorpID: String, @Query("MenuId") menuId: String): Call<TapnPayCommonResponse>


    @GET("api/citycorp/screen")
    fun getCityCorporationAllInputField(@Query("CityCorpID") cityCorpID: String,
                                     @Query("Billercode") billerCode: String): Call<TapnPayCommonResponse>


    /**
     * Each bill flow posts its detail data as a JsonObject but its confirmation as a typed request
     * model.
     */
    @POST("api/municipal/paymentdetail")
    fun submitMunicipalityPaymentDetailsData(@Body municipalPaymentDetailsData : JsonObject) : Call<TapnPayCommonResponse>

    @POST("api/municipal/paymentconfirm")
    fun confirmMunicipalityBillPayment(@Body municipalBillConfirmData: MunicipalityBillConfirmRequestModel): Call<TapnPayCommonResponse>

    @POST("api/citycorp/paymentdetail")
    fun submitCityCorporationPaymentDetailsData(@Body cityPaymentDetailsData : JsonObject) : Call<TapnPayCommonResponse>

    @POST("api/citycorp/paymentconfirm")
    fun confirmCityBillPayment(@Body cityBillConfirmData: CityBillConfirmRequestModel): Call<TapnPayCommonResponse>
}
