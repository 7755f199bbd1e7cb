/*
 * Loads the municipality list through the model it is given and publishes the outcome on three
 * LiveData streams: a progress flag, the parsed list, and an error message. The flag is set to
 * true before the request and set back to false on every completion path. postValue is used
 * throughout, so the model's callbacks can arrive on any thread.
 */
package com.solvoVel.tapnpayconsumer.activity.municipality.municipalList

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.model.OnMunicipalListGetting
import com.solvoVel.tapnpayconsumer.activity.municipality.municipalList.model.data.MunicipalityList
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

import retrofit2.Response

class MunicipalListViewModel : ViewModel() {

    var getMunicipalListSuccessData = MutableLiveData<MunicipalityList>()
    var getMunicipalListFailedData = MutableLiveData<String>()
    var municipalListProgressbarLiveData = MutableLiveData<Boolean>()

    fun getMunicipalList(model: OnMunicipalListGetting) {

        municipalListProgressbarLiveData.postValue(true)
        model.getMunicipalList(object : RequestCompleteListener<TapnPayCommonResponse>{

            override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                if(data.isSuccessful){

                    // A null or nonzero errorCode takes the failure branch. For example, errorCode
                    // 1 posts the body's message, which may itself be null.
                    if(data.body()!!.errorCode != null && data.body()!!.errorCode == 0){
                        val gson = Gson()
                        // The data field is turned into text with toString, and Gson then parses
                        // that text as a MunicipalityList.
                        val body = gson.fromJson(data.body()!!.data.toString(), MunicipalityList::class.java)
                        getMunicipalListSuccessData.postValue(body)
                    }
                    else{
                        getMunicipalListFailedData.postValue(data.body()?.message)
                    }
                }else {
                    val gson = Gson()
                    // On a non-2xx response, the error body is read as the common response to get
                    // its message; a body that is not one (an HTML error page, or none) gives the
                    // HTTP status text.
                    val body = runCatching { gson.fromJson(data.errorBody()!!.string(), TapnPayCommonResponse::class.java) }.getOrNull()
                    // If errorBody is null, the !! throws inside runCatching, so body is null and
                    // the HTTP status text is posted.
                    getMunicipalListFailedData.postValue(body?.message ?: data.message())
                }
                municipalListProgressbarLiveData.postValue(false)
            }
            override fun onRequestFailed(errorMessage: String) {
                // On a failed request the flag is cleared first and the error message is posted
                // after it.
                municipalListProgressbarLiveData.postValue(false)
                getMunicipalListFailedData.postValue(errorMessage)
            }
        })
    }
}
