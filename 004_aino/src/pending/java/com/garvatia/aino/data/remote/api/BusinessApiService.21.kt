package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ContactDraftListRequest
import com.garvatia.aino.data.model.ContactProductTradeListPrintRequest
import com.garvatia.aino.data.model.ContactProductTradeListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Every call returns the raw HttpResponse, so callers must decode the body and check the status.
 * Each request scopes itself with the BusinessId and FinancialId headers rather than path
 * segments.
 */
class BusinessApiService(private val client: HttpClient) {

    suspend fun getContactProductTradeList(
        businessId: Long,
        financialYearId: Long,
        request: ContactProductTradeListRequest
    ) = client.post(Api.User.Business.FinancialYear.Contact.ContactProductTradeList()) {
        accept(ContentType.Application.Json)
        // The request object goes out as a JSON body, so this content type must match it.
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun getContactProductTradePrintData(
        businessId: Long,
        financialYearId: Long,
        request: ContactProductTradeListPrintRequest
    ) = client.post(Api.User.Business.FinancialYear.Contact.ContactProductTradeListPrint()) {
        // Only the print and Excel export calls apply longRunningTimeout; the list calls keep the
        // client's default.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    /**
     * Reuses the list request type rather than the print request type.
     */
    suspend fun getContactProductTradeExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ContactProductTradeListRequest
    ) = client.post(Api.User.Business.FinancialYear.Contact.ContactProductTradeListExportExcel()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun getContactDraftList(
        businessId: Long,
        financialYearId: Long,
        request: ContactDraftListRequest
    ) = client.post(Api.User.Business.FinancialYear.Contact.ContactDraftList()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

}
