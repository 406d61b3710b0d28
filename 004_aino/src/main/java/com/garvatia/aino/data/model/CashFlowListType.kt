/*
 * Enumerates the two cash flow list types, ALL and ITEMS.
 */
package com.garvatia.aino.data.model

enum class CashFlowListType {
    ALL,
    ITEMS
}
