/*
 * Offers date sorting, ascending or descending, as values usable wherever an OrderColumn is
 * expected.
 */
package com.garvatia.aino.data.model

enum class ContactTransactionOrderColumn : OrderColumn {
    DATE_ASC, DATE_DESC,
}
