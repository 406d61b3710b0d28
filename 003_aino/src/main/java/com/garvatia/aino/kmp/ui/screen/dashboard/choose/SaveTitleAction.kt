/*
 * Saves an edited column title. If validateTitle accepts the field, it ends editing and writes a
 * copy of the column with the new text back to printColumns.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.component.FieldStates

internal class SaveTitleAction(
    private val titleTextField: FieldStates,
    private val enterTitleString: String,
    private val editId: MutableState<Int?>,
    private val printColumns: SnapshotStateList<PrintColumn>,
    private val index: Int,
    private val item: PrintColumn,
) : Function0<Unit> {
    override fun invoke() {
        // A blank title keeps editing open and leaves the column unchanged. validateTitle has
        // already shown enterTitleString as the field error.
        if (!validateTitle(titleTextField, enterTitleString)) return
        editId.value = null
        val cur = titleTextField.textField.value
        // The copy is built from the captured item, so the entry at index must still be that
        // column.
        printColumns[index] = item.copy(title = cur.text)
    }
}

/**
 * A blank title is refused with enterTitleString as the field's error; any other title clears the
 * error.
 */
internal fun validateTitle(titleTextField: FieldStates, enterTitleString: String): Boolean {
    // isNotBlank rejects "" and whitespace-only text such as "   ".
    val valid = titleTextField.textField.value.text.isNotBlank()
    titleTextField.error.value = if (valid) "" else enterTitleString
    return valid
}
