package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ProductCustomerVendorListPrintRequest
import com.garvatia.aino.data.model.ProductCustomerVendorListRequest
import com.garvatia.aino.data.model.ProductTransactionListPrintRequest
import com.garvatia.aino.data.model.ProductTransactionListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Wraps the product report endpoints. Every call is a JSON POST that accepts JSON back, and scopes
 * the request by business and financial year through headers, since the resource classes are built
 * with no arguments.
 */
class BusinessApiService(
    private val client: HttpClient,
) {

    /**
     * Returns the raw HttpResponse, so callers check the status and read the body themselves.
     */
    suspend fun getProductTransactionPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ProductTransactionListPrintRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Product.ProductTransactionListPrint(),
    ) {
        // The print and export calls set longRunningTimeout() first; the list call below does not.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        // The financial year id is sent under the header name FinancialId.
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun getProductTransactionExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ProductTransactionListRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Product.ProductTransactionListExportExcel(),
    ) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun getProductCustomerVendorList(
        businessId: Long,
        financialYearId: Long,
        request: ProductCustomerVendorListRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Product.ProductCustomerVendorList(),
    ) {
        // With no longRunningTimeout() here, this list request keeps the client's defaults.
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun getProductCustomerVendorPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ProductCustomerVendorListPrintRequest,
    ) = client.post(
        resource = Api.User.Business.FinancialYear.Product.ProductCustomerVendorListPrint(),
    ) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

}
