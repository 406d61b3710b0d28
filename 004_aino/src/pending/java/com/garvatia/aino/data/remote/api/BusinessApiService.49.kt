package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowListPrintRequest
import com.garvatia.aino.data.model.EditPaymentRequest
import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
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
 * Each call returns the raw HttpResponse without checking its status, so callers must handle error
 * codes and read the body themselves.
 */
class BusinessApiService(
    private val client: HttpClient
) {
    suspend fun editPayment(
        businessId: Long,
        financialYearId: Long,
        request: EditPaymentRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Payment.EditPayment()) {
            accept(ContentType.Application.Json)
            // The JSON content type lets content negotiation serialize the object passed to
            // setBody; without it the body would not be sent as JSON.
            contentType(ContentType.Application.Json)
            // Every call scopes the request through the BusinessId and FinancialId headers rather
            // than the path.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * direction wins over any direction in the request's filters; copies are sent, so the caller's
     * request object stays unchanged.
     */
    suspend fun getCashFlowPrintData(
        direction: CashFlowDirection,
        businessId: Long,
        financialYearId: Long,
        cashFlowListPrintRequest: CashFlowListPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Payment.CashFlowListPrint()) {
            // The print and export calls use the longer timeout; editPayment keeps the client's
            // default.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // The requested direction overrides the one in the filters
            setBody(
                cashFlowListPrintRequest.copy(
                    filters = cashFlowListPrintRequest.filters.copy(
                        direction = direction
                    )
                )
            )
        }
    }

    suspend fun getCashFlowExportExcelData(
        direction: CashFlowDirection,
        businessId: Long,
        financialYearId: Long,
        cashFlowListPrintRequest: CashFlowListPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Payment.CashFlowListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // The requested direction overrides the one in the filters
            setBody(
                cashFlowListPrintRequest.copy(
                    filters = cashFlowListPrintRequest.filters.copy(
                        direction = direction
                    )
                )
            )
        }
    }

    suspend fun getPrintCashFlowReceiptsData(
        businessId: Long,
        financialYearId: Long,
        request: PrintCashFlowReceiptRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Payment.PrintCashFlowReceipts()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

}
