package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InvoiceProductListDataResponse
import com.garvatia.aino.data.model.InvoiceProductListRequest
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
    private val businessApiService: BusinessApiService,
) : InvoiceRepository {

    // Provides the invoice product list for an operation as a flow: it emits a loading
    // state, then either the fetched list or an error state, on the IO dispatcher.
    override fun getInvoiceProductListForOperation(request: InvoiceProductListRequest): Flow<State<InvoiceProductListDataResponse>> =
        flow {
            // Collectors always get Loading first, then exactly one terminal Success or Error
            // state.
            emit(State.Loading)
            val state: State<InvoiceProductListDataResponse> = try {
                val response =
                    businessApiService.getInvoiceProductListData(
                        businessId,
                        financialYearId,
                        request
                    )
                if (response.status.isSuccess()) {
                    // Only 200 is decoded; any other 2xx status, such as 204, becomes an unknown
                    // error.
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(response.body<InvoiceProductListDataResponse>(), response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    // Any failure while reading the error body ends here as an unknown error, so
                    // the outer network and invalid-data mapping never applies to it.
                    try {
                        println("response: $response")
                        // With no content type, there is no error body to decode.
                        if (response.contentType() == null) State.Error(unknownError.toThrowable())
                        else State.Error(response.body<ErrorResponse>().toThrowable())
                    } catch (ex: Throwable) {
                        // Cancellation is rethrown here too, because this catch would otherwise
                        // swallow it.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown, not turned into an Error state, so the coroutine can
                // actually stop.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Emitting outside the try keeps exceptions thrown by collectors from being caught and
            // turned into an Error state.
            emit(state)
        }.flowOn(DIO)
}
