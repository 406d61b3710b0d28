package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.ProductPriceListRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.getDIO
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

class ContactRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ContactRepository {

    /**
     * Emits a loading state, then a success or error state built from the product price
     * list request, and runs on the IO context.
     */
    override fun getProductPriceList(): Flow<State<ProductPriceListDataResponse>> =
        flow {
            emit(State.Loading)
            emit(
                try {
                    // Only one request is made, for page 1 with up to 5000 items, so anything
                    // beyond that limit is not returned.
                    val response = businessApiService.getProductPriceList(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        productPriceListRequest = ProductPriceListRequest(
                            pageNumber = 1,
                            limit = 5000
                        )
                    )
                    if (response.status.isSuccess()) {
                        // Only 200 OK counts as success; any other 2xx status, such as 204,
                        // becomes an unknown error.
                        when (response.status) {
                            HttpStatusCode.OK -> {
                                State.Success(
                                    data = response.body() as ProductPriceListDataResponse,
                                    httpStatus = response.status
                                )
                            }

                            else -> {
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    } else {
                        // A failure while reading the error body gives an unknown error here,
                        // rather than the network or invalid-data mapping in the outer handler.
                        try {
                            println("response: $response")
                            // Without a content type the body cannot be read as ErrorResponse, so
                            // a generic error is used instead.
                            if (response.contentType() == null)
                                State.Error(unknownError.toThrowable())
                            else {
                                val error = response.body() as ErrorResponse
                                State.Error(error.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex2: Throwable) {
                    // Cancellation is rethrown so that cancelling the collector stops the flow
                    // instead of being emitted as an error state.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    // A transport failure maps to a network error, and a body that cannot be
                    // converted maps to invalid data.
                    when (ex2) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(getDIO())
}
