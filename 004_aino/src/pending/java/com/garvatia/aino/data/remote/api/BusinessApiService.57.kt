package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AccountListRequest
import com.garvatia.aino.data.model.DocumentLockRequest
import com.garvatia.aino.data.model.DocumentMultiIdRequest
import com.garvatia.aino.data.model.OperationDocumentRequest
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
 * Suspend requests for financial year documents and account lists, each sent
 * as a JSON POST with the business and financial year identifiers in the headers.
 */
class BusinessApiService(private val client: HttpClient) {

    /**
     * Returns the raw response; nothing here checks the status, so callers read it before using
     * the body.
     */
    suspend fun addDocument(
        businessId: Long,
        financialYearId: Long,
        operationDocumentRequest: OperationDocumentRequest
    ): HttpResponse {
        // The path comes from the resource class, so the client needs the Resources plugin
        // installed.
        return client.post(Api.User.Business.FinancialYear.Document.AddDocument()) { // ✨ استفاده از کلاس Resource
            accept(ContentType.Application.Json)
            // Without this content type, the client's content negotiation would not serialize the
            // request object as JSON.
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // The financial year goes in a header named FinancialId, not in the path; both ids are
            // sent as decimal text.
            header("FinancialId", financialYearId)
            setBody(operationDocumentRequest)
        }
    }

    suspend fun editDocument(
        businessId: Long,
        financialYearId: Long,
        operationDocumentRequest: OperationDocumentRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Document.EditDocument()) { // ✨ استفاده از کلاس Resource
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(operationDocumentRequest)
        }
    }

    /**
     * Sent as POST, so the id list travels in the JSON body instead of the URL.
     */
    suspend fun deleteDocument(
        businessId: Long,
        financialYearId: Long,
        documentMultiIdRequest: DocumentMultiIdRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Document.DeleteDocument()) { // ✨ استفاده از کلاس Resource
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentMultiIdRequest)
        }
    }

    /**
     * Like delete, this is a POST; which documents change is carried only in the request body.
     */
    suspend fun changeDocumentLock(
        businessId: Long,
        financialYearId: Long,
        documentMultiIdBooleanRequest: DocumentLockRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Document.ChangeDocumentLock()) { // ✨ استفاده از کلاس Resource
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentMultiIdBooleanRequest)
        }
    }

    /**
     * دریافت داده‌های حساب‌ها.
     */
    suspend fun getAccountData(
        businessId: Long,
        financialYearId: Long,
        accountListRequest: AccountListRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Account.AccountList()) { // ✨ استفاده از کلاس Resource
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(accountListRequest)
    }
}
