package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel

// Body of the salary operation layout: shows the lock and validation notices, then the selected tab.
@Composable
private fun ColumnScope.OperationSalaryContentBody(
    form: OperationSalaryRequest,
    columnCount: Int,
    horizontalPadding: Dp,
    settingsSheetState: MutableState<Boolean>,
    tabState: MutableState<Int>,
    tableState: MutableState<Boolean>,
    errorState: MutableState<Boolean>,
    viewModel: SalaryViewModel,
    rowSheetState: MutableState<Boolean>,
    rowIndexState: MutableState<Int?>,
    rowDraftJsonState: MutableState<String>,
    rowKeysState: MutableState<List<Long>>,
    numberField: FieldStates,
    dateField: FieldStates,
    descriptionField: FieldStates,
    editable: Boolean,
    serializedState: MutableState<String>,
) {
    if (form.isLocked) {
        Text(
            text = stringResource(TextKey.salary_locked),
            color = MaterialTheme.colorScheme.error,
            modifier = Modifier.padding(12.dp),
        )
    }

    if (errorState.value) {
        Text(
            text = stringResource(TextKey.salary_validation),
            color = MaterialTheme.colorScheme.error,
            modifier = Modifier.padding(12.dp),
        )
    }

    // Tab 0 shows the details and tab 1 shows the rows. Any other value falls through to the
    // summary.
    when (tabState.value) {
        0 -> SalaryDetailsTab(
            columnCount = columnCount,
            horizontalPadding = horizontalPadding,
            numberField = numberField,
            dateField = dateField,
            descriptionField = descriptionField,
            form = form,
            readonly = !editable,
            onFormChanged = { updated -> onFormChanged(serializedState, updated) },
        )

        1 -> SalaryItemsTab(
            rows = form.rows,
            keys = rowKeysState.value,
            settings = form.settings,
            showTable = tableState.value,
            editable = editable,
            horizontalPadding = horizontalPadding,
            onTableToggled = { value -> tableState.value = value },
            onSettingsClicked = {
                viewModel.saveSalarySettingsData.value = State.Empty
                viewModel.clearDefaultSalarySettings()
                settingsSheetState.value = true
            },
            onAddRowClicked = { openRow(rowIndexState, rowDraftJsonState, rowSheetState, null, null) },
            onRowClicked = { index -> onRowClicked(form, rowIndexState, rowDraftJsonState, rowSheetState, index) },
            // Row editing callbacks are only offered when the operation can be edited.
            onRemoveRowClicked = if (editable) {
                { index -> onRowRemoved(form, rowKeysState, serializedState, index) }
            } else {
                null
            },
            onEditRowClicked = if (editable) {
                { index -> onRowEditRequested(form, rowIndexState, rowDraftJsonState, rowSheetState, index) }
            } else {
                null
            },
            onRowMoved = if (editable) {
                { from, to -> onRowMoved(form, rowKeysState, serializedState, from, to) }
            } else {
                null
            },
        )

        else -> SalarySummary(
            rows = form.rows,
            settings = form.settings,
            horizontalPadding = horizontalPadding,
        )
    }
}

// Adds the row with a fresh key, or replaces the row being edited, then closes the sheet.
private fun onRowSheetSaved(
    form: OperationSalaryRequest,
    dismiss: AinoBottomSheetDismissAction,
    rowIndexState: MutableState<Int?>,
    rowKeysState: MutableState<List<Long>>,
    nextRowKeyState: MutableState<Long>,
    serializedState: MutableState<String>,
    row: SalaryRowRequest,
) {
    // This works on a copy so that the current form is never mutated. The change is published only
    // through the serialized state below.
    val rows = form.rows.toMutableList()
    // A null index means the sheet was opened for a new row. Otherwise it holds the position of
    // the row being edited.
    if (rowIndexState.value == null) {
        rows.add(row)
        val keys = rowKeysState.value.toMutableList()
        // Keys come from a counter that only ever increases here, so a new row never reuses the
        // key of a removed row. The keys list is kept in the same order as the rows, one key per
        // row.
        val key = nextRowKeyState.value
        nextRowKeyState.value = key + 1L
        keys.add(key)
        rowKeysState.value = keys
    } else {
        // Editing replaces the row in place and leaves its key untouched, so the row keeps its
        // identity. The index must still be within the rows, or this throws.
        rows[rowIndexState.value!!] = row
    }
    // The serialized form is updated before the sheet closes.
    updateSerialized(serializedState, form.copy(rows = rows))
    dismiss()
}
