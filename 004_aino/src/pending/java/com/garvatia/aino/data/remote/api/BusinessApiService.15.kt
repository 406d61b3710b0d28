package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ProductOtherAccountListRequest
import com.garvatia.aino.data.model.ProductOtherListPrintRequest
import com.garvatia.aino.data.model.ProductOtherListRequest
import com.garvatia.aino.data.remote.resources.Api.User.Business.FinancialYear.Product
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * POST calls that send product-other requests for a business and financial year
 * and return the raw responses.
 */
class BusinessApiService(private val client: HttpClient) {

    suspend fun getProductOtherAccountList(
        businessId: Long, financialYearId: Long, request: ProductOtherAccountListRequest
    ): HttpResponse = client.post(Product.ProductOtherAccountList()) {
        accept(ContentType.Application.Json)
        // accept asks for a JSON reply, and contentType marks the body set below as JSON.
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        // The financial year id is sent under the header name "FinancialId". Every call in this
        // class sets the same two headers.
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun getProductOtherList(
        businessId: Long,
        financialYearId: Long,
        request: ProductOtherListRequest
    ): HttpResponse =
        client.post(Product.ProductOtherList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun getProductOtherPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ProductOtherListPrintRequest
    ): HttpResponse = client.post(Product.ProductOtherListPrint()) {
        // Only the print and export calls apply longRunningTimeout(); the two list calls keep the
        // client's default.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Takes the same ProductOtherListRequest as getProductOtherList but posts it to the export
     * resource.
     */
    suspend fun getProductOtherExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ProductOtherListRequest
    ): HttpResponse = client.post(Product.ProductOtherListExportExcel()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }
}
