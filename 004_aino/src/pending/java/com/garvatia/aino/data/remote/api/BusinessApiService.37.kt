package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.DetailAccountReviewAccountListRequest
import com.garvatia.aino.data.model.GeneralLedgerReportExportExcelRequest
import com.garvatia.aino.data.model.GeneralLedgerReportPrintRequest
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Report request functions that post to the business financial-year report
// endpoints and return the raw HTTP response.
class BusinessApiService(private val client: HttpClient) {
        /**
         * Posts the general-ledger print request for one business and financial year.
         */
        suspend fun getGeneralLedgerReportPrintData(
                businessId: Long,
                financialYearId: Long,
                request: GeneralLedgerReportPrintRequest,
        ): HttpResponse {
                // The route object takes no parameters, so the business and year travel only in
                // the headers below. The response is returned unread, so status checks and body
                // decoding are left to the caller.
                return client.post(Api.User.Business.FinancialYear.Report.GeneralLedgerPrint()) {
                        // Report requests use the long-running timeout.
                        longRunningTimeout()
                        accept(ContentType.Application.Json)
                        // The body serializer is picked by this content type, so dropping it
                        // changes how the request object is encoded.
                        contentType(ContentType.Application.Json)
                        // The Long is sent as its decimal text. Every call in this class uses
                        // these same two header names.
                        header("BusinessId", businessId)
                        header("FinancialId", financialYearId)
                        setBody(request)
                }
        }

        /**
         * Same headers and JSON exchange as the print call. Only the route and request type
         * differ.
         */
        suspend fun getGeneralLedgerReportExportExcelData(
                businessId: Long,
                financialYearId: Long,
                request: GeneralLedgerReportExportExcelRequest,
        ): HttpResponse {
                return client.post(Api.User.Business.FinancialYear.Report.GeneralLedgerExportExcel()) {
                        // Report requests use the long-running timeout.
                        longRunningTimeout()
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        header("BusinessId", businessId)
                        header("FinancialId", financialYearId)
                        setBody(request)
                }
        }

        suspend fun getDetailAccountReviewAccounts(
                businessId: Long,
                financialYearId: Long,
                request: DetailAccountReviewAccountListRequest,
        ): HttpResponse {
                return client.post(Api.User.Business.FinancialYear.Report.DetailAccountReviewAccounts()) {
                        // Report requests use the long-running timeout.
                        longRunningTimeout()
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        header("BusinessId", businessId)
                        header("FinancialId", financialYearId)
                        setBody(request)
                }
        }

        /**
         * The body is a LedgerReportRequest, while each other call here has its own request type.
         */
        suspend fun getDetailAccountReviewReport(
                businessId: Long,
                financialYearId: Long,
                request: LedgerReportRequest,
        ): HttpResponse {
                return client.post(Api.User.Business.FinancialYear.Report.DetailAccountReview()) {
                        // Report requests use the long-running timeout.
                        longRunningTimeout()
                        accept(ContentType.Application.Json)
                        contentType(ContentType.Application.Json)
                        header("BusinessId", businessId)
                        header("FinancialId", financialYearId)
                        setBody(request)
                }
        }

}
