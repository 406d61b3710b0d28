package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.ProductPriceListRequest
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

class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ProductRepository {
    // Emits a loading state, requests the product price list, and then emits a success or error state.
    override fun getProductPriceList(): Flow<State<ProductPriceListDataResponse>> = flow {
        emit(State.Loading)
        val state: State<ProductPriceListDataResponse> = try {
            val httpResponse = businessApiService.getProductPriceList(
                businessId,
                financialYearId,
                ProductPriceListRequest(1, 5000)
            )
            if (httpResponse.status.isSuccess()) {
                // Only 200 OK is decoded as the price list; any other 2xx status, such as 204,
                // becomes an unknown error.
                when (httpResponse.status) {
                    HttpStatusCode.OK -> {
                        val response = httpResponse.body<ProductPriceListDataResponse>()
                        State.Success(response, httpResponse.status)
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    println("response: $httpResponse")
                    // Without a content type there is no error body to decode.
                    if (httpResponse.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val response = httpResponse.body<ErrorResponse>()
                        State.Error(response.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Cancellation is rethrown so the collector stops instead of receiving an
                    // error state; every other failure while reading the error body becomes an
                    // unknown error.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Rethrown here as well so a cancelled collection ends the flow and is not reported as
            // a failed request.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // IOException means the connection failed; NoTransformationFoundException means the
            // body could not be converted to the expected type.
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // After Loading exactly one final state is emitted.
        emit(state)
    }.flowOn(DIO)
}
