package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.GroupListRequest
import com.garvatia.aino.data.model.ProductPriceIdRequest
import com.garvatia.aino.data.model.ProductPriceOperationRequest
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
 * Every call is a POST to a typed resource route, so the client needs the Resources plugin and
 * JSON content negotiation installed. The raw HttpResponse is returned without any status check,
 * so callers must check it.
 */
class BusinessApiService(private val client: HttpClient) {

    // ── Product price ──────────────────────────────────────────────────────────

    suspend fun getProductPriceItem(businessId: Long, financialYearId: Long, request: ProductPriceIdRequest): HttpResponse =
        client.post(Api.User.Business.FinancialYear.ProductPrice.GetProductPriceItem()) {
            accept(ContentType.Application.Json)
            // The JSON content type picks the serializer that setBody uses below.
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // The financial year id goes under the header name "FinancialId". Both headers carry
            // the Long as its decimal string, so 42 is sent as "42".
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun addProductPrice(businessId: Long, financialYearId: Long, request: ProductPriceOperationRequest): HttpResponse =
        client.post(Api.User.Business.FinancialYear.ProductPrice.AddProductPrice()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun editProductPrice(businessId: Long, financialYearId: Long, request: ProductPriceOperationRequest): HttpResponse =
        client.post(Api.User.Business.FinancialYear.ProductPrice.EditProductPrice()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Deletion is a POST that carries the id in the body, not an HTTP DELETE.
     */
    suspend fun deleteProductPrice(businessId: Long, financialYearId: Long, request: ProductPriceIdRequest): HttpResponse =
        client.post(Api.User.Business.FinancialYear.ProductPrice.DeleteProductPrice()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    // ── Group ──────────────────────────────────────────────────────────────────

    suspend fun getGroupData(
        businessId: Long,
        financialYearId: Long,
        groupListRequest: GroupListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Group.GroupList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(groupListRequest)
        }
}
