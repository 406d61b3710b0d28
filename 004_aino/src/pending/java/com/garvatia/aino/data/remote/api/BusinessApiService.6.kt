package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.LegalReserveRetainedEarningsBalanceListRequest
import com.garvatia.aino.data.model.PaidChequeBalanceListRequest
import com.garvatia.aino.data.model.ReceivedChequeBalanceListRequest
import com.garvatia.aino.data.model.SourceBalanceListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Methods that submit the balance lists for source, legal reserve and retained
// earnings, paid cheques and received cheques for a business and financial year.
class BusinessApiService(private val client: HttpClient) {
    /**
     * Posts the source balance list for one business and financial year and returns the raw
     * response, so the caller reads the status and body.
     */
    suspend fun setSourceBalances(
        businessId: Long,
        financialYearId: Long,
        request: SourceBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetSourceBalances()) {
            accept(ContentType.Application.Json)
            // Ktor picks the encoder for setBody from this content type, so without it the request
            // object has no format to be serialized in.
            contentType(ContentType.Application.Json)
            // The resource path carries no ids, so the business and financial year travel only in
            // these headers; the names must stay exactly "BusinessId" and "FinancialId", each id
            // as its decimal string.
            headers {
                append("BusinessId", businessId.toString())
                append("FinancialId", financialYearId.toString())
            }
            setBody(request)
        }

    suspend fun setLegalReserveRetainedEarningsBalances(
        businessId: Long,
        financialYearId: Long,
        request: LegalReserveRetainedEarningsBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetLegalReserveRetainedEarningsBalances()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            headers {
                append("BusinessId", businessId.toString())
                append("FinancialId", financialYearId.toString())
            }
            setBody(request)
        }

    suspend fun setPaidChequeBalances(
        businessId: Long,
        financialYearId: Long,
        request: PaidChequeBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetPaidChequeBalances()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            headers {
                append("BusinessId", businessId.toString())
                append("FinancialId", financialYearId.toString())
            }
            setBody(request)
        }

    suspend fun setReceivedChequeBalances(
        businessId: Long,
        financialYearId: Long,
        request: ReceivedChequeBalanceListRequest,
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Balance.SetReceivedChequeBalances()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            headers {
                append("BusinessId", businessId.toString())
                append("FinancialId", financialYearId.toString())
            }
            setBody(request)
        }

}
