package com.garvatia.aino.printing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Bluetooth
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.Monitor
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.PlugsConnected
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.Ruler
import com.adamglin.phosphoricons.regular.Trash
import com.adamglin.phosphoricons.regular.Usb
import com.adamglin.phosphoricons.regular.WifiHigh
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.ListItemLinkText
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.stringResource

// Content of one saved printer's row: its name with an actions button and menu,
// followed by a summary of its model, connection and paper details.
@Composable
private fun ColumnScope.printerListItemContent(
    printer: SavedPrinter,
    profile: PrinterProfile,
    model: String,
    enabled: Boolean,
    showMenu: MutableState<Boolean>,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the name all width left after the button, so a long name wraps or
            // shrinks instead of pushing the actions button out of the row.
            ListItemLinkText(
                text = printer.name,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                fontSize = 15.sp,
            )
            Box(contentAlignment = Alignment.TopStart) {
                // The tag includes the printer id so each row's actions button can be found on its
                // own in UI tests; the same enabled flag also greys out both menu items.
                SquareIconButton(
                    modifier = Modifier.testTag("printer-actions-${printer.id}"),
                    icon = PhosphorIcons.Regular.DotsThreeOutline,
                    buttonSize = 40.dp,
                    iconSize = 22.dp,
                    enabled = enabled,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    mOnClick = remember {
                        { showMenu.value = true }
                    },
                )

                // Item click lambdas are remembered with their callback as the key, so a new
                // onEditClick or onDeleteClick from the caller replaces the cached lambda instead
                // of calling a stale one.
                MyPopupMenu(
                    items = listOf(
                        PopUpMenuItem(
                            id = 1,
                            action = PopUpItem.EDIT,
                            title = stringResource(TextKey.printer_edit),
                            icon = PhosphorIcons.Regular.PencilSimple,
                            iconColor = MaterialTheme.colorScheme.onSurface,
                            textColor = MaterialTheme.colorScheme.onSurface,
                            enabled = enabled,
                            mOnClick = remember(onEditClick) {
                                {
                                    // Close the menu before running the action, so the popup is
                                    // never left open once an item is chosen, whatever the
                                    // callback then shows.
                                    showMenu.value = false
                                    onEditClick()
                                }
                            },
                        ),
                        PopUpMenuItem(
                            id = 2,
                            action = PopUpItem.DELETE,
                            title = stringResource(TextKey.printer_remove),
                            icon = PhosphorIcons.Regular.Trash,
                            iconColor = MaterialTheme.colorScheme.error,
                            textColor = MaterialTheme.colorScheme.error,
                            enabled = enabled,
                            mOnClick = remember(onDeleteClick) {
                                {
                                    // Same order as Edit: hide the menu first, then run the delete
                                    // callback.
                                    showMenu.value = false
                                    onDeleteClick()
                                }
                            },
                        ),
                    ),
                    showPopup = showMenu.value,
                    mOnDismissRequest = remember {
                        { showMenu.value = false }
                    },
                )
            }
        }

        val connectionIcon = when (profile.connection) {
            // Classic Bluetooth and BLE share one icon; any connection type not listed here falls
            // back to the Monitor icon.
            PrinterConnection.BLUETOOTH, PrinterConnection.BLE -> PhosphorIcons.Regular.Bluetooth
            PrinterConnection.TCP -> PhosphorIcons.Regular.WifiHigh
            PrinterConnection.USB -> PhosphorIcons.Regular.Usb
            PrinterConnection.SERIAL -> PhosphorIcons.Regular.PlugsConnected
            else -> PhosphorIcons.Regular.Monitor
        }

        val connectionName = printerConnectionName(profile.connection)

        // Segments always appear in this order: model, then connection, then the paper summary
        // when one is added.
        ListItemInfoFlowRow(
            items = buildList {
                add(ListItemInfoSegment(model, PhosphorIcons.Regular.Printer))
                add(ListItemInfoSegment(connectionName, connectionIcon))
                // Paper size and resolution only apply when printing without a system driver
                if (!profile.usesDriver) {
                    // The summary text is formatted from the paper width in millimetres and the
                    // dpi, passed in that order to the text key.
                    add(
                        ListItemInfoSegment(
                            text = stringResource(
                                TextKey.printer_paper_summary,
                                profile.options.paperWidthMm,
                                profile.options.dpi,
                            ),
                            icon = PhosphorIcons.Regular.Ruler,
                        ),
                    )
                }
            },
        )
    }
}
