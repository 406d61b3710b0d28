package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ContactListPrintRequest
import com.garvatia.aino.data.model.ContactMergeTransactionsRequest
import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.EditShareholderRequest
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
 * Every call is a POST that scopes the request through BusinessId and FinancialId headers rather
 * than the path, and returns the raw HttpResponse for the caller to check and decode.
 */
class BusinessApiService(
    private val client: HttpClient
) {
    suspend fun getContactExportExcelData(
        businessId: Long,
        financialYearId: Long,
        contactListPrintRequest: ContactListPrintRequest
    ): HttpResponse = client.post(
        Api.User.Business.FinancialYear.Contact.ContactListExportExcel()
    ) {
        // Only the Excel export asks for the long-running timeout, since building the file can
        // outlast a normal request; the other calls keep the client's usual timeout.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        // The header is named FinancialId but carries the financial-year id; both ids are sent as
        // their decimal text.
        header("FinancialId", financialYearId)
        setBody(contactListPrintRequest)
    }

    /**
     * Sent with no body, so the two headers alone select the list.
     */
    suspend fun getShareholderList(
        businessId: Long,
        financialYearId: Long
    ): HttpResponse = client.post(
        Api.User.Business.FinancialYear.Shareholder.ShareholderList()
    ) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }

    suspend fun editShareholders(
        businessId: Long,
        financialYearId: Long,
        request: EditShareholderRequest
    ): HttpResponse = client.post(
        Api.User.Business.FinancialYear.Shareholder.EditShareholder()
    ) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun deleteContact(
        businessId: Long,
        financialYearId: Long,
        contactMultiIdRequest: ContactMultiIdRequest
    ): HttpResponse = client.post(
        Api.User.Business.FinancialYear.Contact.DeleteContact()
    ) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(contactMultiIdRequest)
    }

    suspend fun mergeContactTransactions(
        businessId: Long,
        financialYearId: Long,
        request: ContactMergeTransactionsRequest
    ): HttpResponse = client.post(
        Api.User.Business.FinancialYear.Contact.MergeContactTransactions()
    ) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }
}
