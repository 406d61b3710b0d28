package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.EditInvoiceRequest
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

/**
 * Every request uses the business and financial year fixed at construction.
 */
class InvoiceRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : InvoiceRepository {

    // Emits a loading state, calls the server and emits the resulting state on the IO dispatcher.
    override fun editInvoice(request: EditInvoiceRequest): Flow<State<IdResponse>> {
        return flow {
            emit(State.Loading)
            emit(
                try {
                    businessApiService.editInvoice(businessId, financialYearId, request).run {
                        if (status.isSuccess())
                            // Only 200 counts as success; other 2xx codes such as 201 or 204
                            // become an unknown error without reading the body.
                            if (status == HttpStatusCode.OK)
                                State.Success(body<IdResponse>(), status)
                            else
                                State.Error(unknownError.toThrowable())
                        else {
                            try {
                                println("response: $this")
                                // Without a content type the error body cannot be read as
                                // ErrorResponse, so it is reported as unknown.
                                if (contentType() == null)
                                    State.Error(unknownError.toThrowable())
                                else
                                    State.Error(body<ErrorResponse>().toThrowable())
                            } catch (ex1: Throwable) {
                                // Rethrown so that cancelling the collector never turns into an
                                // Error state.
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    // Cancellation must propagate and stop the flow rather than being emitted as
                    // an Error state.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    // Transport failures map to a network error, and a body that cannot be
                    // converted to the expected type maps to invalid data.
                    when (ex2) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
    }
}
