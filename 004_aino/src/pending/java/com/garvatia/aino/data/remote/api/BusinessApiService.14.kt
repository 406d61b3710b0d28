package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ProductCustomerVendorListRequest
import com.garvatia.aino.data.model.ProductDraftListPrintRequest
import com.garvatia.aino.data.model.ProductDraftListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Product export and draft list requests, each posting a resource with business
// and financial year headers and a JSON body.
class BusinessApiService(private val client: HttpClient) {
    /**
     * Each method returns the response of the post itself, so callers decode the body and check
     * its status.
     */
    suspend fun getProductCustomerVendorExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ProductCustomerVendorListRequest
    ) = client.post(Api.User.Business.FinancialYear.Product.ProductCustomerVendorListExportExcel()) {
        // Export and print calls use longRunningTimeout; the plain draft list at
        // getProductDraftList does not, so it keeps the client's default timeout.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        // The header is named FinancialId, not FinancialYearId, although it carries
        // financialYearId.
        header("FinancialId", financialYearId)
        setBody<ProductCustomerVendorListRequest>(request)
    }

    suspend fun getProductDraftList(
        businessId: Long,
        financialYearId: Long,
        request: ProductDraftListRequest
    ) = client.post(Api.User.Business.FinancialYear.Product.ProductDraftList()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        // The explicit type argument tells setBody the declared body type, so the request is
        // serialized as ProductDraftListRequest.
        setBody<ProductDraftListRequest>(request)
    }

    suspend fun getProductDraftPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ProductDraftListPrintRequest
    ) = client.post(Api.User.Business.FinancialYear.Product.ProductDraftListPrint()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody<ProductDraftListPrintRequest>(request)
    }

    suspend fun getProductDraftExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ProductDraftListRequest
    ) = client.post(Api.User.Business.FinancialYear.Product.ProductDraftListExportExcel()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody<ProductDraftListRequest>(request)
    }
}
