package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ChequeIdRequest
import com.garvatia.aino.data.model.PassReceivedChequeRequest
import com.garvatia.aino.data.model.ReceivingChequeRequest
import com.garvatia.aino.data.model.ReturnReceivedChequeRequest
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
 * Cheque endpoints: each posts a JSON request to a financial year cheque
 * resource and returns the raw response.
 */
class BusinessApiService(
    private val client: HttpClient
) {

    /**
     * All four calls repeat the same setup, so a change to the headers or content type has to be
     * made in each of them.
     */
    suspend fun passReceivedCheque(
        businessId: Long,
        financialYearId: Long,
        request: PassReceivedChequeRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Cheque.PassReceivedCheque()) {
        accept(ContentType.Application.Json)
        // setBody converts the request object according to this content type, so it must stay JSON
        // for the request to be sent as JSON.
        contentType(ContentType.Application.Json)
        // The business and financial year go in headers, not in the path. Each Long id is sent as
        // its decimal text, so 42 becomes "42".
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun normalReceivedCheque(
        businessId: Long,
        financialYearId: Long,
        request: ChequeIdRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Cheque.NormalReceivedCheque()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun returnReceivedCheque(
        businessId: Long,
        financialYearId: Long,
        request: ReturnReceivedChequeRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Cheque.ReturnReceivedCheque()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun setReceivingCheque(
        businessId: Long,
        financialYearId: Long,
        request: ReceivingChequeRequest
    ): HttpResponse = client.post(Api.User.Business.FinancialYear.Cheque.SetReceivingCheque()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }
}
