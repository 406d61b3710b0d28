package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.OnboardingTourResponse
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

    /**
     * Emits a loading state, requests the onboarding tour from the business API,
     * maps the response or failure to a single State, and runs on the DIO context.
     */
    override fun getOnboardingTourData(): Flow<State<OnboardingTourResponse>> = flow {
        emit(State.Loading)

        val output: State<OnboardingTourResponse> = try {
            val response = businessApiService.getOnboardingTourData(
                businessId,
                financialYearId
            )

            if (response.status.isSuccess()) {
                // Only 200 counts as success; any other 2xx status, such as 204, becomes an
                // unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> {
                        val data = response.body<OnboardingTourResponse>()
                        State.Success(data = data, status = response.status)
                    }

                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                println("response: $response")
                // A failure while reading the error body is caught here and reported as an unknown
                // error, so the outer handler never maps it to invalid data.
                try {
                    // With no content type there is nothing to parse as an ErrorResponse.
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else {
                        val data = response.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex1: Throwable) {
                    // Rethrowing cancellation lets the coroutine stop instead of being turned into
                    // an error state.
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // IOException means a network failure; NoTransformationFoundException means the body
            // could not be decoded.
            when (ex2) {
                is IOException ->
                    State.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()
                    )

                is NoTransformationFoundException ->
                    State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()
                    )

                else -> State.Error(unknownError.toThrowable())
            }
        }

        // After Loading, exactly one final state is always emitted.
        emit(output)
    }.flowOn(DIO)
}
