package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.DashboardLayout
import com.garvatia.aino.data.model.DashboardWidgetRequest
import com.garvatia.aino.data.model.NotificationDeviceRequest
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Every call scopes the request to one business and financial year through the BusinessId and
 * FinancialId headers, and returns the raw HttpResponse for the caller to decode.
 */
class BusinessApiService(
    private val client: HttpClient
) {

    suspend fun unsubscribeNotifications(businessId: Long, financialYearId: Long, deviceId: String): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.NotificationUnsubscribe()) {
            // Content negotiation uses this JSON type to serialize the object passed to setBody.
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(NotificationDeviceRequest(deviceId))
        }
    }

    suspend fun getDashboardWidget(businessId: Long, financialYearId: Long, request: DashboardWidgetRequest): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.DashboardWidgetData()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }

    /**
     * Posts with no body and no content type, so only the two headers decide which layout comes
     * back.
     */
    suspend fun getDashboardLayout(businessId: Long, financialYearId: Long): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.DashboardLayoutData()) {
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    suspend fun saveDashboardLayout(businessId: Long, financialYearId: Long, layout: DashboardLayout): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.SaveDashboardLayout()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(layout)
        }
    }

    /**
     * Same request type as getDashboardWidget, sent to the options endpoint.
     */
    suspend fun getDashboardOptions(businessId: Long, financialYearId: Long, request: DashboardWidgetRequest): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.DashboardOptions()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }
    }
}
