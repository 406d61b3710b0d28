package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred

import com.garvatia.aino.data.model.BusinessInformationResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.getDIO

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

@StabilityInferred(parameters = 0)
class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SettingsRepository {

    // Emits a loading state, then the business information of the current business and
    // financial year, or an error state mapped from the response or the failure.
    override fun getBusinessInformation(): Flow<State<BusinessInformationResponse>> = flow {
        // Loading always comes first, and at most one result state follows it.
        emit(State.Loading)
        emit(
            try {
                val response = businessApiService.getBusinessInformation(businessId, financialYearId)
                if (response.status.isSuccess()) {
                    // Only 200 is parsed as business information; any other 2xx status, such as
                    // 204 with no body, becomes an unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        State.Success(response.body<BusinessInformationResponse>(), response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: ${response}")

                    // Without a content type the body is not read as an ErrorResponse, so the
                    // generic error is used.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        try {
                            val coreErrorResponse = response.body<ErrorResponse>()
                            State.Error(coreErrorResponse.toThrowable())
                        } catch (ex1: Throwable) {
                            // Cancellation is rethrown rather than mapped, so cancelling the
                            // collector ends the flow instead of emitting an error state.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Rethrown for the same reason as the inner handler, since cancellation can also
                // arrive during the request itself.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // Transport failures map to a network error, bodies that can't be converted map to
                // invalid data, and anything else is unknown.
                when (ex2) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(getDIO())
}
