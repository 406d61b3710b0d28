package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.utils.localJson
import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.ContentDisposition
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.append
import kotlinx.serialization.encodeToString

/**
 * The product data goes in as a single part named "payload" with its own JSON content type, so the
 * server can tell it apart from the image parts.
 */
private fun FormBuilder.appendProductForm(productData: ProductOperationRequest) {
    append(
        key = "payload",
        value = localJson.encodeToString(productData),
        headers = Headers.build {
            append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
        }
    )
}

private fun FormBuilder.appendProductImages(
    productData: ProductOperationRequest,
    imageFiles: Map<String, ByteArray>
) {
    // Images without a token are dropped. Repeated tokens are sent once, and a token with no bytes
    // in imageFiles is skipped silently.
    productData.images
        .mapNotNull { it.token }
        .distinct()
        .forEach { token ->
            val imageBytes = imageFiles[token] ?: return@forEach
            // The part name "image_$token" pairs each file with the image token carried inside the
            // payload.
            append(
                key = "image_$token",
                value = imageBytes,
                headers = Headers.build {
                    append(HttpHeaders.ContentType, ContentType.Image.JPEG)
                    append(
                        HttpHeaders.ContentDisposition,
                        ContentDisposition.File.withParameter(ContentDisposition.Parameters.FileName, "$token.jpg")
                    )
                }
            )
        }
}
