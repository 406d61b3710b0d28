package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.utils.localJson

@Composable
private fun SalaryItemsTab(
    rows: List<SalaryRowRequest>,
    rowKeys: List<Long>,
    settings: SalarySettingsResponse?,
    table: Boolean,
    editable: Boolean,
    horizontalPadding: Dp,
    onViewTypeChanged: (Boolean) -> Unit,
    onSettings: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onCopy: (Int) -> Unit,
    onMove: (Int, Int) -> Unit
) {
    // Each view keeps its own scroll state, so switching between table and list keeps each one's
    // position.
    val listState = rememberLazyListState()
    val tableState = rememberLazyListState()
    // The add button follows the scroll direction of whichever view is shown; the hidden view's
    // state is ignored.
    val isScrollingUp = if (table) tableState.isScrollingUp() else listState.isScrollingUp()
    val settingsLabel = stringResource(TextKey.settings)
    val addLabel = stringResource(TextKey.add_row)
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        floatingActionButton = {
            if (editable) {
                AddRowButton(
                    addLabel = addLabel,
                    addVisible = isScrollingUp || rows.isEmpty(),
                    onAdd = onAdd
                )
            }
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        if (table) {
            AdaptiveSalaryGrid(
                rows = rows,
                settings = settings,
                listState = tableState,
                paddingValues = paddingValues,
                horizontalPadding = horizontalPadding,
                editable = editable,
                onViewTypeChanged = onViewTypeChanged,
                onEdit = onEdit,
                onDelete = onDelete,
                onCopy = onCopy
            )
            // The table view ends here, so it gets no controls header and no row moving; onMove
            // and rowKeys are used only by the list.
            return@Scaffold
        }
        // Reached only when table is false, so the header's view toggle always starts from the
        // list state.
        SalaryRowsList(
            rows = rows,
            rowKeys = rowKeys,
            listState = listState,
            paddingValues = paddingValues,
            horizontalPadding = horizontalPadding,
            editable = editable,
            header = {
                SalaryRowControls(
                    table = table,
                    settingsLabel = settingsLabel,
                    onSettings = onSettings,
                    onViewTypeChanged = onViewTypeChanged
                )
            },
            onEdit = onEdit,
            onDelete = onDelete,
            onCopy = onCopy,
            onMove = onMove
        )
    }
}

// Accessors for the delegated state of the operation salary screen.
private fun getDetailState(detailStateDelegate: MutableState<State<OperationSalaryRequest?>>): State<OperationSalaryRequest?> =
    detailStateDelegate.value

private fun getSettingsState(settingsStateDelegate: MutableState<State<SalarySettingsResponse?>>): State<SalarySettingsResponse?> =
    settingsStateDelegate.value

private fun getAddState(addStateDelegate: MutableState<State<IdResponse?>>): State<IdResponse?> =
    addStateDelegate.value

private fun getEditState(editStateDelegate: MutableState<State<IdResponse?>>): State<IdResponse?> =
    editStateDelegate.value

private fun getFormResetKey(formResetKeyDelegate: MutableState<Int>): Int =
    formResetKeyDelegate.value

private fun setFormResetKey(formResetKeyDelegate: MutableState<Int>, value: Int) {
    formResetKeyDelegate.value = value
}

private fun getShowAfterCreate(showAfterCreateDelegate: MutableState<Boolean>): Boolean =
    showAfterCreateDelegate.value

private fun setShowAfterCreate(showAfterCreateDelegate: MutableState<Boolean>, value: Boolean) {
    showAfterCreateDelegate.value = value
}

private fun getRequested(requestedDelegate: MutableState<Boolean>): Boolean =
    requestedDelegate.value

private fun setRequested(requestedDelegate: MutableState<Boolean>, value: Boolean) {
    requestedDelegate.value = value
}

private fun navigateUpOrExit(
    mainNavController: NavHostController,
    onExit: () -> Unit
) {
    // navigateUp returns false when there is nothing to go back to; onExit then closes the screen
    // instead.
    if (!mainNavController.navigateUp()) onExit()
}

private fun loadForm(
    sourceId: Long?,
    viewModel: SalaryViewModel
) {
    // A null sourceId means a new operation, so only the salary settings are loaded; otherwise the
    // saved operation is loaded by its id.
    if (sourceId == null) {
        viewModel.getSalarySettings()
    } else {
        viewModel.getSalaryOperationData(sourceId)
    }
}

private fun getSerialized(serializedDelegate: MutableState<String>): String =
    serializedDelegate.value

private fun setSerialized(serializedDelegate: MutableState<String>, value: String) {
    serializedDelegate.value = value
}

private fun getRowKeys(rowKeysDelegate: MutableState<List<Long>>): List<Long> =
    rowKeysDelegate.value

private fun setRowKeys(rowKeysDelegate: MutableState<List<Long>>, value: List<Long>) {
    rowKeysDelegate.value = value
}

private fun getNextRowKey(nextRowKeyDelegate: MutableState<Long>): Long =
    nextRowKeyDelegate.value

private fun setNextRowKey(nextRowKeyDelegate: MutableState<Long>, value: Long) {
    nextRowKeyDelegate.value = value
}

private fun updateOperationSalaryContent(
    serializedDelegate: MutableState<String>,
    value: OperationSalaryRequest
) {
    // The form content is held as a JSON string, so every update re-encodes the whole request with
    // localJson.
    setSerialized(serializedDelegate, localJson.encodeToString(OperationSalaryRequest.serializer(), value))
}

private fun getDateText(dateTextDelegate: MutableState<TextFieldValue>): TextFieldValue =
    dateTextDelegate.value

private fun setDateText(dateTextDelegate: MutableState<TextFieldValue>, value: TextFieldValue) {
    dateTextDelegate.value = value
}

private fun getNumberText(numberTextDelegate: MutableState<TextFieldValue>): TextFieldValue =
    numberTextDelegate.value

private fun setNumberText(numberTextDelegate: MutableState<TextFieldValue>, value: TextFieldValue) {
    numberTextDelegate.value = value
}

private fun getDescription(descriptionDelegate: MutableState<TextFieldValue>): TextFieldValue =
    descriptionDelegate.value

private fun setDescription(descriptionDelegate: MutableState<TextFieldValue>, value: TextFieldValue) {
    descriptionDelegate.value = value
}

private fun getTab(tabDelegate: MutableState<Int>): Int =
    tabDelegate.value

private fun setTab(tabDelegate: MutableState<Int>, value: Int) {
    tabDelegate.value = value
}

private fun getTable(tableDelegate: MutableState<Boolean>): Boolean =
    tableDelegate.value

private fun setTable(tableDelegate: MutableState<Boolean>, value: Boolean) {
    tableDelegate.value = value
}

private fun getRowSheet(rowSheetDelegate: MutableState<Boolean>): Boolean =
    rowSheetDelegate.value

private fun setRowSheet(rowSheetDelegate: MutableState<Boolean>, value: Boolean) {
    rowSheetDelegate.value = value
}

private fun getRowIndex(rowIndexDelegate: MutableState<Int?>): Int? =
    rowIndexDelegate.value

private fun setRowIndex(rowIndexDelegate: MutableState<Int?>, value: Int?) {
    rowIndexDelegate.value = value
}

private fun getRowDraftJson(rowDraftJsonDelegate: MutableState<String?>): String? =
    rowDraftJsonDelegate.value
