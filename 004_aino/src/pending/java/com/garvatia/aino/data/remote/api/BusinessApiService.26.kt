package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.DescriptionIdRequest
import com.garvatia.aino.data.model.DescriptionListRequest
import com.garvatia.aino.data.model.DescriptionOperationRequest
import com.garvatia.aino.data.model.GroupIdRequest
import com.garvatia.aino.data.model.SourceListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Request functions for deleting a group, listing, adding and deleting
// descriptions, and fetching source data. Each one posts JSON to a resource
// endpoint with the business and financial year ids as headers.
class BusinessApiService(private val client: HttpClient) {

    suspend fun deleteGroup(
        businessId: Long,
        financialYearId: Long,
        request: GroupIdRequest
    ): HttpResponse {
        // The raw HttpResponse is returned without reading or checking it, so the caller must
        // check the status and decode the body. The other four functions work the same way.
        return client.post(
            Api.User.Business.FinancialYear.Group.DeleteGroup()
        ) {
            accept(ContentType.Application.Json)
            // The JSON content type tells the client how to serialize the object passed to
            // setBody. Keep it alongside setBody in every function here.
            contentType(ContentType.Application.Json)

            // Both ids are written as their decimal text in headers rather than in the body, so
            // request models never carry them.
            header("BusinessId", businessId)
            // The header name is FinancialId, not the parameter's name; renaming it changes what
            // is sent.
            header("FinancialId", financialYearId)

            setBody(request)
        }
    }

    suspend fun getDescriptionList(
        businessId: Long,
        financialYearId: Long,
        request: DescriptionListRequest
    ): HttpResponse {
        // Listing also uses POST, because the filter is sent as a JSON body.
        return client.post(
            Api.User.Business.FinancialYear.Description.DescriptionList()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)

            header("BusinessId", businessId)
            header("FinancialId", financialYearId)

            setBody(request)
        }
    }

    suspend fun addDescription(
        businessId: Long,
        financialYearId: Long,
        request: DescriptionOperationRequest
    ): HttpResponse {
        return client.post(
            Api.User.Business.FinancialYear.Description.AddDescription()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)

            header("BusinessId", businessId)
            header("FinancialId", financialYearId)

            setBody(request)
        }
    }

    suspend fun deleteDescription(
        businessId: Long,
        financialYearId: Long,
        request: DescriptionIdRequest
    ): HttpResponse {
        return client.post(
            Api.User.Business.FinancialYear.Description.DeleteDescription()
        ) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)

            header("BusinessId", businessId)
            header("FinancialId", financialYearId)

            setBody(request)
        }
    }

    suspend fun getSourceData(
        businessId: Long,
        financialYearId: Long,
        sourceListRequest: SourceListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Source.SourceList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)

            header("BusinessId", businessId)
            header("FinancialId", financialYearId)

            setBody(sourceListRequest)
        }
    }
}
