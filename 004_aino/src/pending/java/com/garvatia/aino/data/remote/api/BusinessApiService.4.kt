package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.HomeDashboardRequest
import com.garvatia.aino.data.model.UpdateOnboardingTourRequest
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
 * Every call scopes the request to one business and one financial year through the BusinessId and
 * FinancialId headers, and returns the raw HttpResponse, so status checks and body decoding are
 * the caller's job.
 */
class BusinessApiService(private val client: HttpClient) {

    // ── Get Home Dashboard ──────────────────────────────────────────────────
    suspend fun getHomeDashboardData(
        businessId: Long,
        financialYearId: Long,
        request: HomeDashboardRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.HomeData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // Ktor writes the Long header value as its decimal string, for example 42 becomes
            // "42".
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // The request object is turned into JSON only if the client has a JSON content
            // negotiation converter installed.
            setBody(request)
        }
    }

    // ── Get Onboarding Tour Data ────────────────────────────────────────────
    suspend fun getOnboardingTourData(
        businessId: Long,
        financialYearId: Long
    ): HttpResponse {
        // Sent as POST even though it only reads data. No body is set here, so only the headers
        // carry the business and year.
        return client.post(Api.User.Business.FinancialYear.Setting.OnboardingTourData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    // ── Update Onboarding Tour ──────────────────────────────────────────────
    suspend fun updateOnboardingTour(
        businessId: Long,
        financialYearId: Long,
        request: UpdateOnboardingTourRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.UpdateOnboardingTour()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    // ── Get Account Balance Data ────────────────────────────────────────────
    suspend fun getAccountBalanceData(
        businessId: Long,
        financialYearId: Long
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Balance.AccountBalanceData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    // ── Get Opening Transactions ────────────────────────────────────────────
    suspend fun getOpeningTransactions(
        businessId: Long,
        financialYearId: Long,
        accountKey: AccountKey
    ): HttpResponse {
        // The Resources plugin encodes accountKey into the URL as the Api class declares it, so no
        // body is sent.
        return client.post(Api.User.Business.FinancialYear.Balance.OpeningTransactions(accountKey = accountKey)) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    // ── Get Legal Reserve & Retained Earnings Opening Transactions ────────
    suspend fun getLegalReserveRetainedEarningsTransactions(
        businessId: Long,
        financialYearId: Long
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Balance.LegalReserveRetainedEarningsOpeningTransactions()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

}
