/*
 * Serializable choice of which items a trade report shows: all of them, products only, or services
 * only.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class ProductTradeReportDisplayType {
    ALL,
    PRODUCTS,
    SERVICES
}
