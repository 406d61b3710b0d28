package com.garvatia.aino.kmp.data.repository

import androidx.paging.Pager
import androidx.paging.PagingData
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.InvoiceSummaryByContactItemResponse
import com.garvatia.aino.data.model.InvoiceSummaryByContactRequest
import com.garvatia.aino.data.model.InvoiceTradeReportExportExcelRequest
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.toThrowable
import com.garvatia.aino.data.paging.InvoiceSummaryByContactPagingSource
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

class ReportRepositoryImpl(
    private val businessId: Long,
    private val financialYearId: Long,
    private val businessApiService: BusinessApiService,
) : ReportRepository {

    override fun invoiceTradeReportExportExcel(
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportExportExcelRequest
    ): Flow<State<FileResult>> = flow {
        // Collectors get Loading first and then exactly one final state.
        emit(State.Loading)
        val state: State<FileResult> = try {
            val response = businessApiService.getInvoiceTradeReportExportExcelData(
                businessId = businessId,
                financialYearId = financialYearId,
                reportType = reportType,
                request = request
            )
            if (response.status.isSuccess()) {
                // Only 200 counts as a file. Other 2xx codes, such as 204 with no body, become an
                // unknown error.
                if (response.status == HttpStatusCode.OK) {
                    response.saveFile(fileName(reportType), "xlsx", "documents")
                } else {
                    State.Error(unknownError.toThrowable())
                }
            } else {
                println("response: $response")
                // A failed response carries an ErrorResponse body only when it declares a content type
                try {
                    if (response.contentType() == null) {
                        State.Error(unknownError.toThrowable())
                    } else {
                        val data = response.body<ErrorResponse>()
                        State.Error(data.toThrowable())
                    }
                } catch (ex: Throwable) {
                    // Cancellation must escape this inner catch as well, or the outer handler
                    // would never see it.
                    if (ex is CancellationException) throw ex
                    println("ex1: $ex")
                    State.Error(unknownError.toThrowable())
                }
            }
        } catch (ex: Throwable) {
            // Cancellation is rethrown so the coroutine stops instead of turning into an Error
            // state. Ktor's cancellation types extend this JVM class.
            if (ex is CancellationException) throw ex
            println("ex2: $ex")
            // Transport failures map to a network error, and bodies that cannot be decoded map to
            // invalid data. Anything else is reported as unknown.
            when (ex) {
                is IOException -> State.Error(ErrorResponse(StatusResponse.NetworkConnectionFiled).toThrowable())
                is NoTransformationFoundException -> State.Error(ErrorResponse(StatusResponse.ReceivedDataNotValid).toThrowable())
                else -> State.Error(unknownError.toThrowable())
            }
        }
        // This emit sits outside the try, so exceptions thrown by the collector are never caught
        // here and turned into a state, which would break flow exception transparency.
        emit(state)
    }.flowOn(DIO)

    override fun getInvoiceSummaryByContact(
        request: InvoiceSummaryByContactRequest,
        onSummary: (
            totalCount: Int?,
            totalItem: Int?,
            totalQuantity: Decimal?,
            totalPrice: Decimal?,
            totalPureProfit: Decimal?,
            totalProfitPercentage: Decimal?,
            totalCheckoutWallet: Decimal?,
        ) -> Unit
    ): Flow<PagingData<InvoiceSummaryByContactItemResponse>> =
        Pager(
            config = serverPagingConfig(),
            pagingSourceFactory = {
                InvoiceSummaryByContactPagingSource(
                    businessApiService = businessApiService,
                    businessId = businessId,
                    financialYearId = financialYearId,
                    request = request,
                    onSummary = onSummary
                )
            }
        ).flow
}
