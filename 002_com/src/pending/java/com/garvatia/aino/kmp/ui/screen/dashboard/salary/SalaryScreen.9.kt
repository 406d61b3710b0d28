package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CalendarBlank
import com.adamglin.phosphoricons.regular.CheckSquare
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.Hash
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import com.garvatia.aino.utils.DateTimeFormat

/**
 * One salary row: description, number and date, total, plus a popup menu that selection mode
 * replaces with a checkbox. selectedIds and showMenu are owned by the caller, so changes here
 * reach the whole list.
 */
@Composable
private fun ColumnScope.SalaryListItemLayout(
    selectedIds: SnapshotStateList<Long>,
    item: SalaryItemResponse,
    canCopySalary: Boolean,
    onCopyClick: (Long) -> Unit,
    canEditSalary: Boolean,
    onEditClick: (Long) -> Unit,
    canDeleteSalary: Boolean,
    onDeleteClick: (Long) -> Unit,
    showMenu: MutableState<Boolean>,
    onCheckBoxClick: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = item.description,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
            // The number and the date, formatted as DateTimeFormat.DD_MN_YYYY, share one flow row
            // and wrap together on narrow widths.
            ListItemInfoFlowRow(segments = listOf(
                ListItemInfoSegment(item.number.toString(), PhosphorIcons.Regular.Hash),
                ListItemInfoSegment(
                    item.date.getDateFormatCompose(format = DateTimeFormat.DD_MN_YYYY),
                    PhosphorIcons.Regular.CalendarBlank
                ),
            ))
            // The amount is formatted with its currency unit and inserted into the TextKey.total
            // template.
            Text(
                text = stringResourceValue(
                    TextKey.total,
                    item.amountPrice.formatCurrency(showUnit = true)
                ),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
        // Overlays the bottom-end corner of the text column, so the menu button sits beside the
        // total line rather than adding height to the row.
        Box(modifier = Modifier.align(Alignment.BottomEnd)) {
            // The menu button shows only while nothing is selected; once any id is in selectedIds,
            // every row shows the checkbox instead.
            if (selectedIds.isEmpty()) SquareIconButton(
                modifier = Modifier.offset(x = (-4).dp),
                icon = PhosphorIcons.Regular.DotsThreeOutline,
                size = 40.dp,
                iconSize = 22.dp,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                onClick = { showMenu.value = true })
            // Edit and delete are hidden for locked items even when the permission flag is true;
            // copy depends only on canCopySalary.
            val popupMenuList = mutableListOf(
                PopUpMenuItem(
                    id = 4,
                    value = PopUpItem.COPY_DOCUMENT,
                    name = stringResource(key = TextKey.salary_copy),
                    icon = PhosphorIcons.Regular.Copy,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    onClick = { onCopyClick(item.id) },
                    isShow = canCopySalary
                ),
                PopUpMenuItem(
                    id = 1,
                    value = PopUpItem.SELECT,
                    name = stringResource(key = TextKey.select),
                    icon = PhosphorIcons.Regular.CheckSquare,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    onClick = { selectedIds.add(item.id) }
                ),
                PopUpMenuItem(
                    id = 2,
                    value = PopUpItem.EDIT,
                    name = stringResource(key = TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    onClick = { onEditClick(item.id) },
                    isShow = canEditSalary && !item.isLocked
                ),
                PopUpMenuItem(
                    id = 3,
                    value = PopUpItem.DELETE,
                    name = stringResource(key = TextKey.delete),
                    icon = PhosphorIcons.Regular.Trash,
                    textColor = MaterialTheme.colorScheme.error,
                    iconColor = MaterialTheme.colorScheme.error,
                    onClick = { onDeleteClick(item.id) },
                    isShow = canDeleteSalary && !item.isLocked
                ),
            )
            // The popup is always composed; its visibility follows showMenu, and dismissing it
            // writes false back to the caller's state.
            MyPopupMenu(
                menuList = popupMenuList,
                showMenu = showMenu.value,
                onDismiss = { showMenu.value = false }
            )
        }
        // Selection checkbox is drawn without the minimum touch target size
        if (selectedIds.isNotEmpty())
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
                SalaryListItemCheckBox(selectedIds, item, onCheckBoxClick)
            }
    }
}
