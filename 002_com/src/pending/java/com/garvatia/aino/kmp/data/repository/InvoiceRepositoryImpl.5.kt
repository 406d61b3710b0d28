package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceTransactionSummaryResponse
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
 * Every request goes to the business and financial year fixed at construction.
 */
class InvoiceRepositoryImpl(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
) : InvoiceRepository {
    // Emits Loading, then the summary as Success or the failure mapped to an Error state.
    override fun getInvoiceTransactionSummary(request: InvoiceIdRequest): Flow<State<InvoiceTransactionSummaryResponse>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.getInvoiceTransactionSummaryData(businessId, financialYearId, request)
                    if (response.status.isSuccess()) {
                        // Only 200 counts as success; any other 2xx, such as 204, becomes an
                        // unknown error without reading the body.
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                val body = response.body<InvoiceTransactionSummaryResponse>()
                                State.Success(body, response.status)
                            }

                            else -> State.Error(unknownError.toThrowable())
                        }
                    } else {
                        // Failures while reading the error body, even IOException, stay here and
                        // become unknown errors rather than network errors.
                        try {
                            println("response: $response")
                            // Without a content type there is no error body to decode into
                            // ErrorResponse.
                            when (response.contentType()) {
                                null -> State.Error(unknownError.toThrowable())
                                else -> State.Error(response.body<ErrorResponse>().toThrowable())
                            }
                        } catch (ex1: CancellationException) {
                            // Cancellation is rethrown so the collector's cancellation still
                            // propagates instead of being emitted as an Error state.
                            throw ex1
                        } catch (ex1: Throwable) {
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex2: CancellationException) {
                    throw ex2
                } catch (ex2: Throwable) {
                    println("ex2: $ex2")
                    // IOException maps to a connection error, and NoTransformationFoundException
                    // to an undecodable response.
                    when (ex2) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
}
