package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.CheckDiscountRequest
import com.garvatia.aino.data.model.DiscountResultResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.UserApiService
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

class UserRepositoryImpl(
    private val userApiService: UserApiService
) : UserRepository {
    private companion object

    // Emits a loading state and then the mapped result of the discount check request.
    override fun checkDiscount(
        businessId: Long,
        checkDiscountRequest: CheckDiscountRequest
    ): Flow<State<DiscountResultResponse>> = flow {
        emit(State.Loading)
        val state: State<DiscountResultResponse> = try {
            val response = userApiService.checkDiscount(businessId, checkDiscountRequest)
            if (response.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx status, such as 204, is reported as an
                // unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> State.Success(
                        data = response.body<DiscountResultResponse>(),
                        statusCode = response.status
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                // The inner catch maps any failure to read the error body to an unknown error, so
                // it never reaches the outer network or invalid-data mapping.
                try {
                    println("response: $response")
                    // Without a content type the body cannot be decoded as ErrorResponse.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val errorResponse = response.body<ErrorResponse>()
                        State.Error(errorResponse.toThrowable())
                    }
                } catch (ex: Throwable) {
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is rethrown so that stopping the collector ends the flow rather than
            // becoming an Error state.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // NoTransformationFoundException here comes from decoding the 200 body.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // The flow always emits Loading and then exactly one final state.
        emit(state)
    }.flowOn(DIO)

}
