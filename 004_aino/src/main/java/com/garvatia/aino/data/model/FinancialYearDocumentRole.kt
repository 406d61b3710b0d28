/*
 * Names the serializable roles a financial-year document can take, from opening through permanent
 * close.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class FinancialYearDocumentRole {
    OPENING,
    INVENTORY_BALANCE,
    PERSON_BALANCE,
    TAX,
    TEMPORARY_CLOSE,
    PROFIT_ALLOCATION,
    EQUITY_CLOSE,
    PERMANENT_CLOSE
}
