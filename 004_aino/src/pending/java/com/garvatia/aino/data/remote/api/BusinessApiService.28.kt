package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.BalanceSheetReportRequest
import com.garvatia.aino.data.model.ProfitLossReportExportExcelRequest
import com.garvatia.aino.data.model.ProfitLossReportPrintRequest
import com.garvatia.aino.data.model.UserLogListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Report requests post a JSON body scoped to a business and financial year
// and return the raw HTTP response.
class BusinessApiService(
    private val client: HttpClient
) {

    suspend fun getUserLogData(
        businessId: Long,
        financialYearId: Long,
        request: UserLogListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.UserLogList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // Ktor's header() takes any value and sends its toString(), so the Long ids go as
            // decimal text.
            header("BusinessId", businessId)
            // The financial year id travels in a header named "FinancialId", not
            // "FinancialYearId"; the header names must match what the server reads.
            header("FinancialId", financialYearId)
            // A non-String body relies on the client's content negotiation to serialize it as the
            // JSON declared above.
            setBody(request)
        }
    }

    suspend fun getProfitLossReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ProfitLossReportPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.ProfitLossPrint()) {
            // Only the print and Excel export requests call longRunningTimeout(); the user log and
            // balance sheet requests keep the client's default timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getProfitLossReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ProfitLossReportExportExcelRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.ProfitLossExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getBalanceSheetReport(
        businessId: Long,
        financialYearId: Long,
        request: BalanceSheetReportRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Report.BalanceSheet()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }
}
