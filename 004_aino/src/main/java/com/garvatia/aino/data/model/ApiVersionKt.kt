@file:JvmName("ApiVersionKt")

package com.garvatia.aino.data.model

/**
 * Shared route prefix; ApiVersion.apiPath appends the version segment after it.
 */
const val API_ROUTE_PREFIX = "/api"
