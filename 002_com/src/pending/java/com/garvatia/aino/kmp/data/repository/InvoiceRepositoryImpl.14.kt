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
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Every request is scoped to the business and financial year given here.
 */
class InvoiceRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : InvoiceRepository {

    // Sends the request to the business API and emits Loading, then a Success or Error state.
    override fun changeInvoiceReturn(invoiceMultiIdBooleanRequest: InvoiceMultiIdBooleanRequest): Flow<State<String>> =
        flow {
            emit(State.Loading)

            val state: State<String> = try {
                val response: HttpResponse =
                    businessApiService.changeInvoiceReturn(
                        businessId,
                        financialYearId,
                        invoiceMultiIdBooleanRequest
                    )
                when {
                    response.status.isSuccess() -> when (response.status) {
                        // Only 200 yields Success; other 2xx codes such as 204 become an unknown
                        // error.
                        HttpStatusCode.OK -> State.Success(
                            response.body<String>(),
                            response.status
                        )

                        else -> State.Error(unknownError.toThrowable())
                    }

                    else -> try {
                        println("response: $response")
                        // Without a content type the body cannot be decoded as ErrorResponse, so a
                        // generic error is used.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Cancellation is rethrown so the coroutine stops instead of reporting an
                        // Error; a failure while decoding the error body ends here and never
                        // reaches the outer mapping.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Rethrown so cancelling the collector cancels the request rather than emitting an
                // Error state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // IOException means the connection failed; NoTransformationFoundException means a
                // success body could not be read as String.
                when (ex) {
                    is IOException ->
                        State.Error(
                            ErrorResponse(
                                StatusResponse.NetworkConnectionFiled
                            ).toThrowable()
                        )

                    is NoTransformationFoundException ->
                        State.Error(
                            ErrorResponse(
                                StatusResponse.ReceivedDataNotValid
                            ).toThrowable()
                        )

                    else -> State.Error(unknownError.toThrowable())
                }
            }

            emit(value = state)
        }.flowOn(context = DIO)
}
