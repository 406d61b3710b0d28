/*
 * Which prices a bulk change targets: sales price, purchase price, or a price list.
 */
package com.garvatia.aino.data.model

enum class ProductBulkPriceTargetType {
    SALES_PRICE,
    PURCHASE_PRICE,
    PRICE_LIST
}
