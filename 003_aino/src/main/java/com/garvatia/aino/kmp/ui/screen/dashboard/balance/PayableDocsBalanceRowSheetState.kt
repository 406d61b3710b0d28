/*
 * Holds the editable form state for one payable-document balance row. Each field sits in its own
 * Compose MutableState, so the sheet can read and write fields one at a time. Text inputs use
 * TextFieldValue, which keeps the cursor and selection along with the text. Bank fields and the
 * error messages are plain values.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Only id must be passed in. Every other default calls mutableStateOf again, so each new instance
 * gets its own holders. The generated copy() is shallow, so a copy shares these same MutableState
 * objects, and edits made through it show in the original.
 */
internal data class PayableDocsBalanceRowSheetState(
    override val id: MutableState<Long?>,
    val bankId: MutableState<Long?> = mutableStateOf(null),
    val bankName: MutableState<String> = mutableStateOf(""),
    val bankAccountingCode: MutableState<Long?> = mutableStateOf(null),
    val bankError: MutableState<String> = mutableStateOf(""),

    val contactName: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val contactNameError: MutableState<String> = mutableStateOf(""),

    val number: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val numberError: MutableState<String> = mutableStateOf(""),
    val sayyadNumber: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),

    val amount: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val amountError: MutableState<String> = mutableStateOf(""),

    val date: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val dateError: MutableState<String> = mutableStateOf(""),
) : BalanceRowSheetState
