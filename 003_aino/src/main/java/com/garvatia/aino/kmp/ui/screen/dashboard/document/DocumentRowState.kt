/*
 * Keeps the editable state of one document row in Compose state holders, so composables can read
 * fields and change them in place. The row holds an account, a detail type and name with product,
 * contact and source ids, a description, and debtor and creditor text values, each with its own
 * error string.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.kmp.ui.component.FieldStates

/**
 * Only id is required, and every other field starts empty or null. The data class copy() passes
 * the same MutableState, FieldStates and FocusRequester objects to the new row, so a copied row
 * shares its state with the original, and editing one changes the other.
 */
internal data class DocumentRowState(
    val id: Long,
    val accountId: MutableState<Long?> = mutableStateOf(null),
    val accountName: MutableState<String> = mutableStateOf(""),
    val accountError: MutableState<String> = mutableStateOf(""),
    val detailType: MutableState<DetailType?> = mutableStateOf(null),
    val detailName: MutableState<String> = mutableStateOf(""),
    val productId: MutableState<Long?> = mutableStateOf(null),
    val contactId: MutableState<Long?> = mutableStateOf(null),
    val sourceId: MutableState<Long?> = mutableStateOf(null),
    val detailError: MutableState<String> = mutableStateOf(""),
    val description: FieldStates = FieldStates(mutableStateOf(TextFieldValue("")), mutableStateOf(""), mutableStateOf(""), FocusRequester()),
    val debtor: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val creditor: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue("")),
    val debtorError: MutableState<String> = mutableStateOf(""),
    val creditorError: MutableState<String> = mutableStateOf("")
)
