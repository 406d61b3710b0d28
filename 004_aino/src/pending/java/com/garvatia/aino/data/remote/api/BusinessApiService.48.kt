package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AddPaymentRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CashFlowDetailRequest
import com.garvatia.aino.data.model.CashFlowTransactionListRequest
import com.garvatia.aino.data.model.EditReceiveRequest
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
 * Thin wrapper over the business endpoints. Each call returns the raw HttpResponse, so checking
 * the status and decoding the body are left to the caller.
 */
class BusinessApiService(private val client: HttpClient) {

    // Cash Flow

    suspend fun getCashFlowOperationData(
        businessId: Long,
        financialYearId: Long,
        request: CashFlowDetailRequest
    ): HttpResponse {
        // Fetching uses POST because the filter criteria travel in the JSON body, not in the query
        // string.
        return client.post(Api.User.Business.FinancialYear.Payment.CashFlowOperationData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // Every call is scoped by these two headers; the Long ids are sent as their decimal
            // text.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getCashFlowTransactionListData(
        businessId: Long,
        financialYearId: Long,
        request: CashFlowTransactionListRequest
    ): HttpResponse {
        // Same transport as the operation data call; only the endpoint and request type differ.
        return client.post(Api.User.Business.FinancialYear.Payment.CashFlowTransactionList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Receive

    suspend fun addReceive(
        businessId: Long,
        financialYearId: Long,
        request: AddReceiveRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Receive.AddReceive()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun editReceive(
        businessId: Long,
        financialYearId: Long,
        request: EditReceiveRequest
    ): HttpResponse {
        // Editing also goes out as POST rather than PUT, to its own endpoint.
        return client.post(Api.User.Business.FinancialYear.Receive.EditReceive()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // Payment

    suspend fun addPayment(
        businessId: Long,
        financialYearId: Long,
        request: AddPaymentRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Payment.AddPayment()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

}
