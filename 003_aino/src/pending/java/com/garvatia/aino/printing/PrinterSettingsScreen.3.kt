package com.garvatia.aino.printing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ClickBox
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlin.Result

/**
 * Lists the system printer and the saved printers as default choices in a grid of `columns`
 * columns. A null id passed to onChange means the system printer.
 */
@Composable
private fun PrinterDefaults(
    catalog: DevicePrinters,
    columns: Int,
    saving: Boolean,
    onChange: (PrinterUsage, String?) -> Unit,
) {
    val system = stringResource(TextKey.thermal_system)
    // A null id stands for the system printer, listed before the saved printers.
    val choices = listOf<Pair<String?, String>>(null to system) + catalog.printers.map { it.id to it.name }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The bar shows only while saving and sits above the grid, so it does not scroll away.
        if (saving) LinearProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp))
        ScrollLazyVerticalGrid(
            cells = GridCells.Fixed(columns),
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 15.dp),
            contentPadding = PaddingValues(top = 10.dp, bottom = 15.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
        ) {
            PrinterDefaults_lambda_1_0_0(choices, system, saving, onChange, catalog, this)
        }
    }
}

@Composable
private fun PrinterListItem(
    printer: SavedPrinter,
    enabled: Boolean,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    // Menu visibility survives recomposition, starts closed and belongs to this row alone.
    val showMenu = remember { mutableStateOf(false) }
    val profile = printer.profile
    // With no model set, the row shows the generic-model label; otherwise brand and model display
    // names joined by a space.
    val modelName = profile.options.model?.let { "${it.brand.displayName} ${it.displayName}" }
        ?: stringResource(TextKey.thermal_model_generic)
    ClickBox(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("printer-edit-${printer.id}"),
        onClick = onEditClick,
        enabled = enabled,
    ) {
        PrinterListItem_lambda_4(printer, enabled, onEditClick, onDeleteClick, showMenu, modelName, profile, this)
    }
}

private fun PrinterSettingsContent_lambda_1(result: State<Result<DevicePrinters>>): Result<DevicePrinters> {
    return result.value
}

private fun PrinterSettingsContent_lambda_4(deleting: MutableState<SavedPrinter?>): SavedPrinter? {
    return deleting.value
}

/**
 * Passing null clears the printer held in deleting.
 */
internal fun PrinterSettingsContent_lambda_5(deleting: MutableState<SavedPrinter?>, printer: SavedPrinter?) {
    deleting.value = printer
}
