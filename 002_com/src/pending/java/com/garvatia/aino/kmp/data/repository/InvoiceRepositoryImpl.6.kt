package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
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

class InvoiceRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : InvoiceRepository {
    // Sends a new invoice to the server and emits a loading state, then a success or error state.
    override fun addInvoice(request: AddInvoiceRequest): Flow<State<IdResponse>> = flow {
        var state: State<IdResponse>
        emit(State.Loading)
        try {
            businessApiService.addInvoice(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request
            ).also { response ->
                if (response.status.isSuccess()) {
                    // Only 200 OK counts as success; other 2xx codes such as 201 or 204 become an
                    // unknown error.
                    state = if (response.status == HttpStatusCode.OK) {
                        State.Success(data = response.body<IdResponse>(), responseCode = response.status)
                    } else {
                        State.Error(throwable = unknownError.toThrowable())
                    }
                } else {
                    // A failure while reading the error body falls back to an unknown error here
                    // rather than reaching the outer catch.
                    state = try {
                        println("response: $response")
                        // Without a content type the body is not read as ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(throwable = unknownError.toThrowable())
                        } else {
                            val data: ErrorResponse = response.body()
                            State.Error(throwable = data.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Rethrow so coroutine cancellation keeps propagating instead of becoming
                        // an error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(throwable = unknownError.toThrowable())
                    }
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            state = when (ex) {
                is IOException -> {
                    State.Error(throwable = ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                }

                is NoTransformationFoundException -> {
                    State.Error(throwable = ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                }

                else -> {
                    State.Error(throwable = unknownError.toThrowable())
                }
            }
        }
        // Every branch above assigns state, and emitting outside the try keeps exceptions thrown
        // by the collector from being turned into an error state.
        emit(state)
    }.flowOn(DIO)
}
