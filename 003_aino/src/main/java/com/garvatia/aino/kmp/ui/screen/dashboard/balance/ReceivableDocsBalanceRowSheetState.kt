/*
 * Holds the editable fields of one receivable-document balance row as Compose MutableState
 * holders, so UI that reads a field recomposes when that field is set. Most inputs pair a value
 * with an error string, and every default starts empty or null; only id has no default and must be
 * passed when the state is built.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.BankName

/**
 * copy() on this data class is shallow, so a copy shares the same MutableState holders and editing
 * one edits both. Text inputs use TextFieldValue, so cursor and selection are kept with the text,
 * while bankImage keeps a BankName apart from the typed bankName text.
 */
internal data class ReceivableDocsBalanceRowSheetState(
    override val id: MutableState<Long?>,

    val contactId: MutableState<Long?> = mutableStateOf(null),
    val contactName: MutableState<String> = mutableStateOf(""),
    val contactNameError: MutableState<String> = mutableStateOf(""),

    val number: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val numberError: MutableState<String> = mutableStateOf(""),

    val sayyadNumber: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),

    val amount: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val amountError: MutableState<String> = mutableStateOf(""),

    val bankName: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val bankImage: MutableState<BankName?> = mutableStateOf(null),
    val bankError: MutableState<String> = mutableStateOf(""),

    val branch: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val branchError: MutableState<String> = mutableStateOf(""),

    val date: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val dateError: MutableState<String> = mutableStateOf(""),

    val flowBankId: MutableState<Long?> = mutableStateOf(null),
    val flowBankName: MutableState<String> = mutableStateOf(""),
    val flowBankAccountingCode: MutableState<Long?> = mutableStateOf(null),
    val flowBankError: MutableState<String> = mutableStateOf(""),

    val transferDate: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val transferDateError: MutableState<String> = mutableStateOf(""),
) : BalanceRowSheetState
