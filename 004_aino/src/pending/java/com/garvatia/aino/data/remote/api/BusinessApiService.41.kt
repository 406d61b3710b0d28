package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.SourceIdRequest
import com.garvatia.aino.data.model.SourceOperationRequest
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
 * Source-related request methods (add, edit, detail, operation data and item).
 * Each method builds a POST request against a resource, accepts and sends JSON,
 * sets the business and financial year headers and a request body, then executes it.
 */
class BusinessApiService (
    private val client: HttpClient
) {

    // Source endpoints
    suspend fun addSource(
        businessId: Long,
        financialYearId: Long,
        request: SourceOperationRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Source.AddSource()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // The header is named FinancialId, but it carries the financial year id. Ktor writes
            // the Long as decimal text, so 42 becomes "42".
            header("FinancialId", financialYearId)
            // The typed object is passed as is. Ktor's content negotiation, if installed, picks a
            // JSON converter from the content type set above, and that converter writes the body.
            setBody(request)
        }

    suspend fun editSource(
        businessId: Long,
        financialYearId: Long,
        request: SourceOperationRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Source.EditSource()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Reads also go through POST, with the source id in the JSON body rather than in the URL.
     */
    suspend fun getSourceDetail(
        businessId: Long,
        financialYearId: Long,
        request: SourceIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Source.SourceDetails()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun getSourceOperationData(
        businessId: Long,
        financialYearId: Long,
        request: SourceIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Source.SourceOperationData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * This sends the same SourceIdRequest as getSourceDetail, but to a different resource.
     */
    suspend fun getSourceItem(
        businessId: Long,
        financialYearId: Long,
        request: SourceIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Source.GetSourceItem()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
}
