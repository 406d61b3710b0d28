package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ProjectIdRequest
import com.garvatia.aino.data.model.ProjectListRequest
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.model.SourceIdRequest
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
 * Each call POSTs JSON to a typed route from Api and scopes it with the BusinessId and FinancialId
 * headers. The raw HttpResponse is returned, so checking the status and decoding the body are left
 * to the caller.
 */
class BusinessApiService(private val client: HttpClient) {





    suspend fun deleteSource(
        businessId: Long,
        financialYearId: Long,
        sourceIdRequest: SourceIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Source.DeleteSource()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // The Long is sent as its decimal text, so 42 goes out as "42".
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(sourceIdRequest)
        }

    /**
     * Reads also use POST, with the list criteria carried in the JSON body rather than the URL.
     */
    suspend fun getProjectData(
        businessId: Long,
        financialYearId: Long,
        projectListRequest: ProjectListRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Project.ProjectList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(projectListRequest)
        }

    suspend fun getProjectItem(
        businessId: Long,
        financialYearId: Long,
        request: ProjectIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Project.GetProjectItem()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * No body is set; the two headers alone select the business and financial year.
     */
    suspend fun getDefaultProject(
        businessId: Long,
        financialYearId: Long
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Project.DefaultProject()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun addProject(
        businessId: Long,
        financialYearId: Long,
        request: ProjectOperationRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Project.AddProject()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

}
