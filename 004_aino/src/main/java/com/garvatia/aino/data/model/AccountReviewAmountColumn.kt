package com.garvatia.aino.data.model

/** Column keys for amount filters. */
enum class AccountReviewAmountColumn {
    /**
     * Serialized by constant name, so renaming a constant changes the JSON.
     */
    TURNOVER_DEBIT,
    TURNOVER_CREDIT,
    BALANCE_DEBIT,
    BALANCE_CREDIT,
}
