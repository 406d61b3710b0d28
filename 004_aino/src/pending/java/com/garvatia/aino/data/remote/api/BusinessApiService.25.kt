package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.GroupIdRequest
import com.garvatia.aino.data.model.GroupOperationRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Each call needs the Resources plugin on the client for these typed routes and a JSON content
 * converter for setBody.
 */
class BusinessApiService(private val client: HttpClient) {

    /**
     * Returns the raw HttpResponse; the status is not checked here, so callers must handle
     * non-success replies.
     */
    suspend fun getGroupItem(businessId: Long, financialYearId: Long, request: GroupIdRequest) = client.post(Api.User.Business.FinancialYear.Group.GetGroupItem()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        // header() sends each Long id as its decimal text.
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun addGroup(businessId: Long, financialYearId: Long, request: GroupOperationRequest) = client.post(Api.User.Business.FinancialYear.Group.AddGroup()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun editGroup(businessId: Long, financialYearId: Long, request: GroupOperationRequest) = client.post(Api.User.Business.FinancialYear.Group.EditGroup()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Reads also use POST because the group id travels in the JSON body, not the URL.
     */
    suspend fun getGroupDetail(businessId: Long, financialYearId: Long, request: GroupIdRequest) = client.post(Api.User.Business.FinancialYear.Group.GroupDetails()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun getGroupOperationData(businessId: Long, financialYearId: Long, request: GroupIdRequest) = client.post(Api.User.Business.FinancialYear.Group.GroupOperationData()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }
}
