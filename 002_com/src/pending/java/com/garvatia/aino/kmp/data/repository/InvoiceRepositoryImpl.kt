package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ContactProductInvoiceItemResponse
import com.garvatia.aino.data.model.ContactProductInvoiceListRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.InvoiceDetailResponse
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceItemResponse
import com.garvatia.aino.data.model.InvoiceListRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ContactProductInvoicePagingSource
import com.garvatia.aino.data.paging.InvoicePagingSource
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
 * Invoice repository: paged invoice lists and the invoice detail flow,
 * backed by the business API service.
 */
class InvoiceRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : InvoiceRepository {

    /**
     * Pager needs a fresh PagingSource for each invalidation, so the factory builds a new one on
     * every call.
     */
    override fun getInvoiceData(invoiceListRequest: InvoiceListRequest): Flow<PagingData<InvoiceItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            InvoicePagingSource(
                businessApiService = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                invoiceListRequest = invoiceListRequest,
            )
        },
    ).flow

    override fun getContactProductInvoiceList(request: ContactProductInvoiceListRequest): Flow<PagingData<ContactProductInvoiceItemResponse>> = Pager(
        config = serverPagingConfig(),
        pagingSourceFactory = {
            ContactProductInvoicePagingSource(
                businessApiService = businessApiService,
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
            )
        },
    ).flow

    override fun getInvoiceDetail(request: InvoiceIdRequest): Flow<State<InvoiceDetailResponse>> = flow {
        // Collectors always see Loading first, then exactly one Success or Error.
        emit(State.Loading)
        val state: State<InvoiceDetailResponse> = try {
            val response = businessApiService.getInvoiceDetailData(
                businessId = businessId,
                financialYearId = financialYearId,
                invoiceIdRequest = request,
            )
            when {
                !response.status.isSuccess() -> {
                    try {
                        println("response: $response")
                        // With no content type, the error body cannot be decoded as ErrorResponse,
                        // so the generic unknown error is used.
                        if (response.contentType() == null)
                            State.Error(unknownError.toThrowable())
                        else
                            State.Error(response.body<ErrorResponse>().toThrowable())
                    } catch (ex1: Throwable) {
                        // Cancellation must propagate so the flow stops. Wrapping it in
                        // State.Error would hide the cancellation from the collector.
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }

                // Only a 200 OK response carries the invoice detail body
                response.status != HttpStatusCode.OK -> State.Error(unknownError.toThrowable())

                else -> State.Success(response.body<InvoiceDetailResponse>(), response.status)
            }
        } catch (ex2: Throwable) {
            // Rethrown for the same reason as above: a cancelled request must end the flow, not
            // emit an error state.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // Transport failures map to a network error. A body that cannot be converted to the
            // expected type maps to invalid data.
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitting outside the try keeps exceptions thrown by the collector from being caught and
        // turned into an error state.
        emit(state)
    }.flowOn(DIO)
}
