package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ContactDraftListPrintRequest
import com.garvatia.aino.data.model.ContactDraftListRequest
import com.garvatia.aino.data.model.ContactOtherAccountListRequest
import com.garvatia.aino.data.model.ContactOtherListRequest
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
 * Every call posts a JSON body and sends the business and financial year ids as headers rather
 * than in the path. The raw HttpResponse is returned unread, so callers must check the status and
 * read the body themselves.
 */
class BusinessApiService(private val client: HttpClient) {


    suspend fun getContactDraftExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ContactDraftListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Contact.ContactDraftListExportExcel()) {
            // Only the export and print calls apply longRunningTimeout(); the two list calls keep
            // the client's default timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // The header name is FinancialId, but the value is the financial year id.
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getContactDraftPrintData(
        businessId: Long, financialYearId: Long, request: ContactDraftListPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Contact.ContactDraftListPrint()) {
            // Print data uses longRunningTimeout(), like the Excel export.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getContactOtherList(
        businessId: Long,
        financialYearId: Long,
        request: ContactOtherListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Contact.ContactOtherList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getContactOtherAccountList(
        businessId: Long, financialYearId: Long, request: ContactOtherAccountListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Contact.ContactOtherAccountList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }
}
