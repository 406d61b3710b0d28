package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.LedgerReportExportExcelRequest
import com.garvatia.aino.data.model.LedgerReportPrintRequest
import com.garvatia.aino.data.model.TrialBalancePrintRequest
import com.garvatia.aino.data.model.TrialBalanceRequest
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
 * Report endpoints that post a JSON request body and return the raw HTTP response.
 */
class BusinessApiService(
    private val client: HttpClient
) {

    suspend fun getTrialBalanceReport(
        businessId: Long,
        financialYearId: Long,
        request: TrialBalanceRequest
    ): HttpResponse {
        // The path comes only from the resource class. The business and financial year are sent as
        // headers instead of path segments, each as a decimal string, such as 42 becoming "42".
        return client.post(Api.User.Business.FinancialYear.Report.TrialBalance()) {
            // This is set per request, so it affects only this call.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            // Declaring JSON here lets setBody serialize the request object through content
            // negotiation.
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * This uses the same headers, timeout and JSON handling as the trial balance call; only the
     * resource and request type differ.
     */
    suspend fun getTrialBalanceReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: TrialBalancePrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.TrialBalancePrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getDetailAccountReviewReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.DetailAccountReviewPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * The request is sent as JSON like the others; only the response content is set by the
     * endpoint.
     */
    suspend fun getDetailAccountReviewReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.DetailAccountReviewExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }
}
