package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.regular.Eye
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel

@Composable
private fun SalaryOperationSaveAction(
    canSave: Boolean,
    isSaving: Boolean,
    isEditing: Boolean,
    onSave: (createAndShow: Boolean) -> Unit,
) {
    // Disabled while saving so a second tap can't send the operation twice; the plain tap always
    // saves with createAndShow = false.
    AppBarButton(
        modifier = Modifier.testTag("salary-save"),
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        isEnabled = canSave && !isSaving,
        isLoading = isSaving,
        // "Save and show" is only offered when creating a new operation
        popUpItemList = if (isEditing) emptyList()
        else listOf(
            PopUpMenuItem(
                id = 1,
                popUpItem = PopUpItem.SAVE_AND_SHOW,
                title = stringResource(TextKey.submit_and_display),
                icon = PhosphorIcons.Regular.Eye,
                color = MaterialTheme.colorScheme.onSurface,
                contentColor = MaterialTheme.colorScheme.onSurface,
                onClick = { onSave(true) },
            )
        ),
        onClick = { onSave(false) },
    )
}

@Composable
private fun ColumnScope.OperationSalaryRowSheet(
    rowDraft: SalaryRowRequest,
    form: OperationSalaryRequest,
    canSave: Boolean,
    isSaving: Boolean,
    rowIndex: MutableState<Int>,
    rowKeys: MutableState<List<Int>>,
    nextRowKey: MutableState<Int>,
    serialized: MutableState<String>,
    dismiss: AinoBottomSheetDismissAction,
) {
    // Rows become read-only when the form can't be saved, the operation is locked, or a save is in
    // progress, so a row can't change under a pending request.
    SalaryRowSheet(
        initial = rowDraft,
        settings = form.settings,
        isLocked = !canSave || form.isLocked || isSaving,
        onDismiss = { dismiss() },
        onSave = {
            rowSheetSaved(
                form,
                dismiss,
                rowIndex,
                rowKeys,
                nextRowKey,
                serialized,
                it,
            )
        },
    )
}

/**
 * The settings sheet flag is cleared first, so the sheet is hidden before the default settings are
 * cleared.
 */
private fun onClearDefaultSettings(viewModel: SalaryViewModel, settingsSheet: MutableState<Boolean>, ) {
    settingsSheet.value = false
    viewModel.clearDefaultSalarySettings()
}

@Composable
private fun ColumnScope.OperationSalarySettingsSheet(
    form: OperationSalaryRequest,
    viewModel: SalaryViewModel,
    saveSettings: MutableState<State<SalarySettingsResponse>>,
    defaultSettings: MutableState<State<SalarySettingsResponse>>,
    dismiss: AinoBottomSheetDismissAction,
) {
    // The sheet shows loading only while the save-settings request is in the Loading state.
    SalarySettingsSheet(
        settings = form.settings,
        isLoading = saveSettings.value is State.Loading,
        onDismiss = { dismiss() },
        onSave = { viewModel.saveSalarySettings(it) },
        defaultSettings = defaultSettings.value,
        onClearDefault = viewModel::clearDefaultSalarySettings,
    )
}
