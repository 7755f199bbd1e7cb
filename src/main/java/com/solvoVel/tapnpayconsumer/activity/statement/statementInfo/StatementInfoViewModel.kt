/*
 * Loads a bus-ticket or bill-pay statement for one transaction id and exposes the outcome through
 * LiveData. Each method sets the shared progress flag to true and asks the supplied
 * OnStatementInfoGetting to fetch. Its callback then posts either a parsed model to the success
 * field or a message to the matching failed field, and clears the progress flag. Values go out
 * with postValue, which hands them to observers on the main thread.
 */
package com.solvoVel.tapnpayconsumer.activity.statement.statementInfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model.OnStatementInfoGetting
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model.data.BillPayStatementDataModel
import com.solvoVel.tapnpayconsumer.activity.statement.statementInfo.model.data.BusStatementDataModel
import com.solvoVel.tapnpayconsumer.activity.utility.commonViewModelAndModel.model.data.TapnPayCommonResponse
import com.solvoVel.tapnpayconsumer.network.RequestCompleteListener

import retrofit2.Response

class StatementInfoViewModel : ViewModel(){
    /**
     * Receives a model only when the reply is 2xx, its errorCode equals 0, and its data parses
     * into BusStatementDataModel.
     */
    var getBusStatementSuccessData = MutableLiveData<BusStatementDataModel>()
    /**
     * Gets the body message when errorCode is non-zero or null, the error-body or HTTP status text
     * for a non-2xx reply, or the transport error text.
     */
    var getBusStatementFailedData = MutableLiveData<String>()

    var getBillPayStatementSuccessData = MutableLiveData<BillPayStatementDataModel>()
    var getBillPayStatementFailedData = MutableLiveData<String>()

    /**
     * Shared by both requests: it is set true when either starts and false after any of its
     * outcomes, so with overlapping requests the first to finish clears it.
     */
    var statementInfoProgressbarLiveData = MutableLiveData<Boolean>()

    fun getBusTicketStatementInfo(transactionId:String, model : OnStatementInfoGetting){
        statementInfoProgressbarLiveData.postValue(true)
        model.getBusTicketStatementInfo(transactionId, object :
            RequestCompleteListener<TapnPayCommonResponse> {
            override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                // an errorCode of 0 marks a successful response
                if (data.isSuccessful && data.body()!!.errorCode?.compareTo(0) == 0) {
                    // The data field is turned to text with toString() and parsed again as JSON,
                    // so that text must match the model's JSON shape.
                    val model: BusStatementDataModel = Gson().fromJson(data.body()!!.data.toString(), BusStatementDataModel::class.java)
                    getBusStatementSuccessData.postValue(model)

                } else if (data.isSuccessful) {
                    getBusStatementFailedData.postValue(data.body()?.message)
                } else {
                    // A non-2xx error body uses the same common envelope, so its message field is
                    // read from it; a body that is not one gives the HTTP status text.
                    val response: TapnPayCommonResponse? = runCatching { Gson().fromJson(data.errorBody()!!.string(), TapnPayCommonResponse::class.java) }.getOrNull()
                    getBusStatementFailedData.postValue(response?.message ?: data.message())
                }

                // Runs after every branch above, so the flag clears whether the reply was accepted
                // or rejected.
                statementInfoProgressbarLiveData.postValue(false)
            }

            override fun onRequestFailed(errorMessage: String) {
                statementInfoProgressbarLiveData.postValue(false)
                getBusStatementFailedData.postValue(errorMessage)
            }
        })


    }

    fun getBillPayStatementInfo(transactionId:String, model : OnStatementInfoGetting){
        statementInfoProgressbarLiveData.postValue(true)
        model.getBillPayStatementInfo(transactionId, object :
            RequestCompleteListener<TapnPayCommonResponse> {
            override fun onRequestSuccess(data: Response<TapnPayCommonResponse>) {
                // an errorCode of 0 marks a successful response
                if (data.isSuccessful && data.body()!!.errorCode?.compareTo(0) == 0) {
                    val model: BillPayStatementDataModel = Gson().fromJson(data.body()!!.data.toString(), BillPayStatementDataModel::class.java)
                    getBillPayStatementSuccessData.postValue(model)

                } else if (data.isSuccessful) {
                    getBillPayStatementFailedData.postValue(data.body()?.message)
                } else {
                    val response: TapnPayCommonResponse? = runCatching { Gson().fromJson(data.errorBody()!!.string(), TapnPayCommonResponse::class.java) }.getOrNull()
                    // For example, a 500 reply whose body is not JSON posts the HTTP status text.
                    getBillPayStatementFailedData.postValue(response?.message ?: data.message())
                }

                statementInfoProgressbarLiveData.postValue(false)
            }

            override fun onRequestFailed(errorMessage: String) {
                statementInfoProgressbarLiveData.postValue(false)
                getBillPayStatementFailedData.postValue(errorMessage)
            }
        })


    }
}
