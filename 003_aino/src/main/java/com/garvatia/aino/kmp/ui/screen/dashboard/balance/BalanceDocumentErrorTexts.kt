/*
 * Groups the five error strings for a balance document's number, branch, date, contact name and
 * transfer date.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

internal data class BalanceDocumentErrorTexts(
    val enterNumber: String,
    val enterBranch: String,
    val enterDate: String,
    val enterContactName: String,
    val enterTransferDate: String,
)
