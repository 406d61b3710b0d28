package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductListPrintRequest
import com.garvatia.aino.data.model.ProductListRequest
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ProductPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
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
 * Every request is scoped to the businessId and financialYearId supplied at construction.
 */
class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ProductRepository {

    override fun getProductData(productListRequest: ProductListRequest): Flow<PagingData<ProductItemResponse>> =
        Pager(
            config = serverPagingConfig(),
            initialKey = null,
            pagingSourceFactory = {
                ProductPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    productListRequest = productListRequest
                )
            }
        ).flow

    override fun findProductByBarcode(
        barcode: String,
        productType: ProductType?
    ): Flow<State<ProductItemResponse>> {
        // Emits Loading, then exactly one Success or Error, and runs the request on DIO without
        // changing the collector's context.
        return flow {
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.findProductByBarcode(
                        businessId,
                        financialYearId,
                        barcode,
                        productType
                    )
                    if (response.status.isSuccess()) {
                        State.Success(response.body<ProductItemResponse>())
                    } else if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so the collecting coroutine stops instead of
                    // receiving an error state.
                    if (ex is CancellationException) {
                        throw ex
                    } else {
                        // An IOException means the request failed to complete, and
                        // NoTransformationFoundException means the body could not be converted to
                        // the requested type.
                        when (ex) {
                            is IOException ->
                                State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                            is NoTransformationFoundException ->
                                State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                            else -> State.Error(unknownError.toThrowable())
                        }
                    }
                }
            )
        }.flowOn(DIO)
    }

    override fun productListPrint(productListPrintRequest: ProductListPrintRequest): Flow<State<FileResult>> {
        // Emits Loading, then exactly one Success or Error, and runs the request on DIO.
        return flow {
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.getProductPrintData(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        productListPrintRequest = productListPrintRequest
                    )
                    if (response.status.isSuccess()) {
                        // isSuccess() accepts any 2xx status, but only 200 is saved as a file, so
                        // a 204 or another 2xx status becomes a generic error.
                        when (response.status) {
                            HttpStatusCode.OK -> response.saveFile(
                                "product",
                                "pdf",
                                "documents"
                            )

                            else -> {
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    } else {
                        // Failed request: read the server's error body when one is present
                        try {
                            println("response: $response")
                            // A response without a content type carries no error body to parse, so
                            // a generic error is used.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val errorResponse = response.body<ErrorResponse>()
                                State.Error(errorResponse.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) {
                                throw ex
                            } else {
                                println("ex1: $ex")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so the collecting coroutine stops instead of
                    // receiving an error state.
                    if (ex is CancellationException) {
                        throw ex
                    } else {
                        println("ex2: $ex")
                        when (ex) {
                            is IOException ->
                                State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                            is NoTransformationFoundException ->
                                State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                            else -> State.Error(unknownError.toThrowable())
                        }
                    }
                }
            )
        }.flowOn(DIO)
    }
}
