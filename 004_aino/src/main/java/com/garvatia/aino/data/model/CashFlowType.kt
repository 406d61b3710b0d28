/*
 * Fixed set of four categories a cash flow can fall into.
 */
package com.garvatia.aino.data.model

enum class CashFlowType {
    CONTACT,
    INCOME,
    COST,
    OTHER
}
