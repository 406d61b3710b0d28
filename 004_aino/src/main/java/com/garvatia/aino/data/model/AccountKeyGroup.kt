/*
 * Enumerates seven account key groups, from ALL to FISCAL_YEAR.
 */
package com.garvatia.aino.data.model

enum class AccountKeyGroup {
    ALL,
    ASSETS,
    LIABILITIES,
    REVENUES,
    EXPENSES,
    OTHERS,
    FISCAL_YEAR,
}
