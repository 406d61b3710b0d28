package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AccountIdRequest
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Every call here is a POST, reads included, and each one is scoped by the business and
 * financial-year IDs sent as headers rather than in the path.
 */
class BusinessApiService(private val client: HttpClient) {

    // Account
    suspend fun getAccountSimpleList(businessId: Long, financialYearId: Long) =
        client.post(Api.User.Business.FinancialYear.Account.AccountSimpleList()) {
            // No body is sent here, so the JSON content type only declares the format.
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // The server reads the financial year from the header named "FinancialId", so keep
            // that exact name.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun getAccountDetail(businessId: Long, financialYearId: Long, request: AccountIdRequest) =
        client.post(Api.User.Business.FinancialYear.Account.AccountDetails()) {
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // Sending the request object as JSON needs a serializer installed on the client.
            setBody(request)
        }

    suspend fun getAccountItem(businessId: Long, financialYearId: Long, request: AccountIdRequest) =
        client.post(Api.User.Business.FinancialYear.Account.GetAccountItem()) {
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    suspend fun addAccount(businessId: Long, financialYearId: Long, request: AccountOperationRequest) =
        client.post(Api.User.Business.FinancialYear.Account.AddAccount()) {
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
    /**
     * Edit takes the same request type as add.
     */
    suspend fun editAccount(businessId: Long, financialYearId: Long, request: AccountOperationRequest) =
        client.post(Api.User.Business.FinancialYear.Account.EditAccount()) {
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            setBody(request)
        }
}
