package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ProfitLossReportRequest
import com.garvatia.aino.data.model.SourceTransactionListPrintRequest
import com.garvatia.aino.data.model.SourceTransactionListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Each call returns the raw HttpResponse without checking its status, so callers must check the
 * status and read the body themselves.
 */
class BusinessApiService(private val client: HttpClient) {

    // Get source transaction list
    suspend fun getSourceTransactionList(
        businessId: Long,
        financialYearId: Long,
        request: SourceTransactionListRequest
    ): HttpResponse {
        // The path comes from the typed Api resource class, so the client must have Ktor's
        // Resources plugin installed.
        return client.post(Api.User.Business.FinancialYear.Source.SourceTransactionList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // The business and financial year are sent as headers rather than in the path or body.
            // The Long values go out as decimal text, so 42 becomes "42".
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Get source transaction print data (uses the long-running timeout)
    suspend fun getSourceTransactionPrintData(
        businessId: Long,
        financialYearId: Long,
        request: SourceTransactionListPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Source.SourceTransactionListPrint()) {
            // Only the print and Excel calls set this. The list and report calls keep the client's
            // default timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Download source transaction list excel data (uses the long-running timeout)
    suspend fun getSourceTransactionExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: SourceTransactionListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Source.SourceTransactionListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Profit & Loss report
    suspend fun getProfitLossReport(
        businessId: Long,
        financialYearId: Long,
        request: ProfitLossReportRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.ProfitLoss()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }
}
