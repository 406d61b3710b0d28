package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.CloseFinancialYearRequest
import com.garvatia.aino.data.model.NotificationReadRequest
import com.garvatia.aino.data.model.NotificationSettings
import com.garvatia.aino.data.model.WebPushRegistration
import com.garvatia.aino.data.remote.resources.Api
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Every call posts to a typed resource route and scopes it to one business and financial year
 * through the BusinessId and FinancialId headers. Callers get the raw HttpResponse and must check
 * its status and decode it themselves.
 */
class BusinessApiService(private val client: HttpClient) {

    suspend fun closeFinancialYear(
        businessId: Long,
        financialYearId: Long,
        request: CloseFinancialYearRequest
    ) =
        client.post(Api.User.Business.FinancialYear.Setting.CloseFinancialYear()) {
            accept(ContentType.Application.Json)
            // The JSON content type lets the typed body be serialized as JSON.
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(request)
        }

    /**
     * Sends only the scope headers, with no body.
     */
    suspend fun notificationFeed(businessId: Long, financialYearId: Long) =
        client.post(Api.User.Business.FinancialYear.Setting.NotificationFeed()) {
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }

    suspend fun saveNotificationSettings(
        businessId: Long,
        financialYearId: Long,
        settings: NotificationSettings
    ) =
        client.post(Api.User.Business.FinancialYear.Setting.NotificationSettings()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(settings)
        }

    suspend fun readNotifications(
        businessId: Long,
        financialYearId: Long,
        ids: List<String>
    ) =
        client.post(Api.User.Business.FinancialYear.Setting.NotificationRead()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // The ids are wrapped in a request object. An empty list is still posted.
            setBody(NotificationReadRequest(ids))
        }

    suspend fun subscribeNotifications(
        businessId: Long,
        financialYearId: Long,
        registration: WebPushRegistration
    ) =
        client.post(Api.User.Business.FinancialYear.Setting.NotificationSubscribe()) {
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            setBody(registration)
        }
}
