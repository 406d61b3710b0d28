package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.InvoiceListRequest
import com.garvatia.aino.data.model.ProjectIdRequest
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// POST endpoints for editing, reading and deleting projects, project operation data
// and invoice listing. Each one builds a JSON request from the business and financial
// year identifiers and a body, then executes it.
class BusinessApiService(
    private val client: HttpClient,
) {
    /**
     * Returns the raw response without checking its status, so decoding the body and handling
     * errors fall to the caller.
     */
    suspend fun editProject(businessId: Long,financialYearId: Long,request: ProjectOperationRequest):HttpResponse{
        return client.post(Api.User.Business.FinancialYear.Project.EditProject()){
            accept(ContentType.Application.Json)
            // The content type decides how setBody encodes the request object; it must stay JSON
            // to match the declared accept type.
            contentType(ContentType.Application.Json)
            // Both ids travel as headers, not in the body. header() sends the Long as its decimal
            // text, for example 42 becomes "42".
            header("BusinessId",businessId)
            header("FinancialId",financialYearId)
            setBody(request)
        }
    }
    /**
     * Reads use POST too, so the project id goes in a JSON body rather than the query string.
     */
    suspend fun getProjectDetail(businessId: Long,financialYearId: Long,request: ProjectIdRequest):HttpResponse{
        return client.post(Api.User.Business.FinancialYear.Project.ProjectDetails()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId",businessId)
            header("FinancialId",financialYearId)
            setBody(request)
        }
    }
    suspend fun getProjectOperationData(businessId: Long,financialYearId: Long,request: ProjectIdRequest):HttpResponse{
        return client.post(Api.User.Business.FinancialYear.Project.ProjectOperationData()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId",businessId)
            header("FinancialId",financialYearId)
            setBody(request)
        }
    }
    /**
     * Deletion is a POST with the id in the body, not an HTTP DELETE.
     */
    suspend fun deleteProject(businessId: Long,financialYearId: Long,request: ProjectIdRequest):HttpResponse{
        return client.post(Api.User.Business.FinancialYear.Project.DeleteProject()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId",businessId)
            header("FinancialId",financialYearId)
            setBody(request)
        }
    }
    suspend fun getInvoiceData(businessId: Long,financialYearId: Long,invoiceListRequest: InvoiceListRequest):HttpResponse{
        return client.post(Api.User.Business.FinancialYear.Invoice.InvoiceList()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId",businessId)
            header("FinancialId",financialYearId)
            setBody(invoiceListRequest)
        }
    }
}
