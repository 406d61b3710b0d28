package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.InventoryReportExportExcelRequest
import com.garvatia.aino.data.model.ProductTradeReportPrintRequest
import com.garvatia.aino.data.model.ProductTradeReportRequest
import com.garvatia.aino.data.model.ProductTradeReportType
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
 * Every call posts JSON and returns the raw HttpResponse, so callers must check the status and
 * decode the body. The resource objects take no arguments, so the business and financial year
 * reach the server only as headers.
 */
class BusinessApiService(private val client: HttpClient) {

    suspend fun getInventoryReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: InventoryReportExportExcelRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Report.InventoryExportExcel()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        // Ktor sends these Long values as their decimal string, for example 42 becomes "42".
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * The when is an exhaustive expression, so a new ProductTradeReportType will not compile until
     * it gets its own endpoint here.
     */
    suspend fun getProductTradeReport(
        businessId: Long,
        financialYearId: Long,
        reportType: ProductTradeReportType,
        request: ProductTradeReportRequest
    ): HttpResponse = when (reportType) {
        ProductTradeReportType.SALES -> client.post(Api.User.Business.FinancialYear.Report.SalesByProduct()) {
            configureProductTradeReportRequest(businessId, financialYearId)
            setBody(request)
        }

        ProductTradeReportType.PURCHASES -> client.post(
            Api.User.Business.FinancialYear.Report.PurchasesByProduct()
        ) {
            configureProductTradeReportRequest(businessId, financialYearId)
            setBody(request)
        }
    }

    /**
     * Same SALES/PURCHASES split as getProductTradeReport, but against the print endpoints with a
     * print request body.
     */
    suspend fun getProductTradeReportPrintData(
        businessId: Long,
        financialYearId: Long,
        reportType: ProductTradeReportType,
        request: ProductTradeReportPrintRequest
    ): HttpResponse = when (reportType) {
        ProductTradeReportType.SALES -> client.post(Api.User.Business.FinancialYear.Report.SalesByProductPrint()) {
            configureProductTradeReportRequest(businessId, financialYearId)
            setBody(request)
        }

        ProductTradeReportType.PURCHASES -> client.post(Api.User.Business.FinancialYear.Report.PurchasesByProductPrint()) {
            configureProductTradeReportRequest(businessId, financialYearId)
            setBody(request)
        }
    }

}
