package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.InvoiceListPrintRequest
import com.garvatia.aino.data.model.InvoiceMultiIdRequest
import com.garvatia.aino.data.model.PrintInvoiceAddressLabelRequest
import com.garvatia.aino.data.model.PrintInvoiceRequest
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
 * Every method returns the raw HttpResponse without checking its status, so callers must check for
 * errors and decode the body themselves.
 */
class BusinessApiService(private val client: HttpClient) {

    /**
     * === Invoice Operations ===
     */

    suspend fun getInvoiceExportExcelData(
        businessId: Long,
        financialYearId: Long,
        invoiceListPrintRequest: InvoiceListPrintRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Invoice.InvoiceListExportExcel()) {
        longRunningTimeout()
        // The business and financial year travel as headers rather than in the path; the header is
        // named "FinancialId" although the parameter is financialYearId.
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(invoiceListPrintRequest)
        accept(ContentType.Application.Json)
        // Sending a JSON content type with setBody needs content negotiation installed on the
        // client.
        contentType(ContentType.Application.Json)
    }

    suspend fun getPrintInvoicesData(
        businessId: Long,
        financialYearId: Long,
        request: PrintInvoiceRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Invoice.PrintInvoices()) {
        longRunningTimeout()
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
    }

    suspend fun getPrintInvoiceAddressLabelsData(
        businessId: Long,
        financialYearId: Long,
        request: PrintInvoiceAddressLabelRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Invoice.PrintInvoiceAddressLabels()) {
        longRunningTimeout()
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
    }

    /**
     * Deletion is sent as a POST whose body carries the ids, not as an HTTP DELETE, and it keeps
     * the client's default timeout instead of longRunningTimeout.
     */
    suspend fun deleteInvoice(
        businessId: Long,
        financialYearId: Long,
        invoiceMultiIdRequest: InvoiceMultiIdRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Invoice.DeleteInvoice()) {
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(invoiceMultiIdRequest)
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
    }

}
