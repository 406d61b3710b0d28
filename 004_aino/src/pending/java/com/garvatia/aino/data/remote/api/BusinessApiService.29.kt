package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.BalanceSheetReportExportExcelRequest
import com.garvatia.aino.data.model.BalanceSheetReportPrintRequest
import com.garvatia.aino.data.model.InventoryReportPrintRequest
import com.garvatia.aino.data.model.InventoryReportRequest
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
 * Every call posts a JSON body scoped to one business and one financial year through the
 * BusinessId and FinancialId headers, which carry the Long ids as decimal text.
 */
class BusinessApiService(private val client: HttpClient) {

    suspend fun getBalanceSheetReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: BalanceSheetReportPrintRequest
    ): HttpResponse {
        // No status is checked here, so the caller gets the raw response and must handle error
        // bodies itself.
        return client.post(Api.User.Business.FinancialYear.Report.BalanceSheetPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            // The JSON content type is what lets the client's content negotiation serialize the
            // request object passed to setBody.
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getBalanceSheetReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: BalanceSheetReportExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.BalanceSheetExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getInventoryReport(
        businessId: Long,
        financialYearId: Long,
        request: InventoryReportRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.Inventory()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getInventoryReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: InventoryReportPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.InventoryPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }
}
