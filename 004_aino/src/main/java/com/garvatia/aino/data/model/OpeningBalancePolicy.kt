/*
 * An opening balance is editable only in the first financial year; the extension reads that flag
 * from a year item.
 */
package com.garvatia.aino.data.model

fun isOpeningBalanceEditable(isFirstFinancialYear: Boolean): Boolean =
    isFirstFinancialYear

fun FinancialYearItemResponse.isOpeningBalanceEditable(): Boolean =
    isOpeningBalanceEditable(isFirstFinancialYear)
