package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.BalanceSheetReportRequest
import com.garvatia.aino.data.model.BalanceSheetReportResponse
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

class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {

    /**
     * Builds the balance sheet report as a flow: it emits a loading state, requests the
     * report from the business API, maps the response or any failure into a state, and
     * emits that state on the IO dispatcher.
     */
    override fun getBalanceSheetReport(request: BalanceSheetReportRequest): Flow<State<BalanceSheetReportResponse>> {
        return flow {
            emit(State.Loading)
            val state = try {
                val response =
                    businessApiService.getBalanceSheetReport(
                        businessId = businessId,
                        financialYearId = financialYearId,
                        request = request,
                    )
                if (response.status.isSuccess()) {
                    // Only 200 reads a body; any other 2xx status, such as 204, becomes the
                    // unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        val data = response.body<BalanceSheetReportResponse>()
                        State.Success(data, response.status)
                    } else {
                        State.Error(unknownError.toThrowable())
                    }
                } else {
                    println("response: $response")
                    // A failure while decoding the error body maps to the unknown error and never
                    // reaches the outer mapping.
                    try {
                        // The error body is decoded only when the response declares a content
                        // type.
                        if (response.contentType() != null) {
                            val errorData = response.body<ErrorResponse>()
                            State.Error(errorData.toThrowable())
                        } else {
                            State.Error(unknownError.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Cancellation is rethrown so stopping the collector ends the flow instead
                        // of being turned into an error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Rethrown for the same reason: the catch-all would otherwise swallow coroutine
                // cancellation.
                if (ex is CancellationException) throw ex
                println("ex2: $ex")
                // Transport failures map to a network status, and a body that cannot be converted
                // maps to invalid data.
                when (ex) {
                    is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                    is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                    else -> State.Error(unknownError.toThrowable())
                }
            }
            // Every collection emits Loading and then exactly one terminal state.
            emit(state)

        }.flowOn(DIO)
    }
}
