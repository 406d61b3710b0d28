package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceOperationDataResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Every request is made for this one business and financial year.
 */
internal class InvoiceRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : InvoiceRepository {
    // Emits a loading state, then the success or error state of the request, on the DIO dispatcher.
    override fun getInvoiceOperationData(
        request: InvoiceIdRequest
    ): Flow<State<InvoiceOperationDataResponse>> = flow {
        emit(State.Loading)
        emit(
            try {
                val response = businessApiService.getInvoiceOperationData(businessId, financialYearId, request)
                if (!response.status.isSuccess()) {
                    try {
                        println("response: $response")
                        // Without a content type the body cannot be read as ErrorResponse, so a
                        // generic error is used.
                        if (response.contentType() == null) State.Error(unknownError.toThrowable())
                        else State.Error(response.body<ErrorResponse>().toThrowable())
                    } catch (ex: Throwable) {
                        // Same rule for failures while reading the error body.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                } else if (response.status == HttpStatusCode.OK) {
                    // Only 200 counts as success; any other 2xx status, such as 204, is reported
                    // as an unknown error.
                    State.Success(response.body(), response.status)
                } else State.Error(unknownError.toThrowable())
            } catch (ex: Throwable) {
                // Cancellation must be rethrown, not wrapped in State.Error, so that cancelling
                // the collector stops the flow instead of emitting an error.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Transport failures map to a network error, and undecodable bodies map to invalid
                // data.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(DIO)
}
