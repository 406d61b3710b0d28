package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.DebtorCreditorReportPrintRequest
import com.garvatia.aino.data.model.DebtorCreditorReportRequest
import com.garvatia.aino.data.model.InvoiceSummaryByContactExportExcelRequest
import com.garvatia.aino.data.model.InvoiceSummaryByContactPrintRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Every report call is a POST with a JSON body, and it names the business and financial year in
 * headers rather than in the path.
 */
class BusinessApiService(private val client: HttpClient) {

    suspend fun getInvoiceSummaryByContactPrintData(
        businessId: Long,
        financialYearId: Long,
        request: InvoiceSummaryByContactPrintRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Report.InvoiceSummaryByContactPrint()
    ) {
        configureProductTradeReportRequest(businessId, financialYearId)
        // The body is a request object, not text, so it depends on the JSON content type set in
        // the shared setup to be serialized.
        setBody(request)
    }

    suspend fun getInvoiceSummaryByContactExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: InvoiceSummaryByContactExportExcelRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Report.InvoiceSummaryByContactExportExcel()
    ) {
        configureProductTradeReportRequest(businessId, financialYearId)
        setBody(request)
    }

    // Shared setup: long timeout, JSON in and out, business and financial year headers.
    private fun HttpRequestBuilder.configureProductTradeReportRequest(
        businessId: Long,
        financialYearId: Long,
    ) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        // The header name is FinancialId while the value is the financial year id. Keep this name
        // in every call below.
        header("FinancialId", financialYearId)
    }

    suspend fun getDebtorCreditorReport(
        businessId: Long,
        financialYearId: Long,
        request: DebtorCreditorReportRequest,
    ) = client.post(Api.User.Business.FinancialYear.Report.DebtorsCreditors()) {
        // This repeats configureProductTradeReportRequest inline. Keep both in step if the timeout
        // or headers change.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun getDebtorCreditorReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: DebtorCreditorReportPrintRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Report.DebtorsCreditorsPrint()
    ) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }
}
