/*
 * Holds the editable state of a contact balance row sheet: row id, contact filter, selected
 * contact id, name and accounting code, amount text, and error messages for the selection and the
 * amount.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

import com.garvatia.aino.kmp.ui.component.DropdownContactType

/**
 * Every field except contactType is a MutableState, so changing its value recomposes readers
 * without copying the data class; only id has no default.
 */
internal data class ContactBalanceRowSheetState(
    override val id: MutableState<Long?>,
    val contactType: DropdownContactType = DropdownContactType.ALL,
    val selectedId: MutableState<Long?> = mutableStateOf(null),
    val selectedName: MutableState<String> = mutableStateOf(""),
    val accountingCode: MutableState<Long?> = mutableStateOf(null),
    val selectionError: MutableState<String> = mutableStateOf(""),
    val amount: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val amountError: MutableState<String> = mutableStateOf(""),
) : BalanceRowSheetState
