/*
 * Starts editing one column's title. It marks that column as edited by storing its id in editId,
 * loads its title into the shared title field, then launches requestTitleFocus on coroutineScope.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.component.FieldStates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EditColumnTitleAction(
    private val editId: MutableState<Int?>,
    private val item: PrintColumn,
    private val titleTextField: FieldStates,
    private val coroutineScope: CoroutineScope,
) : Function0<Unit> {
    override fun invoke() {
        editId.value = item.id
        // The caret goes after the last character, so the title "Qty" gives TextRange(3).
        titleTextField.textField.value =
            TextFieldValue(item.title, TextRange(item.title.length))
        coroutineScope.launch { requestTitleFocus(titleTextField) }
    }
}
