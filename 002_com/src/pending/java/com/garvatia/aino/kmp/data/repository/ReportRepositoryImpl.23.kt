package com.garvatia.aino.kmp.data.repository

import androidx.compose.runtime.internal.StabilityInferred
import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.InvoiceTradeReportItemResponse
import com.garvatia.aino.data.model.InvoiceTradeReportPrintRequest
import com.garvatia.aino.data.model.InvoiceTradeReportRequest
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.InvoiceTradeReportPagingSource
import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.extetion.unknownError
import com.garvatia.aino.kmp.extentions.saveFile
import com.garvatia.aino.platform.DIO
import io.github.kormium.decimal.Decimal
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

/**
 * Every request is scoped to the business and financial year given at construction.
 */
@StabilityInferred(parameters = 0)
class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService
) : ReportRepository {

    override fun getInvoiceTradeReport(
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportRequest,
        onSummary: (
            itemsCount: Int,
            itemsTotalNetAmount: Decimal,
            itemsTotalTax: Decimal,
            itemsTotalProfitLossAmount: Decimal,
            itemsTotalTradeNetAmount: Decimal,
            itemsTotalTradeTax: Decimal,
            itemsTotalTradeCount: Decimal,
            itemsTotalTradeProfitLossAmount: Decimal
        ) -> Unit
    ): Flow<PagingData<InvoiceTradeReportItemResponse>> {
        return Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                InvoiceTradeReportPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    reportType = reportType,
                    request = request,
                    onSummary = onSummary
                )
            }
        ).flow
    }

    /*
     * Requests the printable report, saves the returned PDF and maps failures to error states.
     * The resulting state is emitted once, after all error handling.
     */
    override fun invoiceTradeReportPrint(
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportPrintRequest
    ): Flow<State<FileResult>> {
        return flow<State<FileResult>> {
            emit(State.Loading)
            val state: State<FileResult> = try {
                val response = businessApiService.getInvoiceTradeReportPrintData(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    reportType = reportType,
                    request = request
                )
                if (response.status.isSuccess()) {
                    // Only a 200 response saves the file; any other 2xx status, such as 204,
                    // becomes an unknown error.
                    if (response.status == HttpStatusCode.OK) {
                        response.saveFile(
                            initFileName = fileName(reportType),
                            initFileExtension = "pdf",
                            initialDirectory = "documents"
                        )
                    } else {
                        State.Error(throwable = unknownError.toThrowable())
                    }
                } else {
                    // The inner catch handles failures while decoding the error body, so those
                    // always end as an unknown error and never reach the outer mapping to
                    // ReceivedDataNotValid.
                    try {
                        println("response: $response")
                        // Without a content type the body cannot be decoded as ErrorResponse, so
                        // decoding is not attempted.
                        if (response.contentType() == null) {
                            State.Error(throwable = unknownError.toThrowable())
                        } else {
                            val errorResponse: ErrorResponse = response.body<ErrorResponse>()

                            State.Error(throwable = errorResponse.toThrowable())
                        }
                    } catch (ex: Throwable) {
                        // Cancellation is rethrown here so the outer catch also passes it on.
                        if (ex is CancellationException) {
                            throw ex
                        }
                        println("ex1: $ex")
                        State.Error(throwable = unknownError.toThrowable())
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation is rethrown so the collecting coroutine actually stops instead of
                // receiving an error state.
                if (ex is CancellationException) {
                    throw ex
                }
                println("ex2: $ex")
                State.Error(
                    throwable = when (ex) {
                        is IOException -> {
                            val errorResponse = ErrorResponse(StatusResponse.NetworkConnectionFiled)
                            errorResponse.toThrowable()
                        }

                        is NoTransformationFoundException -> {
                            val errorResponse = ErrorResponse(StatusResponse.ReceivedDataNotValid)
                            errorResponse.toThrowable()
                        }

                        else -> unknownError.toThrowable()
                    }
                )
            }
            // Emitting after the try keeps exceptions thrown downstream of this flow from being
            // caught and turned into an error state.
            emit(state)
        }.flowOn(DIO)
    }

}
