/*
 * Holds the editable state of one cash-flow transaction row as Compose state holders, so the UI
 * can read and update each value in place. Each picked item (source, contact, account, product,
 * cheque contact, bank, spent cheque) is kept as an id, usually a display name, and an error text.
 * The typed values are FieldStates made by operationField. Default arguments are evaluated on each
 * construction, so every row gets its own holders rather than shared ones.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.data.model.CashFlowTransactionType
import com.garvatia.aino.data.model.DetailType
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.component.FieldStates

/**
 * Because it is a data class, copy() reuses the same MutableState and FieldStates objects, so a
 * copied row edits the original's values. Only id and type are plain values. All ids start null
 * and all texts start empty, except amount and wagePrice, which start as "0"; with
 * operationField("0") the caret sits at TextRange(1), after the zero.
 */
internal data class CashFlowTransactionRowState(
    val id: Long,
    val type: CashFlowTransactionType,
    val persistedId: MutableState<Long?> = mutableStateOf(null),
    val sourceId: MutableState<Long?> = mutableStateOf(null),
    val sourceName: MutableState<String> = mutableStateOf(""),
    val sourceError: MutableState<String> = mutableStateOf(""),
    val contactId: MutableState<Long?> = mutableStateOf(null),
    val contactName: MutableState<String> = mutableStateOf(""),
    val contactError: MutableState<String> = mutableStateOf(""),
    val accountId: MutableState<Long?> = mutableStateOf(null),
    val accountName: MutableState<String> = mutableStateOf(""),
    val accountDetailType: MutableState<DetailType?> = mutableStateOf(null),
    val accountError: MutableState<String> = mutableStateOf(""),
    val productId: MutableState<Long?> = mutableStateOf(null),
    val productName: MutableState<String> = mutableStateOf(""),
    val detailError: MutableState<String> = mutableStateOf(""),
    val amount: FieldStates = operationField("0"),
    val reference: FieldStates = operationField(),
    val description: FieldStates = operationField(),
    val wagePrice: FieldStates = operationField("0"),
    val chequeNo: FieldStates = operationField(),
    val chequeSayyadNumber: FieldStates = operationField(),
    val chequeContactId: MutableState<Long?> = mutableStateOf(null),
    val chequeContactName: MutableState<String> = mutableStateOf(""),
    val chequeContactError: MutableState<String> = mutableStateOf(""),
    val chequeBankId: MutableState<Long?> = mutableStateOf(null),
    val chequeBankName: MutableState<String> = mutableStateOf(""),
    val chequeBankImage: MutableState<BankName?> = mutableStateOf(null),
    val chequeBankBranch: FieldStates = operationField(),
    val chequeBankError: MutableState<String> = mutableStateOf(""),
    val chequeDate: FieldStates = operationField(),
    val spendChequeId: MutableState<Long?> = mutableStateOf(null),
    val spendChequeError: MutableState<String> = mutableStateOf(""),
)

// A fresh set of form-field holders for one row field, with its caret after the given text.
internal fun operationField(text: String = ""): FieldStates = FieldStates(
    textField = mutableStateOf(TextFieldValue(text, TextRange(text.length))),
    error = mutableStateOf(""),
    mask = mutableStateOf(""),
    focusRequester = FocusRequester(),
)
