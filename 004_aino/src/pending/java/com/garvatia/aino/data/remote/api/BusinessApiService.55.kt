package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.DocumentIdRequest
import com.garvatia.aino.data.model.DocumentListPrintRequest
import com.garvatia.aino.data.model.DocumentListRequest
import com.garvatia.aino.data.model.DocumentTransactionListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

/*
 * Document requests: the document list, the document view detail, the transaction
 * list and the print data. Each one posts a typed resource with business and
 * financial year headers, and a body, and returns the raw response.
 */
class BusinessApiService(private val client: HttpClient) {

    /**
     * The path comes from the typed resource class, not a string. The response is returned unread,
     * so the caller must check the status and parse the body.
     */
    suspend fun getDocumentData(
        businessId: Long,
        financialYearId: Long,
        documentListRequest: DocumentListRequest
    ): HttpResponse {
        return client.post(
            Api.User.Business.FinancialYear.Document.DocumentList()
        ) {
            accept(ContentType.Application.Json)
            // The request object is sent as a JSON body, and this header tells the server how to
            // read it.
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // The header is named FinancialId, but it carries the financial year id. Every request
            // here uses the same two header names.
            header("FinancialId", financialYearId)
            setBody(documentListRequest)
        }
    }

    suspend fun getDocumentViewDetail(
        businessId: Long,
        financialYearId: Long,
        documentIdRequest: DocumentIdRequest
    ): HttpResponse {
        return client.post(
            Api.User.Business.FinancialYear.Document.DocumentViewDetails()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentIdRequest)
        }
    }

    suspend fun getDocumentTransactionList(
        businessId: Long,
        financialYearId: Long,
        documentTransactionListRequest: DocumentTransactionListRequest
    ): HttpResponse {
        return client.post(
            Api.User.Business.FinancialYear.Document.DocumentTransactionList()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentTransactionListRequest)
        }
    }

    suspend fun getDocumentPrintData(
        businessId: Long,
        financialYearId: Long,
        documentListPrintRequest: DocumentListPrintRequest
    ): HttpResponse {
        return client.post(
            Api.User.Business.FinancialYear.Document.DocumentListPrint()
        ) {
            // Printing may take longer than an ordinary request
            longRunningTimeout()
            // The headers and JSON settings match the other document requests; only the timeout
            // differs.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentListPrintRequest)
        }
    }

}
