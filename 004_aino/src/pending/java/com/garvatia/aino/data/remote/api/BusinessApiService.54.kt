package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Salary endpoints of the business API service: adding, editing and deleting
// salaries, reading salary settings and saving them. Each function builds a
// resource-based POST request, sets the business and financial year headers,
// attaches the body and executes it.
class BusinessApiService(private val client: HttpClient) {

    /**
     * No status is checked here. The raw HttpResponse goes back to the caller.
     */
    suspend fun addSalary(businessId: Long, financialYearId: Long, operationSalaryRequest: OperationSalaryRequest ): HttpResponse = client.post(Api.User.Business.FinancialYear.Salary.AddSalary()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        // The header name is "FinancialId", not the parameter's name. Both Long ids are sent as
        // their decimal text.
        header("FinancialId", financialYearId)
        setBody(operationSalaryRequest)
    }

    suspend fun editSalary(businessId: Long, financialYearId: Long, operationSalaryRequest: OperationSalaryRequest ): HttpResponse = client.post(Api.User.Business.FinancialYear.Salary.EditSalary()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(operationSalaryRequest)
    }

    /**
     * Deletion is a POST carrying the ids in a SalaryMultiIdRequest body, not an HTTP DELETE.
     */
    suspend fun deleteSalary(businessId: Long, financialYearId: Long, salaryMultiIdRequest: SalaryMultiIdRequest ): HttpResponse = client.post(Api.User.Business.FinancialYear.Salary.DeleteSalary()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(salaryMultiIdRequest)
    }

    /**
     * useDefaults travels with the resource object, not the body. The body is always a default
     * SalaryIdRequest, sent even though this call only reads settings.
     */
    suspend fun getSalarySettings(businessId: Long, financialYearId: Long, useDefaults: Boolean = false ): HttpResponse = client.post(Api.User.Business.FinancialYear.Salary.SalarySettings(useDefaults = useDefaults)) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(SalaryIdRequest())
    }

    /**
     * The response model is posted back as the request body, so settings read by getSalarySettings
     * can be edited and saved as the same type.
     */
    suspend fun saveSalarySettings(businessId: Long, financialYearId: Long, settings: SalarySettingsResponse ): HttpResponse = client.post(Api.User.Business.FinancialYear.Salary.SaveSalarySettings()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(settings)
    }
}
