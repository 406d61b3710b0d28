/*
 * Gathers the row sheet's error states, validation texts, amounts, settings, snackbar host,
 * contact states, description field and save callback. It exposes them as a no-argument function
 * that forwards all of them to submitRow.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.TextFieldValue

import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState

/** Calls [submitRow] with the captured row sheet state. */
private class SubmitRowAction(
    private val readOnly: Boolean,
    private val contactError: MutableState<String>,
    private val requiredText: String,
    private val amountError: MutableState<String>,
    private val amounts: SnapshotStateMap<String, TextFieldValue>,
    private val validationText: String,
    private val settings: SalarySettingsResponse,
    private val snackBar: StackedSnakbarHostState,
    private val positiveTotalText: String,
    private val onSave: (SalaryRowRequest) -> Unit,
    private val contactIdState: MutableState<Long?>,
    private val descriptionField: FieldStates,
    private val contactNameState: MutableState<String>,
) : () -> Unit {
    /**
     * Arguments are passed by name. contactIdState and contactNameState go to the contactId and
     * contactName parameters as MutableState holders, not as plain values. Because of this,
     * submitRow sees their values at the moment of the call, not the values they had when this
     * object was built.
     */
    override fun invoke() = submitRow(
        readOnly = readOnly, contactError = contactError, requiredText = requiredText,
        amountError = amountError, amounts = amounts, validationText = validationText,
        settings = settings, snackBar = snackBar, positiveTotalText = positiveTotalText,
        onSave = onSave, contactId = contactIdState, descriptionField = descriptionField,
        contactName = contactNameState,
    )
}
