package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.InvoiceTradeReportRequest
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.model.ProductTradeReportExportExcelRequest
import com.garvatia.aino.data.model.ProductTradeReportType
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse

/**
 * Each call returns the raw HttpResponse, so checking the status and reading the body are left to
 * the caller.
 */
class BusinessApiService(
    private val client: HttpClient
) {

    /**
     * The when has no else branch, so adding a report type stops compiling until a matching export
     * endpoint is chosen here.
     */
    suspend fun getProductTradeReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        reportType: ProductTradeReportType,
        request: ProductTradeReportExportExcelRequest
    ): HttpResponse = when (reportType) {
        ProductTradeReportType.SALES -> {
            client.post(
                Api.User.Business.FinancialYear.Report.SalesByProductExportExcel()
            ) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
        }

        ProductTradeReportType.PURCHASES -> {
            client.post(
                Api.User.Business.FinancialYear.Report.PurchasesByProductExportExcel()
            ) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
        }
    }

    /**
     * Invoice reports reuse the product-report request setup with the same business and financial
     * year ids; only the endpoint and body type differ.
     */
    suspend fun getInvoiceTradeReport(
        businessId: Long,
        financialYearId: Long,
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportRequest
    ): HttpResponse = when (reportType) {
        InvoiceTradeReportType.SALES -> {
            client.post(Api.User.Business.FinancialYear.Report.SalesByInvoice()) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
        }

        InvoiceTradeReportType.PURCHASES -> {
            client.post(Api.User.Business.FinancialYear.Report.PurchasesByInvoice()) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
        }
    }
}
