package com.garvatia.aino.data.model

/**
 * نوع مانده حساب: بدهکار یا بستانکار
 */
enum class ContactBalanceRemainType {
    /**
     * Only two states, unlike ContactBalanceType; constants serialize by name, so renaming changes
     * values.
     */
    DEBTORS,
    CREDITORS
}
