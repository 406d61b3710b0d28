package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InvoiceMultiIdBooleanRequest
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
 * Every call is scoped to the business and financial year given at construction.
 */
class InvoiceRepositoryImpl(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
) : InvoiceRepository {

    // Emits a loading state, calls the business API and then emits the resulting
    // success or error state.
    override fun changeInvoiceCheckout(
        invoiceMultiIdBooleanRequest: InvoiceMultiIdBooleanRequest
    ): Flow<State<String>> {
        return flow {
            emit(State.Loading)
            val state: State<String> = try {
                val response = businessApiService.changeInvoiceCheckout(businessId, financialYearId,invoiceMultiIdBooleanRequest)
                if (response.status.isSuccess()) {
                    // Only 200 yields success; any other 2xx status, such as 204, is reported as
                    // an unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(response.body<String>(), response.status)
                    } else {
                        State.Error(unknownError.toThrowable())

                    }
                } else {
                    // Reading the error body can itself fail; any such failure becomes an unknown
                    // error here and never reaches the outer IOException or invalid-data mapping.
                    try {
                        println("response: $response")
                        when (response.contentType()) {
                            // Without a content type the body is not parsed as ErrorResponse.
                            null -> State.Error(unknownError.toThrowable())
                            else -> {
                                val errorResult = response.body<ErrorResponse>()
                                State.Error(errorResult.toThrowable())
                            }
                        }
                    } catch (ex: Throwable) {
                        // Coroutine cancellation is rethrown so the flow stops instead of
                        // reporting it as an error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())

                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // A failure reading the success body as String maps to invalid data; I/O failures
                // map to a connection error.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            emit(state)
        }.flowOn(DIO)
    }

}
