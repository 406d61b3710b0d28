/*
 * Direction of a bulk price change: raising or lowering prices.
 */
package com.garvatia.aino.data.model

enum class ProductBulkPriceChangeType {
    INCREASE,
    DECREASE
}
