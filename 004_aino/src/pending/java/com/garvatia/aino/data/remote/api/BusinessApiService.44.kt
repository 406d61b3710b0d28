package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ContactProductInvoiceListRequest
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceProductListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Requests that fetch invoice contact product lists, invoice details, invoice
// operation data and preferences, and invoice product lists for a business and
// financial year.
class BusinessApiService(private val client: HttpClient) {

    /**
     * The raw response is returned without a status check, so callers must read the status before
     * decoding the body.
     */
    suspend fun getContactProductInvoiceList(
        businessId: Long,
        financialYearId: Long,
        request: ContactProductInvoiceListRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Invoice.ContactProductInvoiceList()
        ) {
            accept(ContentType.Application.Json)
            // The content type tells Ktor to serialize the body as JSON.
            contentType(ContentType.Application.Json)
            // The resource path does not carry the business or financial year; the server reads
            // both from these headers, and each Long is sent as its decimal text.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getInvoiceDetailData(
        businessId: Long,
        financialYearId: Long,
        invoiceIdRequest: InvoiceIdRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Invoice.InvoiceDetails()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(invoiceIdRequest)
        }
    }

    /**
     * Sends the same InvoiceIdRequest as getInvoiceDetailData, but to the operation-data resource.
     */
    suspend fun getInvoiceOperationData(
        businessId: Long,
        financialYearId: Long,
        invoiceIdRequest: InvoiceIdRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Invoice.InvoiceOperationData()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(invoiceIdRequest)
        }
    }

    suspend fun getInvoiceOperationPreferences(
        businessId: Long,
        financialYearId: Long
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Invoice.InvoiceOperationPreferences()
        ) {
            accept(ContentType.Application.Json)
            // This request sends no body, so it sets no Content-Type and only asks for JSON back;
            // the business and financial year are passed only in these headers.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    suspend fun getInvoiceProductListData(
        businessId: Long,
        financialYearId: Long,
        request: InvoiceProductListRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Invoice.InvoiceProductList()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

}
