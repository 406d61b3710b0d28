package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.OnboardingTourAction
import com.garvatia.aino.data.model.OnboardingTourResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.UpdateOnboardingTourRequest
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
    private val businessApiService: BusinessApiService,
) : SettingsRepository {

    // Calls the API and turns the outcome into a flow of states.
    override fun updateOnboardingTour(
        action: OnboardingTourAction,
    ): Flow<State<OnboardingTourResponse>> = flow {
        emit(State.Loading)

        val result = try {
            val response = businessApiService.updateOnboardingTour(
                businessId = businessId,
                financialYearId = financialYearId,
                request = UpdateOnboardingTourRequest(action = action),
            )
            when {
                response.status.isSuccess() -> {
                    // Only 200 carries a body to decode; any other 2xx, such as 204, is reported
                    // as an unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        val result = response.body<OnboardingTourResponse>()
                        State.Success(result, response.status)
                    } else State.Error(unknownError.toThrowable())
                }
                else -> {
                    try {
                        println("response: $response")
                        // Without a content type the body cannot be decoded as ErrorResponse, so
                        // an unknown error is used.
                        if (response.contentType() == null) State.Error(unknownError.toThrowable())
                        else {
                            val error = response.body<ErrorResponse>()
                            State.Error(error.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Rethrows cancellation for the same reason as the outer handler, since
                        // this inner catch would otherwise swallow it.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
        } catch (ex: Throwable) {
            // Cancellation must propagate so the collecting coroutine can stop; without this
            // rethrow it would be turned into an Error state and emitted.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // IOException means the request failed in transit; NoTransformationFoundException
            // means the body could not be decoded.
            when (ex) {
                is IOException -> ErrorResponse(StatusResponse.NetworkConnectionFiled)
                    .toThrowable()
                    .let { State.Error(it) }
                is NoTransformationFoundException -> ErrorResponse(StatusResponse.ReceivedDataNotValid)
                    .toThrowable()
                    .let { State.Error(it) }
                else -> State.Error(unknownError.toThrowable())
            }
        }

        // Always exactly one terminal state follows Loading.
        emit(result)
    }.flowOn(DIO)
}
