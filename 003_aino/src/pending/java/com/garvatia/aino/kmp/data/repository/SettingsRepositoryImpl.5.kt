package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.PreferenceListResponse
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

class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SettingsRepository {

    // Emits a loading state, then the preference list or a mapped failure, on the IO dispatcher.
    override fun getPreferenceList(): Flow<State<PreferenceListResponse>> = flow {
        emit(State.Loading)
        val result = try {
            val response = businessApiService.getPreferenceList(businessId, financialYearId)
            if (response.status.isSuccess()) {
                // Only 200 is treated as success; any other 2xx status, such as 204, becomes an
                // unknown error without reading the body.
                if (response.status == HttpStatusCode.OK)
                    State.Success(response.body<PreferenceListResponse>(), response.status)
                else
                    State.Error(unknownError.toThrowable())
            } else {
                // This inner catch keeps a failed error-body decode as an unknown error, instead
                // of letting the outer catch map it to invalid data.
                try {
                    println("response: $response")
                    // With no content type there is no error body to decode.
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else
                        State.Error(response.body<ErrorResponse>().toThrowable())
                } catch (ex1: Throwable) {
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Cancellation is rethrown rather than mapped, so a cancelled collector stops the flow
            // instead of receiving an Error state.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Exactly one result follows Loading, whatever the outcome.
        emit(result)
    }.flowOn(DIO)
}
