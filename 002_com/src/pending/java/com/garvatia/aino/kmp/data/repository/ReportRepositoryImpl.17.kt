package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.DebtorCreditorReportPrintRequest
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.ktor.client.call.body
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.IOException
import java.util.concurrent.CancellationException

// The debtor and creditor report print call emits a loading state, requests the report,
// saves the returned file or maps the failure to an error state, and runs the work on
// the IO dispatcher.
class ReportRepositoryImpl internal constructor(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
): ReportRepository {

    override fun debtorCreditorReportPrint(request: DebtorCreditorReportPrintRequest): Flow<State<FileResult>> =
        flow {
            // Loading always comes first, followed by exactly one result or error.
            emit(State.Loading)
            emit(
                try {
                    businessApiService.getDebtorCreditorReportPrintData(
                        businessId,
                        financialYearId,
                        request
                    ).run {
                        if (status.isSuccess()) {
                            // Only 200 OK saves the file; any other 2xx status, such as 204,
                            // yields an unknown error.
                            when (status) {
                                HttpStatusCode.OK ->
                                    saveFile("debtors-creditors", "pdf", "documents")
                                else -> State.Error(unknownError.toThrowable())
                            }
                        } else {
                            // A failure to decode the error body is caught here, so it becomes an
                            // unknown error rather than reaching the outer catch and its
                            // ReceivedDataNotValid mapping.
                            try {
                                println("response: $this")
                                // Without a content type the body cannot be decoded as
                                // ErrorResponse.
                                if (contentType() == null) {
                                    State.Error(unknownError.toThrowable())
                                } else {
                                    State.Error(body<ErrorResponse>().toThrowable())
                                }
                            } catch (ex1: Throwable) {
                                // Cancellation is rethrown so the coroutine stops instead of the
                                // cancel turning into an error state.
                                if (ex1 is CancellationException) throw ex1
                                println("ex1: $ex1")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }
                } catch (ex2: Throwable) {
                    // Rethrown for the same reason, so a cancelled collector never receives an
                    // error.
                    if (ex2 is CancellationException) throw ex2
                    println("ex2: $ex2")
                    when (ex2) {
                        is IOException -> {
                            State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        }
                        is NoTransformationFoundException -> {
                            State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        }
                        else -> {
                            State.Error(unknownError.toThrowable())
                        }
                    }
                }
            )
        }.flowOn(DIO)
}
