/*
 * Lists the API versions the client knows and which of them are supported, and builds route paths
 * from them; the companion resolves raw path segments back to supported versions.
 */
package com.garvatia.aino.data.model

import java.util.Locale

enum class ApiVersion(
    val pathSegment: String,
    val isSupported: Boolean,
    val isDeprecated: Boolean = false,
) {
    V1(pathSegment = "v1", isSupported = true),
    V2(pathSegment = "v2", isSupported = false);

    companion object {
        val current: ApiVersion = V1

        val supported: List<ApiVersion>
            get() = entries.filter(ApiVersion::isSupported)

        val supportedPathSegments: String
            get() = supported.joinToString(separator = ", ") { it.pathSegment }

        // Returns the matching version only if it is still supported.
        fun fromPathSegment(value: String?): ApiVersion? {
            val normalized = value?.trim()?.lowercase(Locale.ROOT) ?: return null
            // For example, " V2 " normalizes to "v2" and matches V2, but the result becomes null
            // because V2 is unsupported.
            return entries.firstOrNull { it.pathSegment == normalized }?.takeIf { it.isSupported }
        }

        /**
         * With the default current version, this yields "/api/v1".
         */
        fun apiPath(version: ApiVersion = current): String = "$API_ROUTE_PREFIX/${version.pathSegment}"
    }
}

const val API_ROUTE_PREFIX = "/api"
