package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ProductBulkPriceUpdateRequest
import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.preparePost
import io.ktor.client.request.accept
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Every call sends the business and financial year as the BusinessId and FinancialId headers; the
 * route objects themselves take no arguments.
 */
class BusinessApiService(private val client: HttpClient) {

    // Multipart body: product fields plus the image files.
    suspend fun addProduct(
        businessId: Long,
        financialYearId: Long,
        productData: ProductOperationRequest,
        imageFiles: Map<String, ByteArray>
    ): HttpResponse {
        // execute() with no block reads the whole response into memory, so the caller can still
        // read its body after this returns.
        return client.preparePost(Api.User.Business.FinancialYear.Product.AddProduct()) {
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // No contentType call here: the multipart body carries its own multipart/form-data
            // type with a generated boundary.
            setBody(MultiPartFormDataContent(formData {
                appendProductForm(this, productData)
                appendProductImages(this, productData, imageFiles)
            }))
        }.execute()
    }

    suspend fun editProduct(
        businessId: Long,
        financialYearId: Long,
        productData: ProductOperationRequest,
        imageFiles: Map<String, ByteArray>
    ): HttpResponse {
        return client.preparePost(Api.User.Business.FinancialYear.Product.EditProduct()) {
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // Builds the same multipart body as addProduct, so a change to one should be matched
            // in the other.
            setBody(MultiPartFormDataContent(formData {
                appendProductForm(this, productData)
                appendProductImages(this, productData, imageFiles)
            }))
        }.execute()
    }

    suspend fun updateProductPrices(
        businessId: Long,
        financialYearId: Long,
        request: ProductBulkPriceUpdateRequest
    ): HttpResponse {
        return client.preparePost(Api.User.Business.FinancialYear.Product.UpdatePrice()) {
            accept(ContentType.Application.Json)
            // The request object is passed as is, so the JSON type declared here decides how the
            // client encodes it.
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }.execute()
    }

    suspend fun pinProduct(
        businessId: Long,
        financialYearId: Long,
        request: ProductIdRequest
    ): HttpResponse {
        return client.preparePost(Api.User.Business.FinancialYear.Product.PinProduct()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }.execute()
    }

    suspend fun unpinProduct(
        businessId: Long,
        financialYearId: Long,
        request: ProductIdRequest
    ): HttpResponse {
        // Same headers and body as pinProduct; only the route differs.
        return client.preparePost(Api.User.Business.FinancialYear.Product.UnpinProduct()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }.execute()
    }
}
