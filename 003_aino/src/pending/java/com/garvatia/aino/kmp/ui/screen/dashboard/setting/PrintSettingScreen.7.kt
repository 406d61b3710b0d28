package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.utils.clearField
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
private fun PrintSettingSubmitAction(
    canSubmit: Boolean,
    isSaving: Boolean,
    onSubmitClick: () -> Unit,
) {
    androidx.compose.foundation.layout.Row(
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppBarButton(
            icon = PhosphorIcons.Bold.Check,
            iconSize = 18.dp,
            isProgress = isSaving,
            onClick = remember(canSubmit) {
                {
                    // The lambda is rebuilt only when canSubmit changes, so this check reads the
                    // current value and a click that gets past the disabled state still cannot
                    // submit.
                    if (canSubmit) onSubmitClick()
                }
            },
            enabled = canSubmit,
        )
    }
}

@Composable
private fun PrintSettingAppBar(
    unsavedChangesHandler: UnsavedChangesHandlerState,
    canSubmit: Boolean,
    isSaving: Boolean,
    onSubmitClick: () -> Unit,
) {
    val titleRes = stringResource(TextKey.print_settings)
    // Keyed on the handler so AppBar gets the same callback across recompositions; back presses go
    // through the handler instead of navigating directly.
    val onBackClick = remember(unsavedChangesHandler) {
        { unsavedChangesHandler.handleBackNavigation() }
    }
    AppBar(
        title = titleRes,
        elevation = true,
        onBackClick = onBackClick,
        trailing = {
            PrintSettingSubmitAction(
                canSubmit = canSubmit,
                isSaving = isSaving,
                onSubmitClick = onSubmitClick,
            )
        },
    )
}

/**
 * Spanning every column makes the item fill a whole grid row.
 */
private fun LazyGridItemSpanScope.printSettingItemSpan(
    gridColumns: Int,
): GridItemSpan = GridItemSpan(gridColumns)

// Change handlers for the print title text field.
private fun clearPrintTitleField(state: PrintSectionState, value: TextFieldValue) {
    // The incoming value is ignored; the field is always cleared.
    state.titleField.clearField()
}

private fun setPrintTitleFieldValue(state: PrintSectionState, value: TextFieldValue) {
    // Replaces the whole TextFieldValue, so selection and composition come from the new value.
    state.titleField.textField.value = value
}
