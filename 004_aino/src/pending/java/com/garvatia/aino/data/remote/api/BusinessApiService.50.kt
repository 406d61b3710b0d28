package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowIdRequest
import com.garvatia.aino.data.model.CashFlowMultiIdRequest
import com.garvatia.aino.data.model.TransferListPrintRequest
import com.garvatia.aino.data.model.TransferListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Posts transfer and cash flow requests for a business and financial year through the HTTP client.
class BusinessApiService(
    private val client: HttpClient
) {
    // --- Transfer list ------------------------------------------------------------

    suspend fun getTransferData(
        businessId: Long,
        financialYearId: Long,
        transferListRequest: TransferListRequest
    ): HttpResponse {
        return client.post(resource = Api.User.Business.FinancialYear.Transfer.TransferList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // Business and financial year are sent as headers rather than in the body; Ktor writes
            // each Long as its decimal string.
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(transferListRequest)
        }
    }

    // --- Transfer print -----------------------------------------------------------

    suspend fun getTransferPrintData(
        businessId: Long,
        financialYearId: Long,
        transferListPrintRequest: TransferListPrintRequest
    ): HttpResponse {
        return client.post(resource = Api.User.Business.FinancialYear.Transfer.TransferListPrint()) {
            // Print and export are the only calls here that apply longRunningTimeout(); the list
            // and delete calls keep the client's default timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(transferListPrintRequest)
        }
    }

    // --- Transfer export excel ----------------------------------------------------

    suspend fun getTransferExportExcelData(
        businessId: Long,
        financialYearId: Long,
        transferListPrintRequest: TransferListPrintRequest
    ): HttpResponse {
        return client.post(resource = Api.User.Business.FinancialYear.Transfer.TransferListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // Export sends the same TransferListPrintRequest body type as print.
            setBody(transferListPrintRequest)
        }
    }

    // --- Delete cash flows --------------------------------------------------------

    suspend fun deleteCashFlow(
        direction: CashFlowDirection,
        businessId: Long,
        financialYearId: Long,
        ids: List<Long>
    ): HttpResponse {
        // Deletion goes through POST so the ids can travel in the JSON body.
        return client.post(resource = Api.User.Business.FinancialYear.Payment.DeleteCashFlow()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // All ids go in one request, each wrapped in its own CashFlowIdRequest and tagged with
            // a single direction. An empty ids list is not rejected here and is sent as an empty
            // list.
            setBody(
                CashFlowMultiIdRequest(
                    direction,
                    ids.map { CashFlowIdRequest(it) }.toMutableList()
                )
            )
        }
    }
}
