/*
 * Holds HTTP header names for API version selection, support lists and deprecation.
 */
package com.garvatia.aino.data.model

object ApiVersionHeaders {
    const val SELECTED = "X-API-Version"
    const val CURRENT = "X-API-Current-Version"
    const val SUPPORTED = "X-API-Supported-Versions"
    const val DEPRECATION = "Deprecation"
}
