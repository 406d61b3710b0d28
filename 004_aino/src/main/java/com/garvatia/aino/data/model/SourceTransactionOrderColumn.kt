/*
 * Offers two OrderColumn sort orders: date ascending and date descending.
 */
package com.garvatia.aino.data.model

enum class SourceTransactionOrderColumn: OrderColumn {
    DATE_ASC, DATE_DESC
}
