package com.garvatia.aino.utils

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.time.Clock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Whole seconds, the same unit as the JWT "exp" claim.
 */
internal fun currentEpochSeconds(): Long = Clock.System.now().epochSeconds

/**
 * Returns null when the second segment is missing or undecodable, is not a JSON object, or has no
 * integral "exp".
 */
internal fun String.jwtExpirationEpochSeconds(): Long? {
    val payload = split('.').getOrNull(1) ?: return null
    val payloadJson = runCatching {
        jwtPayloadBase64.decode(payload).decodeToString()
    }.getOrNull() ?: return null
    val payloadObject = runCatching {
        localJson.parseToJsonElement(payloadJson).jsonObject
    }.getOrNull() ?: return null
    return payloadObject.longOrNull("exp")
}

/**
 * JWT segments use URL-safe Base64, and padding may be present or absent.
 */
@OptIn(ExperimentalEncodingApi::class)
private val jwtPayloadBase64 = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT_OPTIONAL)

/**
 * A quoted "123" also parses, while a fractional value gives null.
 */
private fun JsonObject.longOrNull(key: String): Long? =
    this[key]?.jsonPrimitive?.content?.toLongOrNull()
