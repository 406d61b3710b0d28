package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ChequeDetailRequest
import com.garvatia.aino.data.model.ChequeDocumentListRequest
import com.garvatia.aino.data.model.ChequeListPrintRequest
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
 * Each call scopes its request with the BusinessId and FinancialId headers and returns the raw
 * HttpResponse, so the caller must check the status and read the body.
 */
class BusinessApiService(private val client: HttpClient) {
    suspend fun getChequeDetailData(
        businessId: Long,
        financialYearId: Long,
        request: ChequeDetailRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Cheque.ChequeDetails()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            // The header is named FinancialId, not FinancialYearId. The Long is sent as its
            // decimal text, so 42 goes out as "42".
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getChequeDocumentData(
        businessId: Long,
        financialYearId: Long,
        request: ChequeDocumentListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Cheque.ChequeDocumentList()){
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getChequePrintData(
        businessId: Long,
        financialYearId: Long,
        chequeListPrintRequest: ChequeListPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Cheque.ChequeListPrint()){
            // Only the print and Excel export calls apply longRunningTimeout(); the detail and
            // document-list calls keep the client's default timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(chequeListPrintRequest)
        }
    }

    suspend fun getChequeExportExcelData(
        businessId: Long,
        financialYearId: Long,
        chequeListPrintRequest: ChequeListPrintRequest
    ): HttpResponse {
        // Export sends the same ChequeListPrintRequest body with a JSON Accept as print does; only
        // the route differs.
        return client.post(Api.User.Business.FinancialYear.Cheque.ChequeListExportExcel()){
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(chequeListPrintRequest)
        }
    }

}
