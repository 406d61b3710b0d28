package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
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

@StabilityInferred(parameters = 0)
class ProductRepositoryImpl(
    internal val businessId: Long,
    internal val financialYearId: Long,
    internal val businessApiService: BusinessApiService,
) : ProductRepository {

    // Emits a loading state and then the result of the products request.
    override fun showProducts(request: ProductMultiIdRequest): Flow<State<Unit>> = flow {
        emit(State.Loading)
        val state: State<Unit> = try {
            val response = businessApiService.showProducts(businessId, financialYearId, request)
            if (response.status.isSuccess()) {
                // Only 200 counts as success. Other 2xx codes such as 204 become an unknown error.
                if (response.status == HttpStatusCode.OK)
                    State.Success(Unit, response.status)
                else
                    State.Error(unknownError.toThrowable())
            } else {
                // Failures while reading the error body are caught here, so they become an unknown
                // error rather than the network or invalid-data states below.
                try {
                    println("response: ${response}")
                    // With no content type the body is not decoded as ErrorResponse.
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else
                        State.Error(response.body<ErrorResponse>().toThrowable())
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so the collector's cancellation stops the flow
                    // instead of being emitted as an error.
                    if (ex is CancellationException)
                        throw ex

                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException)
                throw ex

            println("ex2: $ex")
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Collectors always get exactly two values: Loading, then one Success or Error.
        emit(state)
    }.flowOn(DIO)

}
