package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductOtherItemResponse
import com.garvatia.aino.data.model.ProductOtherListRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ProductOtherPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.github.kormium.decimal.Decimal
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Every request is scoped to the businessId and financialYearId fixed at construction.
 */
class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ProductRepository {

    override fun getProductOtherList(
        request: ProductOtherListRequest,
        onSummary: (sumCreditValue: Decimal, balance: Decimal) -> Unit,
    ): Flow<PagingData<ProductOtherItemResponse>> {
        // Each invalidation builds a new paging source with the same request and onSummary.
        return Pager(
            config = serverPagingConfig(),
            initialKey = null,
            pagingSourceFactory = {
                ProductOtherPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                    onSummary = onSummary,
                )
            }
        ).flow
    }

    override fun getProductItem(productId: Long): Flow<State<ProductItemResponse>> = flow {
        emit(State.Loading)

        // The resulting state is emitted once, outside the error handling
        val state: State<ProductItemResponse> = try {
            val response = businessApiService.getProductItem(
                businessId = businessId,
                financialYearId = financialYearId,
                request = ProductIdRequest(productId)
            )

            if (response.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx, such as 204, has no product body and
                // becomes an unknown error.
                if (response.status == HttpStatusCode.OK) {
                    State.Success(response.body<ProductItemResponse>(), response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // A nested try keeps a failed error-body decode as an unknown error, instead of
                // letting the outer catch report it as invalid received data.
                try {
                    println("response: $response")
                    // Without a content type the body cannot be read as ErrorResponse.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Catching Throwable would also swallow coroutine cancellation, so it is
                    // rethrown before anything is mapped to an error.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }

        // Emitting inside the try would send exceptions thrown by the collector into the error
        // mapping.
        emit(state)
    }.flowOn(DIO)
}
