package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.DashboardOptionsResponse
import com.garvatia.aino.data.model.DashboardWidgetRequest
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
class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) :  SettingsRepository{

    // Emits a loading state, requests the options for the current business and financial year,
    // and maps the outcome, including any failure, to a state emitted on the IO dispatcher.
    override fun getDashboardOptions(request : DashboardWidgetRequest): Flow<State<DashboardOptionsResponse>> =
        flow {
            emit(State.Loading)
            val state = try {
                val response = businessApiService.getDashboardOptions(
                    businessId =businessId,
                    financialYearId = financialYearId,                   request = request,
                )
                when {
                    response.status.isSuccess() ->
                        if (response.status == HttpStatusCode.OK)
                            State.Success(response.body<DashboardOptionsResponse>(), response.status)
                        else
                            State.Error(unknownError.toThrowable())

                    else -> {
                        try {
                            println("response: $response")
                            when {
                                // A response without a content type has no error body to read.
                                response.contentType() == null->State.Error(unknownError.toThrowable())
                                else -> {
                                    // If the error body cannot be parsed, the inner catch turns it
                                    // into an unknown error rather than the invalid-data mapping
                                    // below.
                                    val error: ErrorResponse = response.body()
                                    State.Error(error.toThrowable())
                                }
                            }
                        } catch (ex1: Throwable) {
                            // Rethrowing cancellation keeps the coroutine cancellable; otherwise a
                            // cancelled collector would get an unknown-error state instead of
                            // stopping.
                            if (ex1 is CancellationException) throw ex1
                            println("ex1: $ex1")
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            } catch (ex2: Throwable) {
                // Cancellation must propagate here too, and this check has to come before the type
                // mapping below.
                if (ex2 is CancellationException) throw ex2
                println("ex2: $ex2")
                // This reaches failures from the request itself and from parsing a 200 body.
                when (ex2) {
                    is IOException ->
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                    is NoTransformationFoundException ->
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Each collection emits Loading first and then exactly one final state.
            emit(state)
        }.flowOn(DIO)

}
