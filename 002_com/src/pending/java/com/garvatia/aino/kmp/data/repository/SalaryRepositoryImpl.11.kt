package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

class SalaryRepositoryImpl(
    private val businessApiService: BusinessApiService,
    private val businessId: Long,
    private val financialYearId: Long,
) : SalaryRepository {

    /**
     * Loads the default salary settings: emits a loading state first, then the fetched
     * result or an error state.
     */
    override fun getDefaultSalarySettings(): Flow<State<SalarySettingsResponse>> = flow {
        emit(State.Loading)
        val state = try {
            val res = businessApiService.getSalarySettings(businessId, financialYearId, true)
            if (res.status.isSuccess()) {
                val result = res.body<SalarySettingsResponse>()
                State.Success(result, res.status)
            } else {
                // Reading the error body can fail too. Any such failure becomes the unknown error,
                // even an IOException, because the outer network mapping is never reached.
                try {
                    println("response: $res")
                    // With no content type, there is no error body to parse.
                    if(res.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else {
                        val result = res.body<ErrorResponse>()
                        State.Error(result.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so that stopping the collector is not turned into
                    // an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // IOException maps to a network error. A body that cannot be deserialized maps to
            // invalid data.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Emitting outside the try keeps collector exceptions from being caught here.
        emit(state)
    }.flowOn(DIO)
}
