/*
 * Holds the editable form state for a balance row sheet as Compose state holders, so UI that reads
 * them recomposes when they change. Each holder defaults to empty text or null, except id, which
 * the caller must supply. Account, detail, description, debtor and creditor values each have a
 * matching error string. Two helpers reset groups of fields in place instead of replacing the
 * object, so composables holding these references keep working.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.TextFieldValue

import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.kmp.ui.component.FieldStates

internal data class OtherBalanceRowSheetState(
    override val id: MutableState<Long?>,
    val accountId: MutableState<Long?> = mutableStateOf(null),
    val accountName: MutableState<String> = mutableStateOf(""),
    val accountError: MutableState<String> = mutableStateOf(""),
    val detailType: MutableState<DetailType?> = mutableStateOf(null),
    val detailName: MutableState<String> = mutableStateOf(""),
    val productId: MutableState<Long?> = mutableStateOf(null),
    val contactId: MutableState<Long?> = mutableStateOf(null),
    val sourceId: MutableState<Long?> = mutableStateOf(null),
    val detailError: MutableState<String> = mutableStateOf(""),
    val description: FieldStates = FieldStates(
        mutableStateOf(TextFieldValue("")),
        mutableStateOf(""),
        mutableStateOf(""),
        FocusRequester()
    ),
    val debtor: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(text = "")),
    val creditor: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(text = "")),
    val debtorError: MutableState<String> = mutableStateOf(""),
    val creditorError: MutableState<String> = mutableStateOf("")
) : BalanceRowSheetState {
    /**
     * Resets the detail name, its three linked ids and its error, but leaves detailType set, so
     * the chosen kind of detail survives the reset.
     */
    fun clearDetail() {
        detailName.value = ""
        productId.value = null
        contactId.value = null
        sourceId.value = null
        detailError.value = ""
    }

    /**
     * Blanks the five error strings, including the description field's, without changing any
     * entered values.
     */
    fun clearErrors() {
        accountError.value = ""
        detailError.value = ""
        debtorError.value = ""
        creditorError.value = ""
        description.error.value = ""
    }
}
