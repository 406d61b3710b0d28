package com.garvatia.aino.printing

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Printer
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarWithCenteredIconContent
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope

/**
 * Form body for adding or editing a printer: a name field and MODEL settings in a header grid,
 * other groups in expandable drawers.
 */
@Composable
private fun OperationPrinterContent(
    isEdit: Boolean,
    isSaveLoading: Boolean,
    back: UnsavedChangesHandlerState,
    isDetailLoading: Boolean,
    onUpdate: (Any?, Any?) -> Unit,
    onSubmit: (Any?, Any?) -> Unit,
    canSubmit: Boolean,
    name: FieldStates,
    snackBar: StackedSnakbarHostState,
    requiredName: String,
    scope: CoroutineScope,
    columnScrollState: ScrollState,
    mainGridState: LazyGridState,
    state: ThermalPrinterState,
    selectPrinter: String,
    connectionExpanded: MutableState<Boolean>,
    saveFailed: String,
    drawers: List<PrinterDrawer>
) {
    PatternFormLayout(
        modifier = Modifier.testTag("operation-printer-screen"),
        appBar = {
            AppBarWithCenteredIconContent(
                title = stringResource(if (isEdit) TextKey.printer_edit_title else TextKey.printer_add),
                mainIcon = PhosphorIcons.Duotone.Printer,
                onBackClick = remember(isSaveLoading, back) { {
                    // Back is ignored while a save is in flight.
                    if (!isSaveLoading) back()
                } },
                modifier = Modifier.testTag("operation-printer-appbar"),
                iconBoxSize = 100.dp,
                iconSize = 25.dp,
                centerIcon = true,
            ) {
                // The save action receives the full form state so it can validate and submit from
                // the app bar.
                OperationPrinterSaveAction(
                    isSaveLoading, isEdit, isDetailLoading, onUpdate, onSubmit, canSubmit, name, snackBar,
                    requiredName, scope, columnScrollState, mainGridState, state, selectPrinter,
                    connectionExpanded, saveFailed, drawers,
                )
            }
        },
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 4.dp)
                .imePadding()
        ) {
            // While details load, neither the form nor the launch error is drawn; the box stays
            // empty.
            if (!isDetailLoading) {
                BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                    // The column count follows the available width and is recomputed when the
                    // width changes.
                    val gridColumns = rememberSettingsGridColumns(maxWidth)
                    // Edit mode locks the name and every settings field unless the printer is
                    // VIRTUAL; new printers are always editable.
                    val fieldsLocked = isEdit && state.profile.connection != PrinterConnection.VIRTUAL
                    KeyboardAwareFormLayout(
                        fieldHeader = {
                            ScrollLazyVerticalGrid(state = mainGridState) {
                                item {
                                    CustomTextField(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .testTag("printer-name"),
                                        textFieldValue = name.textField.value,
                                        label = stringResource(TextKey.printer_name),
                                        leadIcon = PhosphorIcons.Duotone.Printer,
                                        focusReq = name.focusRequester,
                                        isDisable = fieldsLocked,
                                        maxLength = 80,
                                        showError = true,
                                        error = name.error.value,
                                        onValueChange = remember(fieldsLocked, name) { { newValue ->
                                            if (!fieldsLocked) {
                                                // Typing clears any earlier validation error at
                                                // once, so the message does not outlast the edit
                                                // that fixed it.
                                                name.textField.value = newValue
                                                name.error.value = ""
                                            }
                                        } },
                                    )
                                }
                                // MODEL settings sit in the header grid with the name field, not
                                // in a drawer.
                                printerSettingsItems(PrinterSettingsGroup.MODEL, state, columnCount = gridColumns, editable = !fieldsLocked)
                                // Spanning all columns keeps the spacer on its own full-width row
                                // after the MODEL items.
                                item(span = { GridItemSpan(gridColumns) }) {
                                    Spacer(modifier = Modifier.fillMaxWidth().height(24.dp))
                                }
                            }
                        },
                        configSection = {
                            Column(modifier = Modifier.verticalScroll(columnScrollState)) {
                                // One expandable section per drawer, in list order, sharing one
                                // vertical scroll state.
                                drawers.forEach { drawer ->
                                    ExpandableSection(
                                        title = settingsGroupTitle(drawer.group),
                                        description = settingsGroupDescription(drawer.group),
                                    ) {
                                        printerSettingsItems(drawer.group, state, columnCount = gridColumns, editable = !fieldsLocked)
                                        // The virtual capture result appears only in the TEST
                                        // drawer and only for a VIRTUAL connection.
                                        if (
                                            drawer.group == PrinterSettingsGroup.TEST &&
                                            state.profile.connection == PrinterConnection.VIRTUAL
                                        ) {
                                            // With no virtual printer or no report yet, nothing is
                                            // added below the test items.
                                            state.virtualPrinter?.report?.let { report ->
                                                item(span = { GridItemSpan(gridColumns) }) {
                                                    // Reset is disabled when fields are locked, which
                                                    // only happens for non-VIRTUAL printers in edit
                                                    // mode.
                                                    VirtualPrinterResult(
                                                        report = report,
                                                        enabled = !fieldsLocked,
                                                        onReset = remember(state) { state::clearVirtualCapture },
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        },
                    )
                }
                // Declared after the form in the same Box, so it draws over the top-centre of the
                // form instead of pushing it down.
                if (state.launchError.isNotEmpty()) {
                    Text(
                        text = state.launchError,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium),
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(vertical = 6.dp),
                    )
                }
            }
        }
    }
}

/**
 * Title for a settings group's drawer; MODEL has no title.
 */
@Composable
internal fun settingsGroupTitle(group: PrinterSettingsGroup): String? = when (group) {
    PrinterSettingsGroup.MODEL -> null
    PrinterSettingsGroup.DEVICE -> stringResource(TextKey.printer_settings_device)
    PrinterSettingsGroup.RENDERING -> stringResource(TextKey.printer_settings_rendering)
    PrinterSettingsGroup.BEHAVIOR -> stringResource(TextKey.printer_settings_behavior)
    PrinterSettingsGroup.ADVANCED -> stringResource(TextKey.printer_settings_advanced)
    PrinterSettingsGroup.TEST -> stringResource(TextKey.printer_test)
}

@Composable
internal fun settingsGroupDescription(group: PrinterSettingsGroup): String? = when (group) {
    PrinterSettingsGroup.DEVICE -> stringResource(TextKey.printer_settings_device_desc)
    PrinterSettingsGroup.RENDERING -> stringResource(TextKey.printer_settings_rendering_desc)
    PrinterSettingsGroup.BEHAVIOR -> stringResource(TextKey.printer_settings_behavior_desc)
    PrinterSettingsGroup.ADVANCED -> stringResource(TextKey.printer_settings_advanced_desc)
    else -> null
}
