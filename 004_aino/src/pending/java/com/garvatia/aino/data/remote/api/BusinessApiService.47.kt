package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.CashFlowDetailRequest
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowListRequest
import com.garvatia.aino.data.model.InvoiceMultiIdBooleanRequest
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
 * Every call is a JSON POST scoped by the BusinessId and FinancialId headers. The raw HttpResponse
 * is returned, so status checks and body parsing stay with the caller.
 */
class BusinessApiService(
    private val client: HttpClient,
) {

    suspend fun changeInvoiceCheckout(
        businessId: Long,
        financialYearId: Long,
        invoiceMultiIdBooleanRequest: InvoiceMultiIdBooleanRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Invoice.ChangeInvoiceCheckout()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // Long ids are sent as their decimal text, such as 42 becoming "42".
            header("BusinessId", businessId)
            // The header is named FinancialId but carries the financial year id.
            header("FinancialId", financialYearId)
            setBody(invoiceMultiIdBooleanRequest)
        }
    }

    suspend fun changeInvoiceReturn(
        businessId: Long,
        financialYearId: Long,
        invoiceMultiIdBooleanRequest: InvoiceMultiIdBooleanRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Invoice.ChangeInvoiceReturn()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(invoiceMultiIdBooleanRequest)
        }
    }

    //CashFlow
    suspend fun getCashFlowData(
        direction: CashFlowDirection,
        businessId: Long,
        financialYearId: Long,
        cashFlowListRequest: CashFlowListRequest,
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Payment.CashFlowList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // The direction argument replaces any direction already set in the request, so one
            // request can serve both directions; a copy is sent and the caller's object is left as
            // passed.
            setBody(cashFlowListRequest.copy(direction = direction))
        }
    }

    suspend fun getCashFlowDetailData(
        businessId: Long,
        financialYearId: Long,
        request: CashFlowDetailRequest,
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Payment.CashFlowDetails()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }
}
