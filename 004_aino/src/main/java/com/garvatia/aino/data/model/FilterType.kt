/*
 * Comparison operators a filter can apply, including BETWEEN for ranges.
 */
package com.garvatia.aino.data.model

enum class FilterType {
    CONTAINS,
    NOT_CONTAINS,
    START_WITH,
    END_WITH,
    EQUALS,
    NOT_EQUALS,
    LESS_THAN,
    GREATER_THAN,
    LESS_EQUALS_THAN,
    GREATER_EQUALS_THAN,
    BETWEEN
}
