package com.garvatia.aino.printing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * This lays out one default selector per PrinterUsage in a fixed grid with `columns` columns.
 */
@Composable
@Suppress("LongParameterList")
private fun PrinterDefaults(
    catalog: DevicePrinters,
    columns: Int,
    saving: Boolean,
    onChange: (PrinterUsage, String) -> Unit,
) {
    val choices = catalog.printers
    val system = catalog.systemPrinterId
    PrinterSection(stringResource(TextKey.printer_defaults)) {
        // User scrolling is off, so this grid never scrolls by gesture and does not compete with
        // any scrolling parent.
        ScrollLazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            userScrollEnabled = false,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // One grid cell per printer usage, each with its own default selection
            PrinterUsage.entries.forEach { usage ->
                item(key = usage.name) {
                    Box(
                        modifier = Modifier.fillMaxWidth().testTag("printer-default-$usage"),
                    ) {
                        // Any usage other than INVOICE gets the label title.
                        PrinterSection(
                            stringResource(
                                if (usage == PrinterUsage.INVOICE) TextKey.printer_invoice else TextKey.printer_label,
                            ),
                        ) {
                            // The slot is disabled while a save is in progress. A pick reports
                            // this cell's usage with the chosen printer id.
                            DefaultSlot(
                                choices = choices,
                                selectedId = system,
                                enabled = !saving,
                                onSelected = { onChange(usage, it) },
                                devicePrinters = catalog,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun PrinterListItem(
    printer: DisplayPrinter,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    PrinterCardCard {
        // These named arguments resolve to a different PrinterListItem overload, so this is not a
        // recursive call into this function.
        PrinterListItem(
            leadingContent = {
                Column {
                    // The name is limited to one line and ends with an ellipsis. The transport
                    // line below it is clipped to one line.
                    Text(printer.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(printer.transport, style = AinoTheme.typography.caption, maxLines = 1)
                }
            },
            trailingContent = {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Only printers whose id carries the MSP prefix get the test badge. Every
                    // other printer shows just the menu button.
                    if (printer.id.startsWith(PrinterProfile.MSP_ID_PREFIX)) {
                        Badge(
                            text = stringResource(TextKey.printer_test_badge),
                        )
                    }
                    // The open state lives in this item's composition, so each list row has its
                    // own menu flag.
                    var showMenu by remember { mutableStateOf(false) }
                    IconButton(
                        onClick = { showMenu = true },
                        modifier = Modifier.testTag("printer-item-menu"),
                    ) {
                        Icon(MoreIcon, contentDescription = "More options")
                    }
                    DropdownMenu(
                        expanded = showMenu,
                        onDismissRequest = { showMenu = false },
                    ) {
                        // The menu closes before the callback runs, so it is already dismissed
                        // when the edit or delete handling starts. The delete item below does the
                        // same.
                        DropdownMenuItem(
                            text = { Text("Update") },
                            onClick = {
                                showMenu = false
                                onEditClick()
                            },
                            leadingIcon = { Icon(UpdateIcon, contentDescription = null) },
                        )
                        DropdownMenuItem(
                            text = { Text(stringResource(TextKey.action_delete)) },
                            onClick = {
                                showMenu = false
                                onDeleteClick()
                            },
                            leadingIcon = { Icon(TrashIcon, contentDescription = null) },
                        )
                    }
                }
            },
            modifier = Modifier
                .padding(vertical = AinoTheme.spacing.extraSmall)
                .testTag("printer-item")
                .testTag(printer.name),
        )
    }
}
