package com.garvatia.aino.kmp.data.repository

import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.InvoiceSummaryByContactExportExcelRequest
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


    // Emits loading, then the saved Excel file or an error.
    override fun invoiceSummaryByContactExportExcel(request: InvoiceSummaryByContactExportExcelRequest): Flow<State<FileResult>> =
        flow {
            // Everything here, including the file write, runs on DIO because of flowOn.
            emit(State.Loading)
            emit(
                try {

                    val response =
                        businessApiService.getInvoiceSummaryByContactExportExcelData(
                            businessId,
                            financialYearId,
                            request
                        )
                    if (response.status.isSuccess()) {
                        // Only 200 leads to a saved file; any other 2xx status, such as 204, is
                        // reported as an unknown error.
                        when (response.status) {
                            HttpStatusCode.OK -> {

                                response.saveFile(
                                    fileName = "invoice-summary-by-contact",
                                    "xlsx",
                                    "documents"
                                )

                            }

                            else -> {
                                State.Error(unknownError.toThrowable())
                            }

                        }
                    } else {
                        println("response: $response")
                        // Without a content type the body cannot be decoded as ErrorResponse, so a
                        // generic error is used.
                        if (response.contentType() == null) (State.Error(unknownError.toThrowable())) else {
                            try {
                                // If the error body fails to decode, the unknown error is emitted
                                // instead.
                                val data = response.body<ErrorResponse>()
                                State.Error(data.toThrowable())
                            } catch (ex: Throwable) {
                                // Rethrown here too, so a cancelled body read is not reported as
                                // an unknown error.
                                if (ex is CancellationException) throw ex
                                println("ex1: $ex")
                                State.Error(unknownError.toThrowable())
                            }
                        }
                    }

                } catch (ex: Throwable) {
                    // Cancellation is rethrown so the collecting coroutine stops instead of
                    // receiving an error state.
                    if (ex is CancellationException) throw ex
                    println("ex2: $ex")
                    // Connection failures and undecodable responses get their own statuses;
                    // everything else is unknown.
                    when (ex) {
                        is IOException -> {
                            State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                        }

                        is NoTransformationFoundException -> {
                            State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                        }

                        else -> State.Error(unknownError.toThrowable())
                    }

                }
            )

        }.flowOn(DIO)
}
