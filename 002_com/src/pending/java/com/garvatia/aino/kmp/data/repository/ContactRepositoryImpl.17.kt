package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ContactListPrintRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.getUnknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.getDIO
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ContactRepositoryImpl(
    private val businessApiService: BusinessApiService
) : ContactRepository {

    /**
     * Both ids hold the same value for every request.
     */
    private val businessId = DATA_TEST_PARAM
    private val financialYearId = DATA_TEST_PARAM

    /**
     * Emits Loading, then exactly one result state.
     */
    override fun contactListPrint(contactListPrintRequest: ContactListPrintRequest): Flow<State<FileResult>> {
        return flow {
            emit(State.Loading)
            val state = try {
                val result = businessApiService.getContactPrintData(businessId = businessId, financialYearId = financialYearId, contactListPrintRequest = contactListPrintRequest)
                if (result.status.isSuccess()) {
                    // Only 200 saves the file. Any other 2xx status, such as 204, is reported as
                    // an unknown error.
                    when(result.status){
                        HttpStatusCode.OK -> {
                            result.saveFile("contact","pdf","documents")
                        }
                        else -> State.Error(getUnknownError().toThrowable())
                    }
                }
                else{
                    // If the error body fails to parse, this catch keeps it an unknown error
                    // rather than letting the outer catch classify it.
                    try{
                        println("response: $result")
                        // Without a content type there is no body to read as ErrorResponse, so an
                        // unknown error is used.
                        if(result.contentType()==null){
                            State.Error(getUnknownError().toThrowable())
                        }
                        else{
                            State.Error(result.body<ErrorResponse>().toThrowable())
                        }
                    }
                    catch (ex1: Throwable){
                        // CancellationException is rethrown so a cancelled collector stops the
                        // coroutine instead of receiving an Error state. The outer catch does the
                        // same.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(getUnknownError().toThrowable())
                    }
                }
            }
            catch(ex2: Throwable){
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // IOException maps to a network error. A body that can't be converted maps to
                // invalid data.
                when(ex2){
                    is IOException-> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(getUnknownError().toThrowable())
                }
            }
            emit(state)
        }.flowOn(getDIO())
    }

}
