package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductBulkPriceUpdateRequest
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ProductRepository {

    // Emits Loading, then the outcome of the bulk price update as Success or Error.
    override fun updateProductPrices(request: ProductBulkPriceUpdateRequest): Flow<State<Unit>> =
        flow<State<Unit>> {
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.updateProductPrices(
                        businessId,
                        financialYearId,
                        request
                    )
                    if (response.status.isSuccess()) {
                        // Only 200 OK counts as success, so any other 2xx status, such as 204, is
                        // reported as an unknown error.
                        if (response.status == HttpStatusCode.OK) {
                            State.Success(Unit, response.status)
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        try {
                            println("response: ${response}")
                            // A response without a content type is not parsed as ErrorResponse and
                            // becomes an unknown error.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val data = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            }
                        } catch (ex1: Throwable) {
                            // Cancellation is rethrown so that cancelling the collector stops the
                            // flow instead of emitting an Error state.
                            if (ex1 is CancellationException) {
                                throw ex1
                            }
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) {
                        throw ex2
                    }
                    println("ex2: $ex2")
                    // Transport failures map to NetworkConnectionFiled, and a success body that
                    // cannot be converted maps to ReceivedDataNotValid.
                    when (ex2) {
                        is IOException -> {
                            State.Error(
                                ErrorResponse(
                                    StatusResponse.NetworkConnectionFiled
                                ).toThrowable()
                            )
                        }

                        is NoTransformationFoundException -> {
                            State.Error(
                                ErrorResponse(
                                    StatusResponse.ReceivedDataNotValid
                                ).toThrowable()
                            )
                        }

                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            )
        }.flowOn(DIO)

}
