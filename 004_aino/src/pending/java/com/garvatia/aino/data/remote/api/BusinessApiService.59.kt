package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AccountIdRequest
import com.garvatia.aino.data.model.AccountIdsRequest
import com.garvatia.aino.data.model.ChequeListRequest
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
 * Request functions for account operations, account names, account deletion and cheque lists.
 * Each one posts JSON to the API with the business and financial year headers set.
 */
class BusinessApiService(private val client: HttpClient) {
    suspend fun getAccountOperationData(
        businessId: Long,
        financialYearId: Long,
        request: AccountIdRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Account.AccountOperationData()) {
        accept(ContentType.Application.Json)
        // setBody relies on this JSON content type to pick a serializer for the request object, so
        // the body and this header must change together.
        contentType(ContentType.Application.Json)
        // Both ids are Long values and are written into the headers as decimal text.
        header("BusinessId", businessId)
        // The financial year id goes out under the header name FinancialId, and every method here
        // sends the same two header names.
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun getAccountNames(
        businessId: Long,
        financialYearId: Long,
        request: AccountIdsRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Account.AccountNames()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun deleteAccount(
        businessId: Long,
        financialYearId: Long,
        accountIdRequest: AccountIdRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Account.DeleteAccount()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(accountIdRequest)
    }

    suspend fun getChequeData(
        businessId: Long,
        financialYearId: Long,
        chequeListRequest: ChequeListRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Cheque.ChequeList()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(chequeListRequest)
    }

    suspend fun getContactChequeData(
        businessId: Long,
        financialYearId: Long,
        chequeListRequest: ChequeListRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Contact.ContactChequeList()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(chequeListRequest)
    }

}
