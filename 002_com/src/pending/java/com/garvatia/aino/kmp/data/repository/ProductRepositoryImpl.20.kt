package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductCustomerVendorItemResponse
import com.garvatia.aino.data.model.ProductCustomerVendorListRequest
import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductOperationDataResponse
import com.garvatia.aino.data.model.ProductTransactionItemResponse
import com.garvatia.aino.data.model.ProductTransactionListRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ProductCustomerVendorPagingSource
import com.garvatia.aino.data.paging.ProductTransactionPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.github.kormium.decimal.Decimal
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

class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ProductRepository {

    override fun getProductOperationData(request: ProductIdRequest): Flow<State<ProductOperationDataResponse>> = flow {
        // Collectors always get Loading first, then exactly one result state. The request and
        // parsing run on DIO through flowOn.
        emit(State.Loading)
        // The result state is computed first and emitted once, outside the error handling.
        val state: State<ProductOperationDataResponse> = try {
            val response = businessApiService.getProductOperationData(businessId, financialYearId, request)
            // Only 200 counts as success; any other 2xx code, such as 204, becomes an unknown
            // error.
            if (response.status.isSuccess()) when (response.status) {
                HttpStatusCode.OK -> {
                    val data = response.body<ProductOperationDataResponse>()
                    State.Success(data, response.status)
                }
                else -> State.Error(unknownError.toThrowable())
            } else {
                try {
                    println("response: $response")
                    // The body is read as ErrorResponse only when a content type is present. If
                    // that parse fails, the inner catch maps it to an unknown error.
                    if (response.contentType() != null) {
                        val data = response.body<ErrorResponse>()
                        State.Error(throwable = data.toThrowable())
                    } else {
                        State.Error(throwable = unknownError.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so the coroutine stops instead of being reported as
                    // an Error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(throwable = unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Rethrown so cancelling the collector is not turned into an Error state.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // IOException means a network failure. NoTransformationFoundException means the body
            // could not be converted to the expected type.
            if (ex is IOException) State.Error(throwable = ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
            else if (ex is NoTransformationFoundException) State.Error(throwable = ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
            else State.Error(throwable = unknownError.toThrowable())
        }
        // Emitting after the try keeps exceptions thrown by the collector out of the catch, which
        // Flow's exception transparency requires.
        emit(state)
    }.flowOn(DIO)

    override fun getProductTransactionList(
        request: ProductTransactionListRequest,
        onSummary: (Decimal, Decimal) -> Unit
    ): Flow<PagingData<ProductTransactionItemResponse>> {
        // The factory builds a new paging source on each invalidation, because a PagingSource
        // instance cannot be reused.
        return Pager(config = serverPagingConfig(), pagingSourceFactory = {
            ProductTransactionPagingSource(businessApiService, businessId, financialYearId, request, onSummary)
        }).flow
    }

    override fun getProductCustomerVendorList(
        request: ProductCustomerVendorListRequest,
        onSummary: (Decimal, Decimal, Decimal, Decimal) -> Unit
    ): Flow<PagingData<ProductCustomerVendorItemResponse>> {
        return Pager(config = serverPagingConfig(), pagingSourceFactory = {
            ProductCustomerVendorPagingSource(businessApiService, businessId, financialYearId, request, onSummary)
        }).flow
    }

}
