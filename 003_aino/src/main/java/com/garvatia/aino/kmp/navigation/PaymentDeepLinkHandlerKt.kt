/*
 * Turns a payment deep link URL into a business id and an outcome. It returns null for blank
 * input, a wrong path shape, a non-numeric id or an unknown outcome word.
 */
@file:JvmName("PaymentDeepLinkHandlerKt")

package com.garvatia.aino.kmp.navigation

// Expects a path of the form payment/<result>/<businessId>; a "payment_result" query value overrides <result>.
internal fun parse(url: String?): PaymentDeepLink? {
    val value = url?.trim()?.takeIf { it.isNotBlank() } ?: return null
    val withoutFragment = value.substringBefore("#")
    val pathValue = withoutFragment.substringBefore("?")
    val queryValue = withoutFragment.substringAfter("?", "")
    val pathParts = pathValue.substringAfter("://", pathValue)
        .trim('/')
        .split("/")
        .filter { it.isNotBlank() }

    if (pathParts.size < 3 || pathParts[0] != "payment") return null
    val businessId = pathParts[2].toLongOrNull() ?: return null
    val resultValue = queryParameters(queryValue)["payment_result"] ?: pathParts[1]
    val result = paymentResultFrom(resultValue) ?: return null
    return PaymentDeepLink(businessId = businessId, result = result)
}

private fun queryParameters(query: String): Map<String, String> {
    if (query.isBlank()) return emptyMap()
    // Entries without a key are skipped, and a key without '=' maps to an empty string. When a key
    // repeats, toMap keeps its last value.
    return query.split("&").mapNotNull { entry ->
        val key = entry.substringBefore("=").takeIf { it.isNotBlank() } ?: return@mapNotNull null
        key to entry.substringAfter("=", "")
    }.toMap()
}

/**
 * Case is ignored, so "OK" and "Paid" both give SUCCESS.
 */
private fun paymentResultFrom(value: String): PaymentDeepLinkResult? = when (value.lowercase()) {
    "success", "successful", "ok", "paid", "succeeded" -> PaymentDeepLinkResult.SUCCESS
    "cancel", "failed", "failure", "problem", "error", "cancelled" -> PaymentDeepLinkResult.ERROR
    else -> null
}
