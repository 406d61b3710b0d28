package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.data.model.SalaryListPrintRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Salary requests, scoped to a business and financial year through request headers.
class BusinessApiService(
    private val client: HttpClient
) {

    /**
     * These three lookups share the same headers and SalaryIdRequest body and differ only in the
     * resource posted to.
     */
    suspend fun getSalaryDetail(
        businessId: Long,
        financialYearId: Long,

        salaryIdRequest: SalaryIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Salary.SalaryDetails()) {
            accept(ContentType.Application.Json)
            // setBody serializes the request object according to this content type, so this line
            // must stay before the body is set as JSON.
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId.toString())
            // The financial year id goes in a header named "FinancialId". Both header names must
            // match exactly what the server reads, and the ids are sent as decimal strings.
            header("FinancialId", financialYearId.toString())

            setBody(salaryIdRequest)
        }

    suspend fun getSalaryViewDetail(
        businessId: Long,
        financialYearId: Long,

        salaryIdRequest: SalaryIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Salary.SalaryViewDetails()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId.toString())
            header("FinancialId", financialYearId.toString())

            setBody(salaryIdRequest)
        }

    suspend fun getSalaryOperationData(
        businessId: Long,
        financialYearId: Long,

        salaryIdRequest: SalaryIdRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Salary.SalaryOperationData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId.toString())
            header("FinancialId", financialYearId.toString())

            setBody(salaryIdRequest)
        }

    suspend fun getSalaryExportExcelData(
        businessId: Long,
        financialYearId: Long,

        salaryListPrintRequest: SalaryListPrintRequest
    ): HttpResponse =
        client.post(Api.User.Business.FinancialYear.Salary.SalaryListExportExcel()) {
            // Only the export call applies longRunningTimeout(); the other salary requests keep
            // the client's default timeout settings.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId.toString())
            header("FinancialId", financialYearId.toString())

            setBody(salaryListPrintRequest)
        }
}
