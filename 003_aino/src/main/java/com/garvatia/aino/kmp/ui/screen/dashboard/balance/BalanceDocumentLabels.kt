/*
 * Groups five label strings for a balance document's contact name, number, branch, date and
 * transfer date.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

internal data class BalanceDocumentLabels(
    val contactName: String,
    val number: String,
    val branch: String,
    val date: String,
    val transferDate: String,
)
