package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InvoiceProductItemResponse
import com.garvatia.aino.data.model.InvoiceProductListRequest
import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.InvoiceProductPagingSource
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

class InvoiceRepositoryImpl(
    private val businessId:Long,
    private val financialYearId:Long,
    private val businessApiService: BusinessApiService,
) : InvoiceRepository {
    /**
     * Emits Loading, then exactly one Success or Error, all produced on DIO.
     */
    override fun getInvoiceOperationPreferences(): Flow<State<PreferenceListResponse>> = flow {
        emit(State.Loading)

        // The result is built first and emitted once, so failures downstream of emit are not caught here
        val state: State<PreferenceListResponse> = try {
            val response = businessApiService.getInvoiceOperationPreferences(businessId, financialYearId)
            if (response.status.isSuccess()) {
                // Only 200 yields data; any other 2xx status, such as 204, is reported as an
                // unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        val data = response.body<PreferenceListResponse>()

                        State.Success(data, response.status)
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                println("response: $response")
                try {
                    // A response without a content type cannot be decoded as ErrorResponse, so a
                    // generic error is used.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (e: Throwable) {
                    // Cancellation is rethrown so that a cancelled collector stops the flow
                    // instead of receiving an error state.
                    if (e is CancellationException) throw e
                    println("ex1: $e")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            println("ex2: $e")
            // IOException means the connection failed, while NoTransformationFoundException means
            // the body could not be decoded into the expected type.
            when (e) {
                is IOException -> State.Error(
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                )

                is NoTransformationFoundException -> State.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )

                else -> {
                    State.Error(unknownError.toThrowable())
                }
            }
        }
        emit(state)
    }.flowOn(DIO)

    override fun getInvoiceProductList(request: InvoiceProductListRequest): Flow<PagingData<InvoiceProductItemResponse>> {
        // The factory builds a fresh paging source on each invalidation, because a PagingSource
        // cannot be reused.
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                InvoiceProductPagingSource(
                    service = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request
                )
            }
        ).flow
    }

}
