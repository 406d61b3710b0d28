package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

class SalaryRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : SalaryRepository {

    // Posts the salary settings to the business API and emits a loading state
    // followed by a success or error state, running on the IO dispatcher.
    override fun saveSalarySettings(settings : SalarySettingsResponse): Flow<State<SalarySettingsResponse>> {
        return flow {
            emit(State.Loading)
            val state: State<SalarySettingsResponse> = try {
                val response = businessApiService.saveSalarySettings(businessId, financialYearId ,settings)
                if (response.status.isSuccess()) {
                    // A body that fails to parse here is caught by the outer catch, not reported
                    // as success.
                    State.Success(response.body<SalarySettingsResponse>(), response.status)
                }else{
                    try {
                        println("response: ${response}")
                        // Without a content type the body can't be read as ErrorResponse, so a
                        // generic error is used.
                        if (response.contentType() == null) State.Error(unknownError.toThrowable())
                        else State.Error(response.body<ErrorResponse>().toThrowable())
                    } catch (ex: Throwable) {
                        // Rethrown for the same reason as the outer catch: cancellation must not
                        // become an error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Rethrown so coroutine cancellation still propagates; catching Throwable would
                // otherwise turn it into an error state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Thrown when the body can't be turned into the requested type.
                when (ex) {
                    is IOException -> {
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    }
                    is NoTransformationFoundException -> {
                        State.Error(
                            ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                        )
                    }
                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            // Exactly one final state always follows Loading.
            emit(state)
        }.flowOn(DIO)
    }
}
