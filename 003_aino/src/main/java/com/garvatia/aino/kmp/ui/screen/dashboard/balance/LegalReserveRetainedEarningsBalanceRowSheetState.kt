/*
 * Holds the form state for one legal reserve or retained earnings balance row: the account id and
 * name are fixed at construction, while the debtor and creditor amounts and their errors are
 * observable Compose state.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

internal data class LegalReserveRetainedEarningsBalanceRowSheetState(
    override val id: MutableState<Long?>,
    val accountId: Long?,
    val accountName: String,
    val debtor: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val creditor: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val debtorError: MutableState<String> = mutableStateOf(""),
    val creditorError: MutableState<String> = mutableStateOf("")
) : BalanceRowSheetState {
    /**
     * Resets both error messages to empty, leaving the entered debtor and creditor values as they
     * are.
     */
    fun clearErrors() {
        debtorError.value = ""
        creditorError.value = ""
    }
}
