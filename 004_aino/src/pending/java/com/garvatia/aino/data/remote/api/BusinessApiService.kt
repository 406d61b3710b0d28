package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.EditBusinessRequest
import com.garvatia.aino.data.remote.resources.Api
import com.garvatia.aino.utils.localJson
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.append
import io.ktor.http.contentType
import kotlinx.serialization.encodeToString

/**
 * Settings calls for one business and financial year. Every call sends both ids as the BusinessId
 * and FinancialId headers and returns the raw response, so status checks and decoding are left to
 * the caller.
 */
class BusinessApiService(private val client: HttpClient) {
    suspend fun getBusinessInformation(businessId: Long, financialYearId: Long): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.BusinessInformation()) {
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    suspend fun editBusiness(
        businessId: Long,
        financialYearId: Long,
        image: ByteArray?,
        editBusinessRequest: EditBusinessRequest,
    ): HttpResponse {
        // The multipart body is built first, with its own boundary, so it can be passed whole to
        // setBody.
        val multiPartFormDataContent = MultiPartFormDataContent(
            formData {
                // The request is serialized with localJson and sent as a JSON-typed part named
                // payload, separate from the binary image.
                append("payload", localJson.encodeToString(editBusinessRequest), Headers.build {
                    append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                })
                // With a null image, the image part is left out entirely and only payload is sent.
                if (image != null) {
                    // The bytes are sent unchanged but are always labelled image/jpeg. The
                    // filename parameter in Content-Disposition marks the part as a file upload.
                    append("image", image, Headers.build {
                        append(HttpHeaders.ContentType, ContentType.Image.JPEG)
                        append(
                            HttpHeaders.ContentDisposition,
                            ContentDisposition.File.withParameter("filename", "image.jpg")
                        )
                    })
                }
            }
        )
        return client.post(Api.User.Business.FinancialYear.Setting.EditBusiness()) {
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
            // There is no contentType call here because the multipart content supplies
            // multipart/form-data with its boundary.
            setBody(multiPartFormDataContent)
        }
    }

    suspend fun getPreferenceList(businessId: Long, financialYearId: Long): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.PreferenceList()) {
            accept(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    suspend fun getFinancialInformation(businessId: Long, financialYearId: Long): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.FinancialInformation()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    suspend fun getFinancialYearInformation(
        businessId: Long, financialYearId: Long
    ): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.FinancialYearInformation()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }

    suspend fun getCloseFinancialYearData(businessId: Long, financialYearId: Long): HttpResponse {
        return client.post(Api.User.Business.FinancialYear.Setting.CloseFinancialYearData()) {
            accept(ContentType.Application.Json)
            contentType(ContentType.Application.Json)
            header("BusinessId", businessId)
            header("FinancialId", financialYearId)
        }
    }
}
