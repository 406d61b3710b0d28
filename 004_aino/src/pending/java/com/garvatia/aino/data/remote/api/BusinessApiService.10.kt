package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ProductIdRequest
import com.garvatia.aino.data.model.ProductListPrintRequest
import com.garvatia.aino.data.model.ProductMultiIdRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// This part of the class holds four request functions that post a resource with
// business and financial-year headers and a JSON body, then execute the request
// and return the raw response. The client field is declared here.
class BusinessApiService(private val client: HttpClient) {
    suspend fun getProductItem(
        businessId: Long,
        financialYearId: Long,
        request: ProductIdRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Product.GetProductItem()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // Both ids travel as headers, not in the body, sent as the decimal text of the Long.
            // The header names must match what the server reads and are repeated in all four
            // requests.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getProductPrintData(
        businessId: Long,
        financialYearId: Long,
        productListPrintRequest: ProductListPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Product.ProductListPrint()) {
            // Only the list print and Excel export requests call longRunningTimeout(); the item
            // and delete requests keep the client's default timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productListPrintRequest)
        }
    }

    suspend fun getProductExportExcelData(
        businessId: Long,
        financialYearId: Long,
        productListPrintRequest: ProductListPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Product.ProductListExportExcel()) {
            // Export reuses the print request body, so a field added to ProductListPrintRequest
            // reaches both print and export.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productListPrintRequest)
        }
    }

    suspend fun deleteProduct(
        businessId: Long,
        financialYearId: Long,
        productMultiIdRequest: ProductMultiIdRequest
    ): HttpResponse {
        // Deletion is a POST whose body carries several product ids. The raw response is returned,
        // so the caller decides what a failed status means.
        return client.post(Api.User.Business.FinancialYear.Product.DeleteProduct()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productMultiIdRequest)
        }
    }
}
