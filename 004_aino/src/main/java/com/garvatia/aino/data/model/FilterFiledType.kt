/*
 * Enum of the kinds of value a filter field holds, from none to searchable lists.
 */
package com.garvatia.aino.data.model

enum class FilterFiledType {
    NONE,
    TEXT,
    DATE,
    NUMBER,
    DECIMAL_NUMBER,
    PRICE,
    BOOLEAN,
    LIST,
    SEARCHABLE_LIST
}
