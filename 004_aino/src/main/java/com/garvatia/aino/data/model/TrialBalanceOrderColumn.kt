/*
 * Sort orders for the trial balance, each pairing a column with an ascending or descending
 * direction.
 */
package com.garvatia.aino.data.model

enum class TrialBalanceOrderColumn : OrderColumn {
    ACCOUNT_ASC,
    ACCOUNT_DESC,
    /**
     * Opening, prior, turnover and balance each have a debit and a credit column, giving sixteen
     * constants after the two account ones.
     */
    OPENING_DEBIT_ASC,
    OPENING_DEBIT_DESC,
    OPENING_CREDIT_ASC,
    OPENING_CREDIT_DESC,
    PRIOR_DEBIT_ASC,
    PRIOR_DEBIT_DESC,
    PRIOR_CREDIT_ASC,
    PRIOR_CREDIT_DESC,
    TURNOVER_DEBIT_ASC,
    TURNOVER_DEBIT_DESC,
    TURNOVER_CREDIT_ASC,
    TURNOVER_CREDIT_DESC,
    BALANCE_DEBIT_ASC,
    BALANCE_DEBIT_DESC,
    BALANCE_CREDIT_ASC,
    BALANCE_CREDIT_DESC
}
