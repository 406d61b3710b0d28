package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.LedgerReportExportExcelRequest
import com.garvatia.aino.data.model.LedgerReportPrintRequest
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.data.model.TrialBalanceExportExcelRequest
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
 * Every call here is a POST that names the target business and financial year in the BusinessId
 * and FinancialId headers rather than in the resource path.
 */
class BusinessApiService(
    private val client: HttpClient
) {
    suspend fun getTrialBalanceReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: TrialBalanceExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.TrialBalanceExportExcel()) {
            longRunningTimeout()
            // The Excel and print endpoints are also read as JSON here, not as file bytes.
            accept(ContentType.Application.Json)
            // Set before setBody: Ktor's content negotiation picks the body serializer from this
            // type, and without it the request object is not turned into JSON.
            contentType(ContentType.Application.Json)
            // The Long ids are written as their decimal text, so 42 goes out as "42".
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getTrialBalanceTransactions(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.TrialBalanceTransactions()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getTrialBalanceTransactionsPrintData(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.TrialBalanceTransactionsPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getTrialBalanceTransactionsExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: LedgerReportExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.TrialBalanceTransactionsExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

}
