package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ProfitLossReportRequest
import com.garvatia.aino.data.model.ProfitLossReportResponse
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
class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ReportRepository {

    // ----- Profit/ Loss Report --------------------------------------------------------------------
    override fun getProfitLossReport(request: ProfitLossReportRequest): Flow<State<ProfitLossReportResponse>> =
        flow {
            // Collectors always get Loading first, then exactly one Success or Error.
            emit(State.Loading)
            val result: State<ProfitLossReportResponse> = try {
                val response = businessApiService.getProfitLossReport(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request
                )
                if (response.status.isSuccess()) {
                    // Only 200 OK counts as success; any other 2xx status, such as 201 or 204, is
                    // reported as an unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> {
                            State.Success(response.body<ProfitLossReportResponse>(), response.status)
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    // A failure while decoding the error body becomes an unknown error rather than
                    // reaching the outer mapping.
                    try {
                        println("response: $response")
                        // With no content type there is no error body to decode.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            State.Error(response.body<ErrorResponse>().toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Rethrown here too, so cancellation while reading the error body is not
                        // turned into an error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown so that a cancelled collector stops the flow instead of
                // receiving an Error state.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> {
                        State.Error(unknownError.toThrowable())
                    }
                }
            }
            emit(result)
        }.flowOn(DIO)

}
