package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.EditFinancialRequest
import com.garvatia.aino.data.model.EditFinancialYearRequest
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.data.model.extension
import com.garvatia.aino.data.remote.resources.Api
import com.garvatia.aino.utils.localJson
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.accept
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.append
import io.ktor.http.contentType
import kotlinx.serialization.encodeToString

class BusinessApiService(private val client: HttpClient) {

    /**
     * An empty imageFiles map sends only the payload part.
     */
    suspend fun editPreferences(
        businessId: Long,
        financialYearId: Long,
        request: EditPreferenceRequest,
        imageFiles: Map<PreferenceKey, PreferenceImageUpload>,
    ) = client.post(Api.User.Business.FinancialYear.Setting.EditPreference()) {
        accept(ContentType.Application.Json)
        // Every call here scopes the request to one business and financial year through these
        // headers.
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        // Multipart body, so no contentType(Json) here: MultiPartFormDataContent supplies its own
        // multipart type with the boundary.
        setBody(
            MultiPartFormDataContent(
                formData {
                    // The request travels as a string part, so it needs its own JSON content type
                    // for the server to tell it from a plain form field.
                    append(
                        "payload",
                        localJson.encodeToString<EditPreferenceRequest>(request),
                        Headers.build {
                            append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                        },
                    )
                    // One file part per preference image, named after its key
                    imageFiles.forEach { (key, image) ->
                        append(
                            key = "image_${key.name}",
                            value = image.bytes,
                            headers = Headers.build {
                                append(HttpHeaders.ContentType, image.format.toContentType())
                                // The filename marks the part as a file upload. For a key named
                                // LOGO, the part is "image_LOGO" and the file "logo.<extension>".
                                append(
                                    HttpHeaders.ContentDisposition,
                                    ContentDisposition.File.withParameter(
                                        ContentDisposition.Parameters.FileName,
                                        "${key.name.lowercase()}.${image.format.extension()}",
                                    ),
                                )
                            },
                        )
                    }
                },
            ),
        )
    }

    suspend fun editFinancial(
        businessId: Long,
        financialYearId: Long,
        request: EditFinancialRequest,
    ) = client.post(Api.User.Business.FinancialYear.Setting.EditFinancial()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        // Content negotiation encodes the request as JSON because of the contentType above.
        setBody(request)
    }

    suspend fun editFinancialYear(
        businessId: Long,
        financialYearId: Long,
        request: EditFinancialYearRequest,
    ) = client.post(Api.User.Business.FinancialYear.Setting.EditFinancialYear()) {
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
        setBody(request)
    }

    suspend fun updateInvoiceDocuments(
        businessId: Long,
        financialYearId: Long,
    ) = client.post(Api.User.Business.FinancialYear.Setting.UpdateInvoiceDocuments()) {
        // The only call here with a long-running timeout. It sends headers but no body.
        longRunningTimeout()
        accept(ContentType.Application.Json)
        contentType(ContentType.Application.Json)
        header("BusinessId", businessId)
        header("FinancialId", financialYearId)
    }
}
