package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.HomeDashboardRequest
import com.garvatia.aino.data.model.HomeDashboardResponse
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
     * Loads the home dashboard data from the business API and turns the outcome into a flow of states.
     */
    override fun getHomeDashboardData(request: HomeDashboardRequest): Flow<State<HomeDashboardResponse>> = flow {
        emit(State.Loading)
        val state = try {
            val response = businessApiService.getHomeDashboardData(businessId, financialYearId, request)


            if (response.status.isSuccess()) {
                // Only 200 is decoded; any other 2xx code, such as 204, becomes an unknown error.
                if (response.status == HttpStatusCode.OK) {

                    val data = response.body<HomeDashboardResponse>()
                    State.Success(data = data, statusCode = response.status)

                } else {
                    State.Error(
                        error = unknownError.toThrowable()
                    )
                }
            } else {
                println("response: $response")

                // A failure while reading the error body stays here as an unknown error, so it
                // never reaches the outer handler.
                try {
                    // Without a content type the body cannot be decoded into ErrorResponse.
                    if (response.contentType() == null) {
                        State.Error(
                            error = unknownError.toThrowable()
                        )
                    } else {
                        val error = response.body<ErrorResponse>()
                        State.Error(
                            error = error.toThrowable()
                        )
                    }

                } catch (ex: Throwable) {
                    // Rethrown so coroutine cancellation still propagates instead of being turned
                    // into an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(
                        error = unknownError.toThrowable()
                    )
                }

            }

        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Transport failures report a network connection error.
            if (ex is IOException) {
                State.Error(
                    error = ErrorResponse(status = StatusResponse.NetworkConnectionFiled).toThrowable()
                )
            } else if (ex is NoTransformationFoundException) {
                // A body that cannot be converted to the expected type reports invalid received
                // data.
                State.Error(
                    error = ErrorResponse(status = StatusResponse.ReceivedDataNotValid).toThrowable()
                )
            } else {
                State.Error(
                    error = unknownError.toThrowable()
                )
            }
        }
        // Every collection emits Loading and then exactly one final state.
        emit(state)
    }.flowOn(DIO)
}
