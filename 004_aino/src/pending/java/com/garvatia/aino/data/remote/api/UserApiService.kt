package com.garvatia.aino.data.remote.api

import com.garvatia.aino.data.model.MarketPaymentRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * The Accept header asks for a JSON reply. The Content-Type header declares the body as JSON, so
 * it is serialized that way.
 */
private fun HttpRequestBuilder.setMarketPaymentBody(marketPaymentRequest: MarketPaymentRequest) {
    accept(ContentType.Application.Json)
    contentType(ContentType.Application.Json)
    setBody(marketPaymentRequest)
}
