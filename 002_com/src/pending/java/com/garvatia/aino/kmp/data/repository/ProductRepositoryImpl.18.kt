package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.data.model.ProductOperationPayload
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.HttpStatusCode
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

// The product add and edit flows: each emits a loading state, calls the API and maps
// the response or any failure into a state for the caller.
class ProductRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ProductRepository {

    /**
     * flowOn(DIO) runs the request and both emissions on DIO, leaving the collector's own context
     * unchanged.
     */
    override fun addProduct(payload: ProductOperationPayload): Flow<State<IdResponse>> = flow<State<IdResponse>> {
        // Collectors see Loading first, then exactly one Success or Error, because every path in
        // the try yields a state or rethrows cancellation.
        emit(State.Loading)
        emit(
            try {
                val response = businessApiService.addProduct(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    productRequest = payload.request,
                    imageFiles = payload.imageFiles
                )

                if (response.status.isSuccess()) {
                    // Only 200 counts as success; any other 2xx status, such as 201 or 204, is
                    // reported as an unknown error without reading the body.
                    if (response.status == HttpStatusCode.OK) {
                        val result = response.body<IdResponse>()
                        State.Success(result, response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    // A failed response with no Content-Type is given no body to parse as
                    // ErrorResponse, so it goes straight to the generic error.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        // An error body that cannot be read as ErrorResponse falls back to the
                        // unknown error here rather than reaching the outer catch.
                        try {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        } catch (ex1: Throwable) {
                            // cancellation must reach the flow unchanged
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Without this rethrow, the catch of Throwable would turn a cancelled collection
                // into an Error emission instead of stopping the flow.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // IOException maps to a connection error; NoTransformationFoundException, for
                // example a 200 body not readable as IdResponse, maps to invalid received data.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(DIO)

    /**
     * Same status and failure mapping as addProduct, applied to the edit call.
     */
    override fun editProduct(payload: ProductOperationPayload): Flow<State<IdResponse>> {
        return flow<State<IdResponse>> {
            emit(State.Loading)
            emit(
                try {
                    val response = businessApiService.editProduct(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        productRequest = payload.request,
                        imageFiles = payload.imageFiles
                    )

                    if (response.status.isSuccess()) {
                        if (response.status == HttpStatusCode.OK) {
                            val result = response.body<IdResponse>()
                            State.Success(result, response.status)
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } else {
                        println("response: $response")
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            try {
                                State.Error(response.body<ErrorResponse>().toThrowable())
                            } catch (ex1: Throwable) {
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    when (ex2) {
                        is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                        is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                        else -> State.Error(unknownError.toThrowable())
                    }
                }
            )
        }.flowOn(DIO)
    }
}
