package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.TransferIdRequest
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
 * POST requests that read and write financial year transfers. Each request
 * sends the business and financial year identifiers as headers and a JSON body.
 */
class BusinessApiService(private val client: HttpClient) {

    /**
     * The raw response is returned unread, so checking the status and decoding the body are left
     * to the caller.
     */
    suspend fun getTransferDetail(
        businessId: Long,
        financialYearId: Long,
        transferIdRequest: TransferIdRequest
    ): HttpResponse {
        // The transfer id travels in the JSON body rather than the URL, so even this read is sent
        // as a POST.
        return client.post(Api.User.Business.FinancialYear.Transfer.TransferDetails()) {
            accept(ContentType.Application.Json)
            // The JSON content type lets the client's content negotiation pick a JSON serializer
            // for the object passed to setBody.
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // The header name is "FinancialId", not "FinancialYearId". It must match what the
            // server reads, whatever the parameter is called.
            header("FinancialId", financialYearId)
            setBody(transferIdRequest)
        }
    }

    suspend fun getTransferOperationData(
        businessId: Long,
        financialYearId: Long,
        transferIdRequest: TransferIdRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Transfer.TransferOperationData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(transferIdRequest)
        }
    }

    suspend fun getTransferViewDetail(
        businessId: Long,
        financialYearId: Long,
        transferIdRequest: TransferIdRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Transfer.TransferViewDetails()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(transferIdRequest)
        }
    }

    suspend fun addTransfer(
        businessId: Long,
        financialYearId: Long,
        operationTransferRequest: OperationTransferRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Transfer.AddTransfer()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(operationTransferRequest)
        }
    }

    /**
     * Add and edit send the same request type to different routes.
     */
    suspend fun editTransfer(
        businessId: Long,
        financialYearId: Long,
        operationTransferRequest: OperationTransferRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Transfer.EditTransfer()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(operationTransferRequest)
        }
    }
}
