package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InvoiceMultiIdRequest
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

class InvoiceRepositoryImpl constructor(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : InvoiceRepository {

    // Emits a loading state, calls the API and maps the response or any
    // failure to a single final state.
    override fun deleteInvoice(invoiceMultiIdRequest: InvoiceMultiIdRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)
            val state: State<String> = try {
                val response = businessApiService.deleteInvoice(
                    businessId,
                    financialYearId,
                    invoiceMultiIdRequest
                )
                if (response.status.isSuccess()) {
                    // Only 200 counts as success. Any other 2xx status, such as 204, becomes an
                    // unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val data = response.body<String>()
                            State.Success(
                                data,
                                response.status
                            )
                        }

                        else -> {
                            State.Error(
                                unknownError.toThrowable()
                            )
                        }
                    }
                } else {
                    // A failure while reading the error body is mapped to an unknown error here,
                    // so it never reaches the IOException and transformation mapping below.
                    try {
                        println("response: $response")
                        // Without a content type the body is not parsed as ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(
                                unknownError.toThrowable()
                            )
                        } else {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Cancellation is rethrown so that cancelling the collector stops the flow
                        // instead of being turned into an error state.
                        if (ex is CancellationException) {
                            throw ex
                        }
                        println("ex1: $ex")
                        State.Error(
                            unknownError.toThrowable()
                        )
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown here too, for the same reason as in the inner handler.
                if (ex is CancellationException) {
                    throw ex
                }
                println("ex2: $ex")
                when (ex) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled)
                                .toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid)
                                .toThrowable()
                        )
                    }

                    else -> {
                        State.Error(
                            unknownError.toThrowable()
                        )
                    }
                }
            }
            // Exactly one final state always follows Loading.
            emit(state)
        }.flowOn(DIO)

}
