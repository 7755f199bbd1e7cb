/*
 * Fetches a city corporation's main menu, sub-menus and input fields through an
 * OnMunicipalMenuGetting model and exposes each outcome as LiveData for a screen to observe. Each
 * request method shows the shared progress flag, passes a RequestCompleteListener to the model
 * and, in the callback, sorts the response into success, envelope error or HTTP error. A
 * successful envelope's data is parsed by Gson into the matching city-corporation type. Results
 * arrive through callbacks, not return values, so observers must be attached to the LiveData
 * fields before or while a request runs.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalMenu

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.CityCorporationInputField
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.CityCorporationMainMenu
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorpMenu.model.data.CityCorporationSubMenu
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalMenu.model.OnMunicipalMenuGetting
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

import retrofit2.Response

class MunicipalMenuViewModel: ViewModel() {
    /**
     * Each request posts only to its own LiveData fields, so an observer tells the outcome apart
     * by which field fires.
     */
    var getCityMainMenuSuccessData : MutableLiveData<CityCorporationMainMenu> = MutableLiveData()
    var getCityMainMenuFailedData : MutableLiveData<String> = MutableLiveData()

    var getCitySubMenuSuccessData : MutableLiveData<CityCorporationSubMenu> = MutableLiveData()
    /**
     * Set only when a sub-menu response comes back with errorCode 400, which keeps that case apart
     * from real failures.
     */
    var getCitySubMenuNoDataFound : MutableLiveData<String> = MutableLiveData()
    var getCitySubMenuFailedData : MutableLiveData<String> = MutableLiveData()

    var getCityAllInputFieldSuccessData : MutableLiveData<CityCorporationInputField> = MutableLiveData()
    var getCityAllInputFieldFailedData : MutableLiveData<String> = MutableLiveData()

    var getCityPaymentDetailsSuccessData : MutableLiveData<CityCorporationMainMenu> = MutableLiveData()
    var getCityPaymentDetailsFailedData : MutableLiveData<String?> = MutableLiveData()

    /**
     * All three requests share this flag: each posts true when it starts and false once its
     * callback has run, whether the call succeeded or failed.
     */
    var cityMenuProgressbarLiveData : MutableLiveData<Boolean> = MutableLiveData()

    /**
     * The model makes the network call and reports back through the listener, so the menu or the
     * error is delivered through LiveData.
     */
    fun getCityMainMenu(cityCorpID: String, model: OnMunicipalMenuGetting){
        // postValue lets this run off the main thread; observers receive the value on the main
        // thread, and if several posts land before delivery only the last one arrives.
        cityMenuProgressbarLiveData.postValue(true)
        model.getMunicipalMainMenu(cityCorpID, object : RequestCompleteListener<TapnPayCommonResponse>{
            override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                // A 2xx status alone does not count as success: the envelope's errorCode must also
                // be 0, and otherwise its message is posted as the failure.
                if (data.isSuccessful) {
                    if(data.body()!!.errorCode == 0) {
                        val gson = Gson()
                        // The envelope's data field is turned into a string and parsed again, this
                        // time into the menu type.
                        val menu: CityCorporationMainMenu = gson.fromJson(data.body()!!.data.toString(), CityCorporationMainMenu::class.java)
                        getCityMainMenuSuccessData.postValue(menu)
                    }else{
                        getCityMainMenuFailedData.postValue(data.body()?.message)
                    }
                } else {
                    val gson = Gson()
                    // On a non-2xx status the error body is parsed as the same envelope, so only
                    // its message is shown; a body that is not one (an HTML error page, or none)
                    // gives the HTTP status text.
                    val response: TapnPayCommonResponse? = runCatching { gson.fromJson(data.errorBody()!!.string(), TapnPayCommonResponse::class.java) }.getOrNull()
                    getCityMainMenuFailedData.postValue(response?.message ?: data.message())
                }
                // This runs on every response path, after the outcome has been posted.
                cityMenuProgressbarLiveData.postValue(false)
            }

            override fun onRequestFailed(errorMessage: String) {
                // A transport failure has no envelope, so the listener's message is posted
                // unchanged.
                cityMenuProgressbarLiveData.postValue(false)
                getCityMainMenuFailedData.postValue(errorMessage)
            }
        })
    }

    /**
     * Follows the same flow as getCityMainMenu, with menuId choosing the sub-menu, and adds a
     * third outcome for errorCode 400.
     */
    fun getCitySubMenu(cityCorpID: String, menuId: String, model: OnMunicipalMenuGetting){
        cityMenuProgressbarLiveData.postValue(true)
        model.getMunicipalSubMainMenu(cityCorpID, menuId, object : RequestCompleteListener<TapnPayCommonResponse>{
            override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                if (data.isSuccessful) {
                    if(data.body()!!.errorCode == 0) {
                        val gson = Gson()
                        val menu: CityCorporationSubMenu = gson.fromJson(data.body()!!.data.toString(), CityCorporationSubMenu::class.java)
                        getCitySubMenuSuccessData.postValue(menu)
                    }else if(data.body()!!.errorCode == 400){
                        getCitySubMenuNoDataFound.postValue(data.body()?.message)
                    }else{
                        getCitySubMenuFailedData.postValue(data.body()?.message)
                    }
                } else {
                    val gson = Gson()
                    val response: TapnPayCommonResponse? = runCatching { gson.fromJson(data.errorBody()!!.string(), TapnPayCommonResponse::class.java) }.getOrNull()
                    getCitySubMenuFailedData.postValue(response?.message ?: data.message())
                }
                cityMenuProgressbarLiveData.postValue(false)
            }

            override fun onRequestFailed(errorMessage: String) {
                cityMenuProgressbarLiveData.postValue(false)
                getCitySubMenuFailedData.postValue(errorMessage)
            }
        })
    }

    /**
     * Loads the input fields for the given cityCorpID and billerCode, with the same success,
     * envelope-error and HTTP-error branches as getCityMainMenu.
     */
    fun getCityAllInputField(cityCorpID: String, billerCode: String, model: OnMunicipalMenuGetting) {
        cityMenuProgressbarLiveData.postValue(true)
        model.getMunicipalAllInputField(cityCorpID, billerCode, object : RequestCompleteListener<TapnPayCommonResponse>{
            override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                if (data.isSuccessful) {
                    if(data.body()!!.errorCode == 0) {
                        val gson = Gson()
                        val field: CityCorporationInputField = gson.fromJson(data.body()!!.data.toString(), CityCorporationInputField::class.java)
                        getCityAllInputFieldSuccessData.postValue(field)
                    }else{
                        getCityAllInputFieldFailedData.postValue(data.body()?.message)
                    }
                } else {
                    val gson = Gson()
                    val response: TapnPayCommonResponse? = runCatching { gson.fromJson(data.errorBody()!!.string(), TapnPayCommonResponse::class.java) }.getOrNull()
                    getCityAllInputFieldFailedData.postValue(response?.message ?: data.message())
                }
                cityMenuProgressbarLiveData.postValue(false)
            }

            override fun onRequestFailed(errorMessage: String) {
                // On this path the progress flag is cleared before the error is posted, the
                // reverse of the order used in onRequestSuccess.
                cityMenuProgressbarLiveData.postValue(false)
                getCityAllInputFieldFailedData.postValue(errorMessage)
            }
        })
    }
}
