package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.BalanceSheetReportExportExcelRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.client.call.body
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
    private val businessApiService: BusinessApiService
) : ReportRepository {

    /**
     * Balance sheet Excel export: emits a loading state, requests the report and
     * maps the outcome (file, server error or failure) to a State, on the DIO dispatcher.
     */
    override fun balanceSheetReportExportExcel(request: BalanceSheetReportExportExcelRequest): Flow<State<FileResult>> {
        // Emits exactly two values, Loading and then one terminal State. Cancellation is the only
        // exception that escapes.
        return flow {
            emit(State.Loading)
            // The state is computed inside try and emitted afterwards. An exception thrown by a
            // collector during emit is therefore never caught here and turned into an error state.
            val state = try {
                val response = businessApiService.getBalanceSheetReportExportExcelData(
                    businessId, financialYearId, request
                )
                if (response.status.isSuccess()) {
                    // Only 200 saves the body as an .xlsx file. Other 2xx codes, such as 204,
                    // become an unknown error.
                    when (response.status) {
                        HttpStatusCode.OK -> response.saveFile(
                            baseDocumentName = "balance-sheet",
                            fileExtension = "xlsx",
                            directoryName = "documents"
                        )
                        else -> State.Error(unknownError.toThrowable())
                    }
                } else {
                    // A failure while reading the error body maps to an unknown error. It never
                    // reaches the outer network or invalid-data mapping.
                    try {
                        println("response: $response")
                        // Without a content type the body cannot be decoded as ErrorResponse.
                        if (response.contentType() == null) {
                            State.Error(unknownError.toThrowable())
                        } else {
                            val data = response.body<ErrorResponse>()
                            State.Error(data.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Rethrown so coroutine cancellation stops the flow instead of being
                        // reported as an error state.
                        if (ex is CancellationException) throw ex
                        println("ex1: $ex")
                        State.Error(unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                when (ex) {
                    is CancellationException -> throw ex
                    else -> {
                        println("ex2: $ex")
                        // IOException is reported as a network failure.
                        // NoTransformationFoundException is reported as invalid received data.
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
                }
            }
            emit(state)
        }.flowOn(DIO)
    }

}
