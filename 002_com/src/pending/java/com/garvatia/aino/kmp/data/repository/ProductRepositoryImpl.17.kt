package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductMultiIdRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.getDIO
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.Unit

class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ProductRepository {
    override fun hideProducts(request: ProductMultiIdRequest): Flow<State<Unit>> {
        return flow {
            // The flow emits Loading first, then exactly one final state.
            emit(State.Loading)
            val state = try {
                val response = businessApiService.hideProducts(
                    businessId,
                    financialYearId,
                    request
                )

                when {
                    response.status.isSuccess() -> {
                        // Only 200 OK counts as success; any other 2xx code, such as 204, becomes
                        // an unknown error.
                        when (response.status) {
                            HttpStatusCode.OK -> State.Success(Unit, response.status)
                            else -> State.Error(unknownError.toThrowable())
                        }
                    }

                    else -> {
                        // Any failure while reading the error body is caught here, so it always
                        // ends as an unknown error and never reaches the outer IO or decoding
                        // cases.
                        try {
                            println("response: $response")
                            // The error body is decoded only when the response declares a content
                            // type.
                            if (response.contentType() != null) {
                                val data = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            } else {
                                State.Error(unknownError.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown so the coroutine stops instead of emitting an error
                // state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Network IO failures and undecodable bodies each get their own status.
                when (ex) {
                    is IOException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                        )
                    }

                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )
                    }

                    else -> State.Error(unknownError.toThrowable())
                }
            }

            emit(state)
        }.flowOn(getDIO())
    }

}
