package com.garvatia.aino.data.model

/**
 * وضعیت مانده حساب مخاطب
 */
enum class ContactBalanceType {
    /**
     * Adds zero-balance and no-transaction states beyond the two remain types.
     */
    DEBTORS,
    CREDITORS,
    ZERO_BALANCE,
    NO_TRANSACTIONS
}
