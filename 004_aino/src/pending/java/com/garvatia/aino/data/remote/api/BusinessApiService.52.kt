package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.data.model.SalaryListPrintRequest
import com.garvatia.aino.data.model.SalaryListRequest
import com.garvatia.aino.data.model.TransferMultiIdRequest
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
 * Sends financial-year transfer deletion and salary list and print requests over the
 * Ktor client, building each request from its resource, headers and JSON body.
 */
class BusinessApiService(private val client: HttpClient) {

    suspend fun deleteTransfer(
        businessId: Long,
        financialYearId: Long,
        transferMultiIdRequest: TransferMultiIdRequest
    ): HttpResponse {
        // The resources plugin builds the URL from the Api resource class, so a route change
        // belongs there, not in this method.
        return client.post(Api.User.Business.FinancialYear.Transfer.DeleteTransfer()) {
            accept(ContentType.Application.Json)
            // This declares the body as JSON, so content negotiation picks the JSON converter for
            // setBody below.
            contentType(ContentType.Application.Json)
            // Every call scopes itself with these two headers. The Long values go out as decimal
            // text, so 42 is sent as "42".
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(transferMultiIdRequest)
        }
    }

    suspend fun getSalaryData(
        businessId: Long,
        financialYearId: Long,
        salaryListRequest: SalaryListRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Salary.SalaryList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(salaryListRequest)
        }
    }

    suspend fun printSalaries(businessId: Long, financialYearId: Long, request: PrintSalaryRequest): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Salary.PrintSalaries()) {
            // Only the two print requests call longRunningTimeout(). The list and delete calls
            // keep the client's default timeout.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    suspend fun getSalaryPrintData(
        businessId: Long,
        financialYearId: Long,
        salaryListPrintRequest: SalaryListPrintRequest
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Salary.SalaryListPrint()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(salaryListPrintRequest)
        }
    }

}
