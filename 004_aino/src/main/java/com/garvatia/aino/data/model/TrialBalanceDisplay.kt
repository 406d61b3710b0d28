/*
 * Enumerates four trial balance display modes, named by non-zero balance and turnover.
 */
package com.garvatia.aino.data.model

enum class TrialBalanceDisplay {
    ALL,
    NON_ZERO_BALANCE,
    NON_ZERO_TURNOVER,
    NON_ZERO_TURNOVER_OR_BALANCE
}
