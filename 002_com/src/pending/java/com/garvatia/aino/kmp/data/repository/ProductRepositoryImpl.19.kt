package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductOperationRequest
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
 * Repository for products. getProductDetail emits a loading state and then the
 * fetched result, mapping HTTP and network failures to error states.
 */
class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ProductRepository {

    override fun getProductDetail(request: ProductIdRequest): Flow<State<ProductOperationRequest>> =
        flow {
            emit(State.Loading)
            val state = try {
                val response =
                    businessApiService.getProductDetail(businessId, financialYearId, request)
                if (response.status.isSuccess()) {
                    // Only 200 parses a body. Other 2xx codes such as 204 become an unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            val data = response.body<ProductOperationRequest>()
                            State.Success(data, response.status)
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } else {
                    println("response: $response")
                    // Without a content type there is no error body to parse.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // A malformed error body is caught here and becomes an unknown error, not
                        // the outer ReceivedDataNotValid.
                        try {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        } catch (ex1: Throwable) {
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Rethrow cancellation so a cancelled collector stops the flow instead of
                // receiving an error state.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                when (ex2) {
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
            }
            // Emitting outside the try keeps exceptions thrown by the collector from being caught
            // and turned into states.
            emit(state)
        }.flowOn(DIO)

}
