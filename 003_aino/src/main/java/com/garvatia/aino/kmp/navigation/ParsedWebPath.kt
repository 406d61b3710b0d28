/*
 * Splits a raw web path into a normalized, decoded path and typed query lookups, then maps it to a
 * business scope or to receive and payment routes. The fragment is cut off first, so '#' reaches
 * neither path nor query. Blank query values count as absent, so long reads them as null and
 * boolean as false.
 */
package com.garvatia.aino.kmp.navigation

import io.ktor.http.decodeURLPart
import io.ktor.http.parseQueryString

internal class ParsedWebPath(rawPath: String) {
    private val withoutFragment = rawPath.substringBefore('#')
    private val query = parseQueryString(withoutFragment.substringAfter('?', ""))
    /**
     * Example: "business/7/home/?x=1" becomes "/business/7/home"; "/" stays "/" because the second
     * ifBlank restores what trimEnd empties.
     */
    val path: String = withoutFragment.substringBefore('?').ifBlank { "/" }
        .let { if (it.startsWith('/')) it else "/$it" }
        .trimEnd('/')
        .ifBlank { "/" }
        .split('/')
        .joinToString("/") { it.decodeURLPart() }

    operator fun get(name: String): String? = query[name]?.takeIf { it.isNotBlank() }
    fun long(name: String): Long? = get(name)?.toLongOrNull()
    fun boolean(name: String): Boolean = get(name).equals("true", ignoreCase = true)

    fun businessScope(): BusinessPathScope? {
        val segments = path.split('/').filter { it.isNotBlank() }
        if (segments.size < 2 || segments.first() != "business") return null

        val businessId = segments[1].toLongOrNull()?.takeIf { it > 0 } ?: return null
        // Example: /business/7/home gives id 7 and route "/", /business/7 gives "/business", and a
        // zero, negative or non-numeric id gives null.
        val routePath = when (val routeSegments = segments.drop(2)) {
            emptyList<String>() -> "/business"
            listOf("home") -> "/"
            else -> "/" + routeSegments.joinToString("/")
        }
        return BusinessPathScope(businessId = businessId, routePath = routePath)
    }

    fun operationReceive() = Routes.OperationReceive(
        cashFlowId = long("id"),
        copyFromCashFlowId = long("copy_from"),
        invoiceId = long("invoice_id"),
        type = get("type")
    )

    fun operationPayment() = Routes.OperationPayment(
        cashFlowId = long("id"),
        copyFromCashFlowId = long("copy_from"),
        invoiceId = long("invoice_id"),
        type = get("type")
    )
}
