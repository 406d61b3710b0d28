/*
 * Serializable enum that kotlinx encodes by constant name, either SALES or PURCHASES.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class ProductTradeReportType {
    SALES,

    PURCHASES
}
