package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ContactOtherListPrintRequest
import com.garvatia.aino.data.model.ContactOtherListRequest
import com.garvatia.aino.data.model.ContactViewExportExcelRequest
import com.garvatia.aino.data.model.ProductPriceListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Every call posts a JSON body and scopes it to one business and financial year through the
 * BusinessId and FinancialId headers rather than the resource path.
 */
class BusinessApiService(private val client: HttpClient) {

    suspend fun getContactOtherPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ContactOtherListPrintRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Contact.ContactOtherListPrint()) {
            // Print and export calls set longRunningTimeout; the price list call does not.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // Ktor writes the Long header values as their decimal text, so 42 is sent as "42".
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // The body is serialized according to the JSON content type set above.
            setBody(request)
        }

    suspend fun getContactOtherExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ContactOtherListRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Contact.ContactOtherListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun getContactViewExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ContactViewExportExcelRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Contact.ContactViewExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun getProductPriceList(
        businessId: Long,
        financialYearId: Long,
        productPriceListRequest: ProductPriceListRequest
    ) =
        client.post(Api.User.Business.FinancialYear.ProductPrice.ProductPriceList()) {
            // This request runs without longRunningTimeout.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(productPriceListRequest)
        }
}
