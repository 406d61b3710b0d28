/*
 * Lists the two date-based sort directions usable wherever an OrderColumn is expected.
 */
package com.garvatia.aino.data.model

enum class ProductOtherOrderColumn: OrderColumn {
    DATE_ASC, DATE_DESC
}
