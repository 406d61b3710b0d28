package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.ProductInventoryListRequest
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
 * Every call posts to a typed route and returns the raw HttpResponse, so callers must check the
 * status and decode the body themselves.
 */
class BusinessApiService(
    private val client: HttpClient
) {
    /**
     * Only this call varies by account: accountKey is carried in the route object, so the server
     * gets it from the URL, not the headers or body.
     */
    suspend fun getOtherOpeningTransactions(businessId: Long, financialYearId: Long, accountKey: AccountKey): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.OtherOpeningTransactions(accountKey = accountKey)) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // Both headers scope the request to one business and one financial year; the Long ids
            // are sent as their decimal text.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun getCapitalOpeningTransactions(businessId: Long, financialYearId: Long): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.CapitalOpeningTransactions()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun getInventoryTransactions(businessId: Long, financialYearId: Long): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.InventoryTransactions()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun getReceivableDocumentsTransactions(businessId: Long, financialYearId: Long): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.ReceivableDocumentsTransactions()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun getCollectingDocumentsTransactions(businessId: Long, financialYearId: Long): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.CollectingDocumentsTransactions()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun getPayableDocumentsTransactions(businessId: Long, financialYearId: Long): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.PayableDocumentsTransactions()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun setProductInventories(businessId: Long, financialYearId: Long, request: ProductInventoryListRequest): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetProductInventories()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // Serializing this object needs a JSON content converter installed on the client;
            // without one, Ktor cannot send a non-text body and the call fails.
            setBody(request)
        }

}
