package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.AccountReviewExportExcelRequest
import com.garvatia.aino.data.model.AccountReviewPrintRequest
import com.garvatia.aino.data.model.AccountReviewRequest
import com.garvatia.aino.data.model.DefaultSourceRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Each call posts a JSON body scoped to one business and financial year through headers.
 */
class BusinessApiService(
    private val client: HttpClient
) {
    suspend fun getAccountReviewReport(
        businessId: Long,
        financialYearId: Long,
        request: AccountReviewRequest
    ) = client.post(Api.User.Business.FinancialYear.Report.AccountReview()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        setBody(request)
        // The content type is read when the body is serialized later in the pipeline, so setting
        // it after setBody still takes effect.
        contentType(ContentType.Application.Json)
        // The ids go in headers rather than the path, each Long sent as decimal text, e.g. 42
        // becomes "42".
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }

    suspend fun getAccountReviewReportPrintData(
        businessId: Long,
        financialYearId: Long,
        request: AccountReviewPrintRequest
    ) = client.post(Api.User.Business.FinancialYear.Report.AccountReviewPrint()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        setBody(request)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }

    suspend fun getAccountReviewReportExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: AccountReviewExportExcelRequest
    ) = client.post(Api.User.Business.FinancialYear.Report.AccountReviewExportExcel()) {
        longRunningTimeout()
        accept(ContentType.Application.Json)
        setBody(request)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }

    suspend fun getDefaultSource(
        businessId: Long,
        financialYearId: Long,
        request: DefaultSourceRequest
    ) = client.post(Api.User.Business.FinancialYear.Source.DefaultSource()) {
        // Unlike the three report calls, this one skips longRunningTimeout(), so the client's
        // usual timeout applies.
        accept(ContentType.Application.Json)
        setBody(request)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }
}
