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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException

/**
 * Every request uses the business and financial year fixed at construction.
 */
class SalaryRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : SalaryRepository {

    // Emits a loading state, then the fetched salary settings or a mapped error.
    override fun getSalarySettings(): Flow<State<SalarySettingsResponse>> = flow {
        emit(State.Loading)
        emit(
            try {
                val response =
                    businessApiService.getSalarySettings(businessId, financialYearId)
                if (response.status.isSuccess()) {
                    // If this body can't be deserialized, the outer catch turns
                    // NoTransformationFoundException into ReceivedDataNotValid.
                    State.Success(response.body<SalarySettingsResponse>(), response.status)
                } else try {
                    println("response: $response")
                    // Without a content type the body isn't parsed as ErrorResponse.
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Same cancellation rule as the outer catch.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown so that catching Throwable doesn't swallow coroutine
                // cancellation and emit an error from a cancelled flow.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException ->
                        State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())

                    is NoTransformationFoundException ->
                        State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())

                    else -> State.Error(unknownError.toThrowable())
                }
            }
        )
    }.flowOn(DIO)

}
