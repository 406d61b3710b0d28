package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.CollectingChequeBalanceListRequest
import com.garvatia.aino.data.model.ContactBalanceListRequest
import com.garvatia.aino.data.model.OtherBalanceListRequest
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Requests that save opening balances and fetch a preference image for a business
// and financial year.
class BusinessApiService(private val client: HttpClient) {

    /**
     * The response is returned without a status check here, so callers must inspect it themselves.
     */
    suspend fun setCollectingChequeBalances(
        businessId: Long,
        financialYearId: Long,
        request: CollectingChequeBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetCollectingChequeBalances()) {
            accept(ContentType.Application.Json)
            // Marks the body as JSON to match the Accept header.
            contentType(ContentType.Application.Json)
            // Business and financial year travel as headers rather than in the resource path; each
            // Long is sent as its decimal text.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    suspend fun setOtherBalances(
        businessId: Long,
        financialYearId: Long,
        accountKey: AccountKey,
        request: OtherBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetOtherBalances()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // The request is sent with the given account key in place of its own.
            setBody(request.copy(accountKey))
        }

    suspend fun setContactBalances(
        businessId: Long,
        financialYearId: Long,
        request: ContactBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetContactBalances()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * preferenceKey and imageName go into the resource location, while business and year stay in
     * headers like the posts above.
     */
    suspend fun getPreferenceImage(
        businessId: Long,
        financialYearId: Long,
        preferenceKey: PreferenceKey,
        imageName: String,
    ): HttpResponse =
        client.get(
            Api.User.Business.FinancialYear.Setting.PreferenceImage(
                preferenceKey = preferenceKey,
                imageName = imageName,
            )
        ) {
            // Any image subtype is accepted, and no content type is set because this GET sends no
            // body.
            accept(ContentType.Image.Any)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
}
