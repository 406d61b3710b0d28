package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductMultiIdRequest
import com.garvatia.aino.data.model.ProductTransactionListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Product endpoints: showing, hiding, detail, operation data and transaction list.
// Each method builds a POST request with business and financial year headers
// and a request body, then executes it.
class BusinessApiService(private val client: HttpClient) {

    // --- Product Management ---

    suspend fun showProducts(
        businessId: Long,
        financialYearId: Long,
        request: ProductMultiIdRequest
    ): HttpResponse {
        // The resources plugin builds the URL path from the resource class, so the endpoint
        // changes only through Api, not here.
        return client.post(Api.User.Business.FinancialYear.Product.ShowProduct()) {
            accept(ContentType.Application.Json)
            // The request body is an object, not text, so Ktor's content negotiation picks its
            // serializer from this content type; without it the body is not encoded as JSON.
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // The header is named FinancialId while the parameter is financialYearId; the server
            // reads this exact name, and the Long is sent as its decimal text.
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun hideProducts(
        businessId: Long,
        financialYearId: Long,
        request: ProductMultiIdRequest
    ): HttpResponse {
        // Takes the same multi-id body as showProducts; the two differ only in endpoint.
        return client.post(Api.User.Business.FinancialYear.Product.HideProduct()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getProductDetail(
        businessId: Long,
        financialYearId: Long,
        productIdRequest: ProductIdRequest
    ): HttpResponse {
        // Still a POST, because the product id goes in the body rather than the URL.
        return client.post(Api.User.Business.FinancialYear.Product.ProductDetails()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productIdRequest)
        }
    }

    suspend fun getProductOperationData(
        businessId: Long,
        financialYearId: Long,
        productIdRequest: ProductIdRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Product.ProductOperationData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productIdRequest)
        }
    }

    suspend fun getProductTransactionList(
        businessId: Long,
        financialYearId: Long,
        request: ProductTransactionListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Product.ProductTransactionList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }
}
