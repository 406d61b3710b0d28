package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.adamglin.phosphoricons.regular.CheckSquare
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.Hash
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.ListItemLinkText
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.sourceDisplayName
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import com.garvatia.aino.utils.DateTimeFormat

// This part of the transfer screen file draws one transfer list row: the origin and destination
// links, the details line, the amount, and the actions menu or check box.
// Member declared elsewhere in this file and used here:
// @Composable private fun TransferListItemCheckBox(boxScope: BoxScope, selectedIds: SnapshotStateList<Long>, item: TransferItemResponse, onCheckBoxClick: () -> Unit)
@Composable
private fun TransferListItemClickBox(
    clickBox: ColumnScope,
    showMenu: MutableState<Boolean>,
    item: TransferItemResponse,
    onSourceClick: (Long) -> Unit,
    canEditTransfer: Boolean,
    onEditClick: (Long) -> Unit,
    canDeleteTransfer: Boolean,
    onDeleteClick: (Long) -> Unit,
    selectedIds: SnapshotStateList<Long>,
    onCheckBoxClick: () -> Unit
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both names take weight(1f, fill = false), so long names split the row width
                // while short ones keep their own width. This keeps the " > " separator visible
                // between them.
                ListItemLinkText(
                    text = sourceDisplayName(item.originName, item.originAccountingCode),
                    modifier = Modifier
                        .weight(1f, fill = false),
                    onClick = item.originId?.takeIf { it > 0 }?.let { id ->
                        remember(onSourceClick, id) {
                            { onSourceClick(id) }
                        }
                    },
                    style = MaterialTheme.typography.titleMedium,
                    fontSize = 15.sp
                )
                Text(
                    text = " > ",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    style = MaterialTheme.typography.titleMedium
                )
                ListItemLinkText(
                    text = sourceDisplayName(item.destinationName, item.destinationAccountingCode),
                    modifier = Modifier
                        .weight(1f, fill = false),
                    onClick = item.destinationId?.takeIf { it > 0 }?.let { id ->
                        remember(onSourceClick, id) {
                            { onSourceClick(id) }
                        }
                    },
                    style = MaterialTheme.typography.titleMedium,
                    fontSize = 15.sp
                )
            }
            ListItemInfoFlowRow(
                segments = listOf(
                    ListItemInfoSegment(
                        text = item.number.toString(),
                        leading = PhosphorIcons.Regular.Hash
                    ),
                    ListItemInfoSegment(
                        text = item.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY),
                        leading = PhosphorIcons.Regular.CalendarBlank
                    )
                )
            )
            Text(
                text = stringResourceValue(
                    TextKey.amount,
                    item.amountPrice.formatCurrency(currencySymbol = true)
                ),
                modifier = Modifier
                    .fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface
            )
        }
        // The outer Box stacks its children, so this box sits over the bottom-end corner of the
        // text column instead of taking its own row.
        Box(modifier = Modifier.align(Alignment.BottomEnd)) {
            // The row has two modes. With an empty selection it shows the menu button. Once any id
            // is selected, the button is hidden and the check box at the bottom of the row appears
            // instead.
            if (selectedIds.isEmpty()) {
                SquareIconButton(
                    modifier = Modifier
                        .offset(x = (-4).dp),
                    icon = PhosphorIcons.Regular.DotsThreeOutline,
                    size = 40.dp,
                    sizeIcon = 22.dp,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    onClick = remember { { showMenu.value = true } }
                )
            }
            // This list is rebuilt on every composition. Choosing Select adds this item's id to
            // selectedIds, which switches every row sharing that list into selection mode. Edit
            // and Delete stay listed, and their isActive follows the permission flags.
            val popupMenuList = mutableListOf(
                PopUpMenuItem(
                    id = 1,
                    itemId = PopUpItem.SELECT,
                    title = stringResource(TextKey.select),
                    icon = PhosphorIcons.Regular.CheckSquare,
                    color = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    onClick = remember(selectedIds, item) { { selectedIds.add(item.id) } }
                ),
                PopUpMenuItem(
                    id = 2,
                    itemId = PopUpItem.EDIT,
                    title = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    color = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    isActive = canEditTransfer,
                    onClick = remember(onEditClick, item) { { onEditClick(item.id) } }
                ),
                PopUpMenuItem(
                    id = 3,
                    itemId = PopUpItem.DELETE,
                    title = stringResource(TextKey.delete),
                    icon = PhosphorIcons.Regular.Trash,
                    color = MaterialTheme.colorScheme.error,
                    iconColor = MaterialTheme.colorScheme.error,
                    isActive = canDeleteTransfer,
                    onClick = remember(onDeleteClick, item) { { onDeleteClick(item.id) } }
                )
            )
            // Reading the state here ties the popup's expanded flag to showMenu. Setting it to
            // true from the button opens the menu, and onDismiss sets it back to false.
            val showMenuValue = showMenu.value
            val onDismissMenu = remember { { showMenu.value = false } }
            MyPopupMenu(
                popupMenuList,
                expanded = showMenuValue,
                onDismiss = onDismissMenu
            )
        }
        if (selectedIds.isNotEmpty()) {
            // Clearing the minimum interactive size stops Material3 from padding the check box out
            // to its default touch target, so it keeps its own size inside the row.
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
                TransferListItemCheckBox(
                    this,
                    selectedIds,
                    item,
                    onCheckBoxClick
                )
            }
        }
    }
}
