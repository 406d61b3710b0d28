package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProductIdRequest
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
    private val businessApiService: BusinessApiService,
) : ProductRepository {

    // Emits loading, calls the API and emits the result mapped to a State.
    override fun unpinProduct(request: ProductIdRequest): Flow<State<Unit>> = flow {
        emit(State.Loading)
        val state: State<Unit> = try {
            val response = businessApiService.unpinProduct(
                businessId = businessId,
                financialYearId = financialYearId,
                request = request,
            )
            if (response.status.isSuccess()) {
                when (response.status) {
                    // Only 200 OK counts as success; any other 2xx status, such as 204, becomes an
                    // unknown error.
                    HttpStatusCode.OK -> {
                        State.Success(Unit, response.status)
                    }

                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            } else {
                try {
                    println("response: $response")
                    // Without a content type the body is not read as an ErrorResponse.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrow cancellation so the collecting coroutine stops instead of the
                    // cancellation being reported as an error state.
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
                    State.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()
                    )
                }

                is NoTransformationFoundException -> {
                    State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()
                    )
                }

                else -> {
                    State.Error(unknownError.toThrowable())
                }
            }
        }
        // Collectors always receive exactly two values, Loading and then this one result, both
        // produced on DIO.
        emit(state)
    }.flowOn(DIO)
}
