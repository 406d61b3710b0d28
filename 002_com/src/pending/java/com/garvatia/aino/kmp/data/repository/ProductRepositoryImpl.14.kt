package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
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

class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ProductRepository {

    /**
     * Emits loading, calls the business API to pin the product and maps the
     * result or any failure into a State.
     */
    override fun pinProduct(request: ProductIdRequest): Flow<State<Unit>> = flow {
        emit(State.Loading)
        val result = try {
            val response = businessApiService.pinProduct(businessId, financialYearId, request)
            if (response.status.isSuccess()) {
                // Only 200 counts as success, so any other 2xx status, such as 204, is reported as
                // an unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        State.Success(Unit, response.status)
                    }
                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    println("response: $response")
                    // Without a content type the body cannot be read as an ErrorResponse.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val err = response.body<ErrorResponse>()
                        State.Error(err.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Cancellation while reading the error body is rethrown for the same reason
                    // rather than mapped to an unknown error.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is rethrown so that stopping the collector ends the flow instead of
            // emitting an error state after the collector has gone.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // The flow always emits exactly two states: Loading, then one result.
        emit(result)
    }.flowOn(DIO)
}
