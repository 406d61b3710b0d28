package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.GeneralLedgerAccountListRequest
import com.garvatia.aino.data.model.GeneralLedgerReportRequest
import com.garvatia.aino.data.model.LedgerReportExportExcelRequest
import com.garvatia.aino.data.model.LedgerReportPrintRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Requests that fetch ledger and general ledger reports for a business and financial year.
// These run with the long-running request timeout.
class BusinessApiService(private val client: HttpClient) {

    /**
     * Sends the print filters as a JSON body. The business and financial year travel in headers
     * rather than the route, which takes no arguments.
     */
    suspend fun getLedgerReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportPrintRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Report.LedgerPrint()) {
            longRunningTimeout(this)
            accept(ContentType.Application.Json)
            // Declares the body as JSON, so the request object has to serialize to JSON to match.
            contentType(ContentType.Application.Json)
            // Header names must match the server exactly. "FinancialId" carries the financial year
            // id, not a separate financial id.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Uses the same headers and body scheme as the print call; only the route and request type
     * differ.
     */
    suspend fun getLedgerReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportExportExcelRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Report.LedgerExportExcel()) {
            longRunningTimeout(this)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Lists accounts for the given business and year, using the same headers as the other reports.
     */
    suspend fun getGeneralLedgerAccounts(
        businessId: Long,
        financialYearId: Long,
        request: GeneralLedgerAccountListRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Report.GeneralLedgerAccounts()) {
            longRunningTimeout(this)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Uses the same header and body scheme as the account list.
     */
    suspend fun getGeneralLedgerReport(
        businessId: Long,
        financialYearId: Long,
        request: GeneralLedgerReportRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Report.GeneralLedger()) {
            longRunningTimeout(this)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

}
