package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.PreferenceImageUpload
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

    override fun editBusinessLogo(image: PreferenceImageUpload?): Flow<State<String>> =
        flow {
            emit(State.Loading)

            val result: State<String> = try {
                val response = businessApiService.editBusinessLogo(businessId, financialYearId, image)

                when {
                    response.status.isSuccess() -> {
                        // Only 200 counts as success; any other 2xx, such as 204, becomes an
                        // unknown error. Success carries no body data.
                        if (response.status == HttpStatusCode.OK) {
                            State.Success(null, response.status)
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    }

                    else ->
                        try {
                            println("response: $response")
                            // Without a content type the body cannot be read as ErrorResponse, so
                            // an unknown error is reported.
                            if (response.contentType() == null) {
                                State.Error(unknownError.toThrowable())
                            } else {
                                val error = response.body<ErrorResponse>()
                                State.Error(error.toThrowable())
                            }
                        } catch (ex: Throwable) {
                            // Cancellation must propagate to the collector
                            if (ex is CancellationException) throw ex
                            println("ex1: $ex")
                            State.Error(unknownError.toThrowable())
                        }
                }
            } catch (ex: Throwable) {
                // Also receives the cancellation rethrown by the inner handler, so it keeps
                // propagating instead of becoming an error state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")

                // IOException maps to a network failure; an unconvertible body maps to invalid
                // received data.
                when (ex) {
                    is IOException -> {
                        val error = ErrorResponse(StatusResponse.NetworkConnectionFiled)
                        State.Error(error.toThrowable())
                    }

                    is NoTransformationFoundException -> {
                        val error =
                            ErrorResponse(StatusResponse.ReceivedDataNotValid)
                        State.Error(error.toThrowable())
                    }

                    else ->
                        State.Error(unknownError.toThrowable())
                }
            }

            // Always emits Loading, then exactly one result; only cancellation escapes as an
            // exception.
            emit(result)

        }.flowOn(DIO)

}
