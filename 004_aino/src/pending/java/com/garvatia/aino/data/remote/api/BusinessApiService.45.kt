package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.EditInvoiceRequest
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceListPrintRequest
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
 * Each method posts one JSON request and returns the raw HttpResponse without reading it, so the
 * caller must check the status and parse the body.
 */
class BusinessApiService(private val client: HttpClient) {

    suspend fun getInvoiceTransactionSummaryData(
        businessId: Long,
        financialYearId: Long,
        request: InvoiceIdRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Invoice.InvoiceTransactionSummary()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // The business and financial year travel as headers, not in the path or body, and the
            // Long values are sent as decimal text. The second header is named "FinancialId".
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun addInvoice(
        businessId: Long,
        financialYearId: Long,
        request: AddInvoiceRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Invoice.AddInvoice()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun editInvoice(
        businessId: Long,
        financialYearId: Long,
        request: EditInvoiceRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Invoice.EditInvoice()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getInvoicePrintData(
        businessId: Long,
        financialYearId: Long,
        invoiceListPrintRequest: InvoiceListPrintRequest
    ) = client.post(Api.User.Business.FinancialYear.Invoice.InvoiceListPrint()) {
        // Only the print call uses this; the other invoice calls here keep the client's default
        // timeout.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(invoiceListPrintRequest)
    }
}
