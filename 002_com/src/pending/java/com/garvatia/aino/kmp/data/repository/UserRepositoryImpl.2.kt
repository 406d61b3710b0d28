package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.BusinessTypeDataResponse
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

class UserRepositoryImpl(private val userApiService: UserApiService) : UserRepository {

    // Emits loading, then the business type data from the API service or an error state.
    override fun getBusinessTypeData(): Flow<State<BusinessTypeDataResponse>> = flow {
        emit(State.Loading)
        val newState: State<BusinessTypeDataResponse> =
            try {
                val response = userApiService.getBusinessTypeData()
                if (response.status.isSuccess()) {
                    // Only a plain 200 carries the expected body.
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(response.body<BusinessTypeDataResponse>(), response.status)
                    } else {
                        // Any other 2xx, such as 204, is reported as the generic error.
                        State.Error(toThrowable(unknownError))
                    }
                } else {
                    // This inner catch turns a failed error-body read into the generic error, so
                    // it never reaches the outer mapping to ReceivedDataNotValid.
                    try {
                        println("response: $response")
                        // With no content type the body cannot be read as ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(toThrowable(unknownError))
                        } else {
                            State.Error(toThrowable(response.body<ErrorResponse>()))
                        }
                    } catch (ex: Throwable) {
                        // Coroutine cancellation is rethrown so a cancelled collector never
                        // receives an error state in place of stopping.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(toThrowable(unknownError))
                    }
                }
            } catch (ex: Throwable) {
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Transport failures map to NetworkConnectionFiled, and an unreadable success body
                // maps to ReceivedDataNotValid.
                when (ex) {
                    is IOException ->
                        State.Error(toThrowable(ErrorResponse(StatusResponse.NetworkConnectionFiled)))
                    is NoTransformationFoundException ->
                        State.Error(toThrowable(ErrorResponse(StatusResponse.ReceivedDataNotValid)))
                    else -> State.Error(toThrowable(unknownError))
                }
            }
        // Each collection emits exactly one result after Loading.
        emit(newState)
    }.flowOn(DIO)

    private companion object
}
