package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.DocumentIdRequest
import com.garvatia.aino.data.model.DocumentListPrintRequest
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Every call here is a POST whose business and financial-year scope travels in the BusinessId and
 * FinancialId headers, not in the resource path.
 */
class BusinessApiService(private val client: HttpClient) {

    //Document
    suspend fun getPrintAccountingDocumentsData(
        businessId: Long,
        financialYearId: Long, request: PrintAccountingDocumentRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Document.PrintAccountingDocuments()) {
            // Only the print and Excel export calls use the long-running timeout. The detail and
            // operation-data calls keep the client's default.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // The Long ids are sent as their decimal text, so 42 becomes the header value "42".
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun getDocumentExportExcelData(
        businessId: Long,
        financialYearId: Long, documentListPrintRequest: DocumentListPrintRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Document.DocumentListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentListPrintRequest)
        }

    /**
     * This call and getDocumentOperationData send the same DocumentIdRequest body and differ only
     * in the endpoint.
     */
    suspend fun getDocumentDetail(
        businessId: Long,
        financialYearId: Long, documentIdRequest: DocumentIdRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Document.DocumentDetails()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentIdRequest)
        }

    suspend fun getDocumentOperationData(
        businessId: Long,
        financialYearId: Long, documentIdRequest: DocumentIdRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Document.DocumentOperationData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(documentIdRequest)
        }
}
