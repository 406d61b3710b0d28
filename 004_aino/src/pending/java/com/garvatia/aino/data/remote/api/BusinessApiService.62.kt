package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ChequeIdRequest
import com.garvatia.aino.data.model.PassPaidChequeRequest
import com.garvatia.aino.data.model.PassReceivingChequeRequest
import com.garvatia.aino.data.model.PreferenceImageFormat
import com.garvatia.aino.data.model.ReturnPaidChequeRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Each call posts to a typed Api resource path and returns the raw response, so status checks and
 * body decoding are left to the caller.
 */
class BusinessApiService(private val client: HttpClient) {


    suspend fun passReceivingCheque(businessId: Long, financialYearId: Long, request: PassReceivingChequeRequest) = client.post(
        Api.User.Business.FinancialYear.Cheque.PassReceivingCheque()
    ) {
        accept(ContentType.Application.Json)
        // Declaring JSON here lets setBody serialize the request object as JSON rather than
        // sending it as plain content.
        contentType(ContentType.Application.Json)
        // Both headers must accompany every cheque call because the Api resources shown take no
        // ids, so they scope the request to one business and financial year.
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun passPaidCheque(businessId: Long, financialYearId: Long, request: PassPaidChequeRequest) = client.post(
        Api.User.Business.FinancialYear.Cheque.PassPaidCheque()
    ) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun normalPaidCheque(businessId: Long, financialYearId: Long, request: ChequeIdRequest) = client.post(
        Api.User.Business.FinancialYear.Cheque.NormalPaidCheque()
    ) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun returnPaidCheque(businessId: Long, financialYearId: Long, request: ReturnPaidChequeRequest) = client.post(
        Api.User.Business.FinancialYear.Cheque.ReturnPaidCheque()
    ) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }


    private fun PreferenceImageFormat.toContentType(): ContentType {
        return when(this) {
            PreferenceImageFormat.JPEG -> ContentType.Image.JPEG
            PreferenceImageFormat.PNG -> ContentType.Image.PNG
        }
    }
}
