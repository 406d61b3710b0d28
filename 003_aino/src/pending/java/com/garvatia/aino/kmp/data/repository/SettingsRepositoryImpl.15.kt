package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.DashboardLayout
import com.garvatia.aino.data.model.DashboardLayoutResponse
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

// Saves the dashboard layout: emits a loading state, calls the business API,
// and maps the response or any failure to a State.
class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    // API Services
    private val businessApiService: BusinessApiService,
) : SettingsRepository {

    /**
     * Emits Loading, then exactly one result, all on the DIO context.
     */
    override fun saveDashboardLayout(layout: DashboardLayout): Flow<State<DashboardLayoutResponse>> = flow {
        emit(State.Loading)
        val result: State<DashboardLayoutResponse> = try {
            val response: HttpResponse = businessApiService.saveDashboardLayout(businessId, financialYearId, layout)
            if (response.status.isSuccess()) {
                // Only 200 OK decodes a body. Any other 2xx status, such as 204, becomes an
                // unknown error.
                if (response.status == HttpStatusCode.OK) {
                    val bodyData = response.body<DashboardLayoutResponse>()
                    State.Success(bodyData, response.status)
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                // If the error body fails to decode, the result is an unknown error, not the
                // network or invalid-data mapping below.
                try {
                    println("response: $response")
                    // Without a content type there is no error body to decode.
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
            // Cancellation is rethrown so the coroutine stops; otherwise it would be turned into
            // an error state and emitted.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // A 200 body that cannot be decoded arrives here as NoTransformationFoundException.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(result)
    }.flowOn(DIO)
}
