/*
 * Enumerates fourteen balance line items; ordinal() and entries iteration follow declaration
 * order, so reordering constants changes both.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

enum class BalanceItemKey {
    BANK,
    CASH,
    PETTY_CASH,
    INVENTORY,
    DEBTORS,
    DOCUMENTS_RECEIVABLE,
    COLLECTING_DOCUMENTS,
    OTHER_ASSETS,
    CREDITORS,
    PAYABLE_DOCUMENTS,
    OTHER_LIABILITIES,
    CAPITAL,
    LEGAL_RESERVE_RETAINED_EARNINGS,
    OTHER_EQUITY
}
