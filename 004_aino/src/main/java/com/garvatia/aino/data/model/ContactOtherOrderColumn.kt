/*
 * Defines two date-based sort orders, ascending and descending, as an OrderColumn implementation.
 */
package com.garvatia.aino.data.model

enum class ContactOtherOrderColumn : OrderColumn {
    DATE_ASC,
    DATE_DESC;

}
