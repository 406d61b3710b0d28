package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.ContactTransactionListPrintRequest
import com.garvatia.aino.data.model.ContactTransactionListRequest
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
 * Every call is a POST, including the read-only lookups. Each returns the raw HttpResponse without
 * checking its status, so callers must check the status and decode the body themselves.
 */
class BusinessApiService(private val client: HttpClient) {

    suspend fun getContactTransactionList(
        businessId: Long,
        financialYearId: Long,
        request: ContactTransactionListRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Contact.ContactTransactionList()
        ) {
            accept(ContentType.Application.Json)
            // The request body is declared as JSON, and the response is asked for as JSON.
            contentType(ContentType.Application.Json)
            setBody(request)
            // The business and financial year go in headers, not in the resource path, so every
            // request must set both. The Long value is sent as its decimal text.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    suspend fun getContactTransactionPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ContactTransactionListPrintRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Contact.ContactTransactionListPrint()
        ) {
            // Only the print request calls longRunningTimeout(); every other call here keeps the
            // client's default settings.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(request)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    suspend fun getContactDetail(
        businessId: Long,
        financialYearId: Long,
        contactIdRequest: ContactIdRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Contact.ContactDetails()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(contactIdRequest)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    suspend fun editContact(
        businessId: Long,
        financialYearId: Long,
        contactData: ContactOperationRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Contact.EditContact()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(contactData)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    suspend fun getContactOperationData(
        businessId: Long,
        financialYearId: Long,
        contactIdRequest: ContactIdRequest
    ): HttpResponse {
        return client.post(
            resource = Api.User.Business.FinancialYear.Contact.ContactOperationData()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(contactIdRequest)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

}
