/*
 * Runs the city corporation list request through the model passed in and reports its result
 * through three LiveData fields: a progress flag, the parsed list and a failure message. The flag
 * is posted true before the call, and each callback path clears it. Success requires an HTTP 2xx
 * status and an errorCode of 0, after which the envelope's data is parsed into CityCorpList with
 * Gson.
 */
package com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.model.OnCityListGetting
import com.solvoVel.tapnpayconsumer.activity.cityCorporation.cityCorporationList.model.data.CityCorpList
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

import retrofit2.Response

class CityListViewModel : ViewModel() {
    /**
     * Posted true when a request starts and false once either callback has run.
     */
    var cityListProgressbarLiveData=MutableLiveData<Boolean>()
    var getCityCorporationListSuccessData=MutableLiveData<CityCorpList>()
    var getCityCorporationListFailedData=MutableLiveData<String>()

    fun getCityCorporationList(model: OnCityListGetting){

        // postValue can be called from any thread and delivers the value to observers on the main
        // thread.
        cityListProgressbarLiveData.postValue(true)
        model.getCityCorporationList(object : RequestCompleteListener<TapnPayCommonResponse>{
            override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                if (data.isSuccessful){
                    // A null or non-zero errorCode counts as failure even on a 2xx status, and
                    // body()!! throws if such a response has no body.
                    if(data.body()!!.errorCode!=null && data.body()!!.errorCode==0){
                        val gson = Gson()
                        val cityCorpList: CityCorpList = gson.fromJson(
                            data.body()!!.data.toString(), CityCorpList::class.java
                        )
                        getCityCorporationListSuccessData.postValue(cityCorpList)
                    }else{
                        // The message may be null, and it reaches the activity's toast as null.
                        getCityCorporationListFailedData.postValue(data.body()?.message)
                    }
                }else{
                    val gson= Gson()
                    // A non-2xx error body is read as the same envelope to extract its message; a
                    // body that is not one (an HTML error page, or none) gives the HTTP status text.
                    val response: TapnPayCommonResponse? =runCatching { gson.fromJson(data.errorBody()!!.string(),
                        TapnPayCommonResponse::class.java
                    ) }.getOrNull()
                    // For example, a 500 response with the body {"message":"X"} posts "X", while
                    // an HTML error page posts the status line text.
                    getCityCorporationListFailedData.postValue(response?.message ?: data.message())
                }
                cityListProgressbarLiveData.postValue(false)
            }

            override fun onRequestFailed(errorMessage: String) {
                // On a transport failure the flag is cleared first and the message is posted after
                // it.
                cityListProgressbarLiveData.postValue(false)
                getCityCorporationListFailedData.postValue(errorMessage)
            }
        })

    }
}
