package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.DashboardWidgetRequest
import com.garvatia.aino.data.model.DashboardWidgetResponse
import com.garvatia.aino.data.model.ErrorResponse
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

@StabilityInferred(parameters = 0)
class SettingsRepositoryImpl constructor(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
) : SettingsRepository {

    // Emits a loading state, requests the dashboard widget from the server
    // and maps the outcome to a state.
    override fun getDashboardWidget(request: DashboardWidgetRequest): Flow<State<DashboardWidgetResponse>> =
        flow {
            // Collectors always see Loading first; the request and parsing run on DIO via flowOn.
            emit(State.Loading)
            val res = try {
                val response = businessApiService.getDashboardWidget(
                    businessId,
                    financialYearId,
                    request,
                )
                if (response.status.isSuccess()) {
                    // Only a 200 has its body read; other 2xx codes, such as 204, become an
                    // unknown error.
                    if (response.status == HttpStatusCode.OK)
                        State.Success(response.body<DashboardWidgetResponse>(), response.status)
                    else State.Error(unknownError.toThrowable())
                } else {
                    try {
                        println("response: $response")
                        // The error body is parsed only when a content type is present; a parse
                        // failure drops to the inner catch as an unknown error.
                        if (response.contentType() != null) {
                            State.Error(
                                response.body<ErrorResponse>().toThrowable()
                            )
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Same cancellation rule as the outer catch.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown so the collecting coroutine stops instead of receiving
                // an Error; other failures, including a 200 body that fails to parse, are mapped
                // below.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> State.Error(
                        ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            .toThrowable()
                    )

                    is NoTransformationFoundException -> State.Error(
                        ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            .toThrowable()
                    )

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Exactly one result follows Loading, then the flow completes.
            emit(res)
        }.flowOn(DIO)
}
