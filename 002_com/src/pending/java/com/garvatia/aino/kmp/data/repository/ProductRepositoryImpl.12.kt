package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductMultiIdRequest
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
    private val businessApiService: BusinessApiService
) : ProductRepository {

    override fun deleteProduct(
        productMultiIdRequest: ProductMultiIdRequest
    ): Flow<State<String>> {
        // The request and the body decoding run on DIO because of flowOn below.
        return flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.deleteProduct(
                    businessId,
                    financialYearId,
                    productMultiIdRequest
                )
                if (response.status.isSuccess()) {
                    // Only 200 counts as success; any other 2xx status is reported as an unknown
                    // error.
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(null, response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    try {
                        println("response: $response")
                        // An error body is decoded only when the response declares a content type;
                        // otherwise, or if decoding throws, the result is an unknown error.
                        if (response.contentType() != null) {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex1: Throwable) {
                        // Cancellation must propagate instead of being reported as an error
                        if (ex1 is CancellationException) throw ex1
                        println("ex1: $ex1")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex2: Throwable) {
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // An I/O failure means the network connection failed, and a body that cannot be
                // converted means the received data was invalid. Anything else is an unknown
                // error.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(
                            StatusResponse.ReceivedDataNotValid
                        ).toThrowable()
                    )
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // The collector always gets Loading first and then exactly one Success or Error,
            // unless the flow is cancelled.
            emit(state)

        }.flowOn(DIO)
    }

}
