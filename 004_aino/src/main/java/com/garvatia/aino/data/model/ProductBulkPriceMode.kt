/*
 * Whether a bulk price change is given as a percentage or a fixed amount.
 */
package com.garvatia.aino.data.model

enum class ProductBulkPriceMode {
    PERCENTAGE,
    AMOUNT
}
