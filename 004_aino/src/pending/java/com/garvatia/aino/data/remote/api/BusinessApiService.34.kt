package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.CapitalStatementReportExportExcelRequest
import com.garvatia.aino.data.model.CapitalStatementReportPrintRequest
import com.garvatia.aino.data.model.CapitalStatementReportRequest
import com.garvatia.aino.data.model.DebtorCreditorReportExportExcelRequest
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
 * Each call returns the raw HttpResponse without checking its status, so callers must handle error
 * codes and decode the body themselves.
 */
class BusinessApiService(
    private val client: HttpClient
) {

    suspend fun getDebtorCreditorReportExportExcelData(
        businessId: Long, financialYearId: Long, request: DebtorCreditorReportExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.DebtorsCreditorsExportExcel()) {
            // Report and export requests can run long, so each one applies the long-running
            // timeout before it is sent.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            // The client's content negotiation picks its body converter from this content type, so
            // it must stay JSON for the request model to serialize.
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // The header name is FinancialId, not FinancialYearId. Each Long header is sent as its
            // decimal string.
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getCapitalStatementReport(
        businessId: Long, financialYearId: Long, request: CapitalStatementReportRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.CapitalStatement()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getCapitalStatementReportPrintData(
        businessId: Long, financialYearId: Long, request: CapitalStatementReportPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.CapitalStatementPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getCapitalStatementReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: CapitalStatementReportExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.CapitalStatementExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }
}
