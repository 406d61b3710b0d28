package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Contact endpoints (pin, unpin, show, hide and add), each posting to its
// resource with the business and financial year ids in headers and a JSON
// request body.
class BusinessApiService(private val client: HttpClient) {

    /**
     * The raw response comes back with its status unchecked, so callers must detect failures
     * themselves. The other methods here behave the same way.
     */
    suspend fun pinContact(
        businessId: Long,
        financialYearId: Long,
        request: ContactIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Contact.PinContact()) {
            accept(ContentType.Application.Json)
            contentType(
                ContentType.Application.Json)
            // Ktor writes the Long as its decimal text, so a business id of 42 goes out as "42".
            header("BusinessId", businessId)
            // The financial year id is sent under the header name "FinancialId", not
            // "FinancialYearId", so renaming it changes what the server receives.
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun unpinContact(
        businessId: Long,
        financialYearId: Long,
        request: ContactIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Contact.UnPinContact()) {
            accept(ContentType.Application.Json)
            contentType(
                ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Takes a multi-id request, so one call covers several contacts, while pin and unpin take a
     * single id.
     */
    suspend fun showContacts(
        businessId: Long,
        financialYearId: Long,
        request: ContactMultiIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Contact.ShowContact()) {
            accept(ContentType.Application.Json)
            contentType(
                ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun hideContacts(
        businessId: Long,
        financialYearId: Long,
        request: ContactMultiIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Contact.HideContact()) {
            accept(ContentType.Application.Json)
            contentType(
                ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun addContact(
        businessId: Long,
        financialYearId: Long,
        contactData: ContactOperationRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Contact.AddContact()) {
            accept(ContentType.Application.Json)
            contentType(
                ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(contactData)
        }

}
