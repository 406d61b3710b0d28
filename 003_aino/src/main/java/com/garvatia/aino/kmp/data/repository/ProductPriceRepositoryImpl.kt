/*
 * Wraps the product-price calls of BusinessApiService for one business and financial year, fixed
 * when the repository is built. Listing goes through a Paging 3 Pager. Add, edit and delete each
 * return a cold flow that emits Loading and then exactly one Success or Error state. All three
 * mutation methods use the same response mapping: only HTTP 200 counts as success, error bodies
 * are decoded into ErrorResponse, and exceptions are turned into Error states. Cancellation is
 * always rethrown.
 */
package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.ProductPriceIdRequest
import com.garvatia.aino.data.model.ProductPriceListItemResponse
import com.garvatia.aino.data.model.ProductPriceListRequest
import com.garvatia.aino.data.model.ProductPriceOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.ProductPricePagingSource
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
 * The businessId and financialYearId given here are passed to every API call and paging source, so
 * one instance serves only that business and year.
 */
class ProductPriceRepositoryImpl(
            private val businessId: Long,
            private val financialYearId: Long,
            private val businessApiService: BusinessApiService
) : ProductPriceRepository {

            /**
             * Collecting this flow starts loading pages. Paging adapters usually collect it once
             * and cache it in the caller's scope.
             */
            override fun getProductPriceData(
                        productPriceListRequest: ProductPriceListRequest
            ): Flow<PagingData<ProductPriceListItemResponse>> {
                        return Pager(
                                    config       = serverPagingConfig(),
                                    pagingSourceFactory = { ProductPricePagingSource(businessApiService,businessId,financialYearId, productPriceListRequest) }
                        ).flow
            }

            override fun addProductPrice(
                        request: ProductPriceOperationRequest
            ): Flow<State<IdResponse>> {
                        // This is a cold flow, so every collection sends a new add request.
                        // Collecting it twice creates the product price twice.
                        return flow {
                                    emit(State.Loading)
                                    // The whole try expression produces a single State that is
                                    // emitted as the second and last value. Whichever branch is
                                    // taken, the collector sees exactly two emissions.
                                    emit(try {
                                                val response = businessApiService.addProductPrice(businessId,financialYearId,request)
                                                // Any 2xx status other than 200 becomes an unknown
                                                // error. For example, a 201 or 204 reply is reported
                                                // as a failure even though the server accepted it.
                                                if (response.status.isSuccess()) {
                                                            if (response.status == HttpStatusCode.OK) {
                                                                        // Decoding the body can throw, for example
                                                                        // NoTransformationFoundException when no converter
                                                                        // matches the content type. That exception skips the
                                                                        // inner catch below and is mapped by the outer
                                                                        // catch.
                                                                        State.Success(response.body<IdResponse>(), response.status)
                                                            } else {
                                                                        State.Error(unknownError.toThrowable())
                                                            }
                                                } else {
                                                            // This nested try covers only decoding of the error
                                                            // body. A malformed or unexpected error payload
                                                            // therefore becomes an unknown error instead of a
                                                            // data-validity error.
                                                            try {
                                                                        println("response: $response")
                                                                        // When the response has no Content-Type header,
                                                                        // there is no attempt to decode a body and the
                                                                        // result is an unknown error.
                                                                        if(response.contentType()==null){
                                                                                    State.Error(unknownError.toThrowable())
                                                                        }else{
                                                                                    // The server's own error payload is turned into the
                                                                                    // throwable carried by State.Error, so its details
                                                                                    // reach the caller.
                                                                                    val errorData = response.body<ErrorResponse>()
                                                                                    State.Error(errorData.toThrowable())
                                                                        }
                                                            } catch (ex: Throwable) {
                                                                        // Cancellation must propagate to the collector
                                                                        if (ex is CancellationException) throw ex
                                                                        println("ex1: $ex")
                                                                        State.Error(unknownError.toThrowable())
                                                            }
                                                }
                                    } catch (ex: Throwable) {
                                                // Cancellation is rethrown before any mapping so it
                                                // is never reported as an unknown error. It must be
                                                // checked first because the catch takes every
                                                // Throwable.
                                                if (ex is CancellationException) throw ex
                                                println("ex2: $ex")
                                                // The checks run in order. Transport failures such
                                                // as timeouts or dropped connections are
                                                // IOExceptions and map to the network-connection
                                                // status. Content negotiation failures map to the
                                                // invalid-data status. Everything else becomes the
                                                // generic unknown error.
                                                when (ex) {
                                                            is IOException -> {
                                                                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                                                            }

                                                            is NoTransformationFoundException -> {
                                                                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                                                            }

                                                            else -> {
                                                                        State.Error(unknownError.toThrowable())
                                                            }
                                                }
                                    })
                        }.flowOn(DIO)
            }

            override fun editProductPrice(
                        request: ProductPriceOperationRequest
            ): Flow<State<IdResponse>> {
                        // This has the same structure and error mapping as addProductPrice. Only
                        // the call made and the success payload differ.
                        return flow {
                                    emit(State.Loading)
                                    emit(try {
                                                val response = businessApiService.editProductPrice(businessId,financialYearId,request)
                                                if (response.status.isSuccess()) {
                                                            if (response.status == HttpStatusCode.OK) {
                                                                        // A successful edit does not read the response body.
                                                                        // The returned id is the one from the request, and a
                                                                        // null productPriceId becomes 0. For example,
                                                                        // editing price 42 yields IdResponse(42), but a
                                                                        // request without an id reports success with
                                                                        // IdResponse(0).
                                                                        State.Success(IdResponse(request.productPriceId?:0),
                                                                                    response.status
                                                                        )
                                                            } else {
                                                                        State.Error(unknownError.toThrowable())
                                                            }
                                                } else {
                                                            // As with adding, a failure while decoding the error
                                                            // body falls back to an unknown error. The exception
                                                            // is not passed to the outer catch.
                                                            try {
                                                                        println("response: $response")
                                                                        if(response.contentType()==null){
                                                                                    State.Error(unknownError.toThrowable())
                                                                        }else{
                                                                                    val errorData = response.body<ErrorResponse>()
                                                                                    State.Error(errorData.toThrowable())
                                                                        }
                                                            } catch (ex: Throwable) {
                                                                        if (ex is CancellationException) throw ex
                                                                        println("ex1: $ex")
                                                                        State.Error(unknownError.toThrowable())
                                                            }
                                                }
                                    } catch (ex: Throwable) {
                                                if (ex is CancellationException) throw ex
                                                println("ex2: $ex")
                                                when (ex) {
                                                            is IOException -> {
                                                                        // A network failure during editing is reported the
                                                                        // same way as during adding, so callers can handle
                                                                        // both flows with one error handler.
                                                                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                                                            }

                                                            is NoTransformationFoundException -> {
                                                                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                                                            }

                                                            else -> {
                                                                        State.Error(unknownError.toThrowable())
                                                            }
                                                }
                                    })
                        }.flowOn(DIO)
            }

            override fun deleteProductPrice(
                        request: ProductPriceIdRequest
            ): Flow<State<String>> {
                        // This follows the same Loading-then-result pattern as add and edit. Each
                        // collection sends a new delete request.
                        return flow {
                                    emit(State.Loading)
                                    emit(try {
                                                // The request object identifies the price to remove.
                                                // businessId and financialYearId come from the
                                                // constructor, as for the other calls.
                                                val response = businessApiService.deleteProductPrice(businessId,financialYearId,request)
                                                if (response.status.isSuccess()) {
                                                            if (response.status == HttpStatusCode.OK) {
                                                                        // Success here carries no data from the server,
                                                                        // because the body is never read. The caller should
                                                                        // rely on the Success state itself and its status,
                                                                        // not on the string payload.
                                                                        State.Success(
                                                                                    "",
                                                                                    response.status
                                                                        )
                                                            } else {
                                                                        // Deleting treats non-200 success codes as errors
                                                                        // too, so a 204 No Content reply would surface as an
                                                                        // unknown error.
                                                                        State.Error(unknownError.toThrowable())
                                                            }
                                                } else {
                                                            try {
                                                                        println("response: $response")
                                                                        // Error bodies without a declared content type are
                                                                        // not decoded, which matches the add and edit paths.
                                                                        if(response.contentType()==null){
                                                                                    State.Error(unknownError.toThrowable())
                                                                        }else{
                                                                                    val errorData = response.body<ErrorResponse>()
                                                                                    State.Error(errorData.toThrowable())
                                                                        }
                                                            } catch (ex: Throwable) {
                                                                        if (ex is CancellationException) throw ex
                                                                        println("ex1: $ex")
                                                                        State.Error(unknownError.toThrowable())
                                                            }
                                                }
                                    } catch (ex: Throwable) {
                                                // Cancellation is rethrown here as well, so
                                                // cancelling the collector stops the delete flow
                                                // without emitting an Error state.
                                                if (ex is CancellationException) throw ex
                                                println("ex2: $ex")
                                                // This uses the same exception-to-status mapping as
                                                // the other two operations. Changing one copy means
                                                // changing all three to keep the operations
                                                // consistent.
                                                when (ex) {
                                                            is IOException -> {
                                                                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                                                            }

                                                            is NoTransformationFoundException -> {
                                                                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                                                            }

                                                            else -> {
                                                                        State.Error(unknownError.toThrowable())
                                                            }
                                                }
                                    })
                        }.flowOn(DIO)
            }

}
