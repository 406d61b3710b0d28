package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.JournalReportExportExcelRequest
import com.garvatia.aino.data.model.JournalReportPrintRequest
import com.garvatia.aino.data.model.JournalReportRequest
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

/*
 * Request calls for the journal, journal print, journal Excel export and
 * ledger reports, each posting a report request with business and financial
 * year headers and returning the raw HTTP response.
 */
class BusinessApiService(private val client: HttpClient) {

    /**
     * The status is not inspected here, so callers must check the returned response before reading
     * the report body.
     */
    suspend fun getJournalReport(
        businessId: Long,
        financialYearId: Long,
        request: JournalReportRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.Journal()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // Ktor sends the Long as its decimal string, so business 42 goes out as "BusinessId:
            // 42".
            header("BusinessId", businessId)
            // The header is named FinancialId but carries the financial year id; keep this name
            // when renaming parameters.
            header("FinancialId", financialYearId)
            // The body is encoded to match the JSON content type declared above.
            setBody(request)
        }
    }

    /**
     * Same headers and timeout as the journal report; only the resource and request type differ.
     */
    suspend fun getJournalReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: JournalReportPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.JournalPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Posts a JSON request, like the other report calls.
     */
    suspend fun getJournalReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: JournalReportExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.JournalExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Same headers and timeout as the journal report.
     */
    suspend fun getLedgerReport(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.Ledger()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

}
