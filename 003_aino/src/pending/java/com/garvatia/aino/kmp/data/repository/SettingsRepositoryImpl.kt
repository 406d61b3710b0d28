package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FinancialYearCloseDataResponse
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

// Repository that loads the close-financial-year data for the configured business and year,
// mapping the response and any failure into a State stream run on DIO.
class SettingsRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : SettingsRepository {

    override fun getCloseFinancialYearData(): Flow<State<FinancialYearCloseDataResponse>> = flow {
        // Collectors see Loading before the request starts.
        emit(State.Loading)
        // The resulting state is emitted outside the try so collector failures are not caught here.
        val state: State<FinancialYearCloseDataResponse> = try {
            val response = businessApiService.getCloseFinancialYearData(
                businessId = businessId,
                financialYearId = financialYearId,
            )
            if (response.status.isSuccess()) {
                // Any other 2xx status, such as 204, carries no body to read, so it is reported as
                // the unknown error.
                if (response.status == HttpStatusCode.OK)
                    State.Success(response.body<FinancialYearCloseDataResponse>(), response.status)
                else
                    State.Error(unknownError.toThrowable())
            } else {
                // A failure while reading the error body becomes the unknown error here, not the
                // network or invalid-data errors mapped below.
                try {
                    println("response: $response")
                    // Without a content type the body cannot be converted to ErrorResponse.
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else {
                        State.Error(response.body<ErrorResponse>().toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Rethrowing keeps coroutine cancellation from being reported as an error
                    // state and lets the flow stop.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // NoTransformationFoundException means the success body could not be converted to the
            // expected type.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        emit(state)
    }.flowOn(DIO)
}
