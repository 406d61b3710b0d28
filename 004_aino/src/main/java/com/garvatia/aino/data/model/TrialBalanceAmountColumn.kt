/*
 * Eight amount columns, arranged as a debit and credit pair for each of four groups.
 */
package com.garvatia.aino.data.model

enum class TrialBalanceAmountColumn{
    OPENING_DEBIT, OPENING_CREDIT,
    PRIOR_DEBIT, PRIOR_CREDIT,
    TURNOVER_DEBIT, TURNOVER_CREDIT,
    BALANCE_DEBIT, BALANCE_CREDIT
}
