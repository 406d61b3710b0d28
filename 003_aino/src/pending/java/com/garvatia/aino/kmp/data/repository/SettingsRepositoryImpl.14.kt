package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.DashboardLayoutResponse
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

/**
 * Every request is scoped to the given business and financial year.
 */
class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : SettingsRepository {

    // Emits a loading state, fetches the dashboard layout and emits a success or error state.
    override fun getDashboardLayout(): Flow<State<DashboardLayoutResponse>> = flow {
        emit(State.Loading)
        val state = try {
            val response = businessApiService.getDashboardLayout(businessId, financialYearId)
            if (response.status.isSuccess()) {
                if (response.status == HttpStatusCode.OK) {
                    val data = response.body<DashboardLayoutResponse>()
                    State.Success(data, response.status)
                } else {
                    // Any 2xx other than 200, such as 204, is reported as an unknown error and its
                    // body is never read.
                    State.Error(unknownError.toThrowable())
                }
            } else {
                try {
                    println("response: $response")
                    // Without a content type there is no error body to parse, so the generic error
                    // is used.
                    if (response.contentType() == null) State.Error(unknownError.toThrowable())
                    else State.Error(response.body<ErrorResponse>().toThrowable())
                } catch (ex1: Throwable) {
                    if (ex1 is CancellationException) throw ex1
                    println("ex1: $ex1")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex2: Throwable) {
            // Cancellation is rethrown so a cancelled collector stops the flow instead of
            // receiving an error state.
            if (ex2 is CancellationException) throw ex2
            println("ex2: $ex2")
            // IOException maps to a network failure, and NoTransformationFoundException to a body
            // that could not be converted.
            when (ex2) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(getDIO())
}
