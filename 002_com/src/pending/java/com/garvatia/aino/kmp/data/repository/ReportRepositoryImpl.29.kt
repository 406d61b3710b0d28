package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.ProfitLossReportExportExcelRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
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

class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {

    /**
     * Exports the profit and loss report as an Excel file, emitting a loading state
     * followed by the saved file or an error.
     */
    override fun profitLossReportExportExcel(request: ProfitLossReportExportExcelRequest): Flow<State<FileResult>> = flow {
        emit(State.Loading)
        val state: State<FileResult> = try {
            val response = businessApiService.getProfitLossReportExportExcelData(
                businessId,
                financialYearId,
                request
            )
            if (response.status.isSuccess()) {
                // Only 200 saves the file, so any other success code, such as 204, becomes an
                // unknown error.
                when (response.status) {
                    HttpStatusCode.OK -> response.saveFile("profit-loss", "xlsx", "documents")
                    else -> State.Error(unknownError.toThrowable())
                }
            } else {
                // If decoding the error body fails here, the result is an unknown error rather
                // than the outer mapping to ReceivedDataNotValid.
                try {
                    println("response: $response")
                    // Without a content type the body is not decoded as ErrorResponse.
                    if (response.contentType() == null)
                        State.Error(unknownError.toThrowable())
                    else State.Error(response.body<ErrorResponse>().toThrowable())
                } catch (ex: Throwable) {
                    // Cancellation is rethrown so the collecting coroutine stops instead of
                    // receiving it as an error state.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Rethrown for the same reason: a cancelled collector must not get an error state.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            when (ex) {
                // This exception is thrown when there is a network issue.
                is IOException -> State.Error(
                    ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable()
                )
                // Thrown when the response body cannot be converted to the expected type.
                is NoTransformationFoundException -> State.Error(
                    ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable()
                )
                // This is a generic exception for any other unknown errors.
                // It acts a fallback to catch anything that was not handled above.
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // Unless cancelled, exactly one result follows Loading, whether it is a file or an error.
        emit(state)
    }.flowOn(DIO)

}
