package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactListPrintRequest
import com.garvatia.aino.data.model.ContactListRequest
import com.garvatia.aino.data.model.ProductViewExportExcelRequest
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
 * Every call posts to a typed Api resource, sends the business and financial year as headers, and
 * returns the raw HttpResponse, so callers check the status and read the body themselves.
 */
class BusinessApiService(private val client: HttpClient) {
    suspend fun getProductViewExportExcelData(businessId: Long, financialYearId: Long, request: ProductViewExportExcelRequest): HttpResponse {
        val resource = Api.User.Business.FinancialYear.Product.ProductViewExportExcel()
        return client.post(resource) {
            // Only the Excel export and the print list call longRunningTimeout(); the other
            // requests here do not.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // The financial year id goes under the header name "FinancialId", not
            // "FinancialYearId".
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getProductUnits(businessId: Long, financialYearId: Long): HttpResponse {
        val resource = Api.User.Business.FinancialYear.Product.ProductUnitList()
        // This request sets no body; both ids travel only in the headers.
        return client.post(resource) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    suspend fun getContactData(businessId: Long, financialYearId: Long, contactListRequest: ContactListRequest): HttpResponse {
        val resource = Api.User.Business.FinancialYear.Contact.ContactList()
        return client.post(resource) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(contactListRequest)
        }
    }

    suspend fun getContactItem(businessId: Long, financialYearId: Long, request: ContactIdRequest): HttpResponse {
        val resource = Api.User.Business.FinancialYear.Contact.GetContactItem()
        return client.post(resource) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getContactPrintData(businessId: Long, financialYearId: Long, contactListPrintRequest: ContactListPrintRequest): HttpResponse {
        val resource = Api.User.Business.FinancialYear.Contact.ContactListPrint()
        return client.post(resource) {
            // Print data is fetched with the same longer timeout as the Excel export.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(contactListPrintRequest)
        }
    }
}
