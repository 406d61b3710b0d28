package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ContactTransactionListPrintRequest
import com.garvatia.aino.data.model.ContactTransactionListRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Requests on the business API's contact transactions: list Excel export, details list,
// details print data and details Excel export. Each one posts to its resource route with the
// business and financial year ids as headers and the request object as a JSON body.
class BusinessApiService(private val client: HttpClient) {

    /**
     * All four requests use these header names, so changing one changes every call.
     */
    companion object {
        private const val BUSINESS_ID_HEADER = "BusinessId"
        private const val FINANCIAL_ID_HEADER = "FinancialId"
    }

/**
 * Unlike the three other calls, this list request keeps the client's default timeout and does not
 * call longRunningTimeout().
 */
suspend fun getContactTransactionDetailsList(businessId: Long, financialYearId: Long, request: ContactTransactionListRequest): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Contact.ContactTransactionDetailsList()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            // Ktor turns the Long into its decimal text, so 42 is sent as "42". Both ids are sent
            // on every request of this class.
            header(BUSINESS_ID_HEADER, businessId)
            header(FINANCIAL_ID_HEADER, financialYearId)
            // The JSON content type set above makes the body go through the client's content
            // negotiation, which serializes the request object as JSON.
            setBody(request)
        }
    }

    suspend fun getContactTransactionDetailsPrintData(
        businessId: Long,
        financialYearId: Long,
        request: ContactTransactionListPrintRequest,
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Contact.ContactTransactionDetailsListPrint()) {
            // The print and both Excel export calls go through longRunningTimeout() before their
            // headers and body are set.
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header(BUSINESS_ID_HEADER, businessId)
            header(FINANCIAL_ID_HEADER, financialYearId)
            setBody(request)
        }
    }

    suspend fun getContactTransactionDetailsExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ContactTransactionListRequest,
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Contact.ContactTransactionDetailsListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header(BUSINESS_ID_HEADER, businessId)
            header(FINANCIAL_ID_HEADER, financialYearId)
            setBody(request)
        }
    }

    suspend fun getContactTransactionExportExcelData(
        businessId: Long,
        financialYearId: Long,
        request: ContactTransactionListRequest,
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Contact.ContactTransactionListExportExcel()) {
            longRunningTimeout()
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header(BUSINESS_ID_HEADER, businessId)
            header(FINANCIAL_ID_HEADER, financialYearId)
            setBody(request)
        }
    }

}
