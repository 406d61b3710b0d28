/*
 * Holds the Compose state behind one editable balance row that is tied to a chosen source. Fixed
 * display data (dropdown kind, icon, label key) sits beside mutable fields for the selected item
 * and the entered amount, and the selection and the amount each carry their own error string.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DropdownSourceType

/**
 * The fields are MutableState holders, so a copy shares the same holders as the original, and an
 * edit made through either one shows in both.
 */
internal data class SourceBalanceRowSheetState(
    override val id: MutableState<Long?>,
    val dropdownSourceType: DropdownSourceType,
    val icon: ImageVector,
    val labelRes: TextKey,
    val selectedId: MutableState<Long?> = mutableStateOf(null),
    val selectedName: MutableState<String> = mutableStateOf(""),
    val accountingCode: MutableState<Long?> = mutableStateOf(null),
    val selectionError: MutableState<String> = mutableStateOf(""),
    val amount: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val amountError: MutableState<String> = mutableStateOf("")
) : BalanceRowSheetState
