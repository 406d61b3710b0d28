/*
 * Two date sort orders, ascending and descending, for product transaction lists.
 */
package com.garvatia.aino.data.model

enum class ProductTransactionOrderColumn : OrderColumn {
    DATE_ASC, DATE_DESC;
}
