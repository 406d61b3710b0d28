/*
 * Lists the sort orders for account review rows, each column ascending and descending.
 */
package com.garvatia.aino.data.model

/**
 * Implementing OrderColumn lets these values go wherever that interface type is expected.
 */
enum class AccountReviewOrderColumn: OrderColumn {
    ACCOUNT_ASC,
    ACCOUNT_DESC,
    TURNOVER_DEBIT_ASC,
    TURNOVER_DEBIT_DESC,
    TURNOVER_CREDIT_ASC,
    TURNOVER_CREDIT_DESC,
    BALANCE_DEBIT_ASC,
    BALANCE_DEBIT_DESC,
    BALANCE_CREDIT_ASC,
    BALANCE_CREDIT_DESC
}
