package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.InvoiceSummaryByContactRequest
import com.garvatia.aino.data.model.InvoiceTradeReportExportExcelRequest
import com.garvatia.aino.data.model.InvoiceTradeReportPrintRequest
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse

/**
 * Invoice trade report and invoice summary requests.
 */
class BusinessApiService(private val client: HttpClient) {

    /**
     * Posts the print request to the sales or purchases print endpoint chosen by reportType and
     * returns the raw response without checking its status.
     */
    suspend fun getInvoiceTradeReportPrintData(
        businessId: Long,
        financialYearId: Long,
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportPrintRequest
    ): HttpResponse {
        // Each branch posts its own resource type so that its serializer is used for the URL
        return when (reportType) {
            InvoiceTradeReportType.SALES -> client.post(Api.User.Business.FinancialYear.Report.SalesByInvoicePrint()) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
            InvoiceTradeReportType.PURCHASES -> client.post(Api.User.Business.FinancialYear.Report.PurchasesByInvoicePrint()) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
        }
    }

    /**
     * Same shape as the print call, but targets the Excel export endpoints and sends the export
     * request body.
     */
    suspend fun getInvoiceTradeReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        reportType: InvoiceTradeReportType,
        request: InvoiceTradeReportExportExcelRequest
    ): HttpResponse {
        // This when has no else branch, so adding a constant to InvoiceTradeReportType stops
        // compilation until each exporter chooses an endpoint.
        return when (reportType) {
            InvoiceTradeReportType.SALES -> client.post(Api.User.Business.FinancialYear.Report.SalesByInvoiceExportExcel()) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
            InvoiceTradeReportType.PURCHASES -> client.post(Api.User.Business.FinancialYear.Report.PurchasesByInvoiceExportExcel()) {
                configureProductTradeReportRequest(businessId, financialYearId)
                setBody(request)
            }
        }
    }

    suspend fun getInvoiceSummaryByContact(
        businessId: Long,
        financialYearId: Long,
        request: InvoiceSummaryByContactRequest
    ): HttpResponse {
        val endpoint = Api.User.Business.FinancialYear.Report.InvoiceSummaryByContact()

        // Applies the same business and financial-year setup as the trade report calls before the
        // body is set.
        return client.post(endpoint) {
            configureProductTradeReportRequest(businessId, financialYearId)
            setBody(request)
        }
    }

}
