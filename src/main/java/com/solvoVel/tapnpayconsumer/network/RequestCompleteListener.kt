/*
 * Callback pair reporting a Retrofit response or a failure message.
 */
package com.solvoVel.tapnpayconsumer.network

import retrofit2.Response

interface RequestCompleteListener<T> {
    fun onRequestSuccess(data: Response<T>)
    fun onRequestFailed(errorMessage: String)

}
