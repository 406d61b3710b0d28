/*
 * Renders the body of one cash flow list row, built as a ColumnScope extension so it can be placed
 * inside the caller's row column. The row shows a title, a flow row of number, date and
 * description segments, and the formatted amount. A box in the bottom-end corner holds the
 * overflow button and its popup menu. The caller-owned selectedIds list decides the mode: while it
 * is empty the menu button shows, and once any id is in it the checkbox is drawn instead. showMenu
 * is also caller-owned state, set true by the button and set false by the menu's dismiss callback.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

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
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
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
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.DotsThreeOutline
import com.adamglin.phosphoricons.regular.Hash
import com.adamglin.phosphoricons.regular.Note
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.ListItemInfoFlowRow
import com.garvatia.aino.kmp.ui.component.ListItemInfoSegment
import com.garvatia.aino.kmp.ui.component.ListItemLinkText
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.SquareIconButton
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.utils.stringResourceValue
import com.garvatia.aino.utils.DateTimeFormat

// Content of one cash flow list row: its title, detail segments, the popup menu with its actions,
// and the selection checkbox.
@Composable
private fun ColumnScope.cashFlowListItemClickBox(
    item: CashFlowItemResponse,
    showMenu: MutableState<Boolean>,
    selectedIds: SnapshotStateList<Long>,
    enableSelection: Boolean,
    titleText: String?,
    onTitleClick: () -> Unit,
    onEditClick: (Long) -> Unit,
    onCopyClick: (Long) -> Unit,
    onDeleteClick: (Long) -> Unit,
    canEditCashFlow: Boolean,
    canCopyCashFlow: Boolean,
    canDeleteCashFlow: Boolean,
    onCheckBoxClick: () -> Unit,
) {
    // Outer full-width Box, so the action box and the checkbox can be layered over the text column
    // and aligned to its corners.
    Box(modifier = Modifier.fillMaxWidth()){

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Title fallback chain: a non-null titleText always wins. Otherwise a non-blank
            // contactName is combined with the contact accounting code. If contactName is blank,
            // takeIf yields null, so accountName is used, and description is used when accountName
            // is blank too.
            val accountLabel = titleText
                ?: item.contactName.takeIf { it.isNotBlank() }?.let {
                    contactDisplayName(it, item.contactAccountingCode)
                }
                ?: item.accountName.ifBlank { item.description }
            // The title is clickable through onTitleClick, whatever source the label came from.
            ListItemLinkText(
                text = accountLabel,
                onClick = onTitleClick,
                textStyle = MaterialTheme.typography.titleMedium,
                fontSize = 15.sp,
            )
            // Segments appear in a fixed order: the row number, then the date in DD_MN_YYYY
            // format, then the description, each with its own icon.
            ListItemInfoFlowRow(
                listOf(
                    ListItemInfoSegment(
                        text = item.number.toString(),
                        icon = PhosphorIcons.Regular.Hash,
                    ),
                    ListItemInfoSegment(
                        text = item.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY),
                        icon = PhosphorIcons.Regular.CalendarBlank,
                    ),
                    ListItemInfoSegment(
                        text = item.description,
                        icon = PhosphorIcons.Regular.Note,
                    ),
                ),
            )
            // The amount is formatted with its currency symbol first and then inserted into the
            // localized amount text.
            Text(
                text = stringResourceValue(TextKey.amount, item.amountPrice.formatCurrency(withCurrency = true)),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurface,
            )

        }
        // This box is aligned to the outer Box's bottom-end corner, so the menu button sits over
        // the bottom-right of the text column.
        Box(modifier= Modifier.align(Alignment.BottomEnd)
        ) {
            // The button shows only when selection is enabled and nothing is selected yet. Tapping
            // it just sets showMenu, which opens the popup below.
            if (enableSelection && selectedIds.isEmpty()) {
                SquareIconButton(
                    Modifier.offset(x = (-4).dp),
                    PhosphorIcons.Regular.DotsThreeOutline,
                    40.dp,
                    22.dp,
                    MaterialTheme.colorScheme.onSurfaceVariant,
                ) { showMenu.value = true }
            }
            // The menu list is rebuilt on every recomposition with fixed ids 1 to 4, and the order
            // added is the order passed to the popup.
            val popupMenuItemList = mutableListOf<PopUpMenuItem>()
            // No isVisible is given for Select. Its action appends this row's id to selectedIds,
            // which hides the menu button and shows the checkbox.
            popupMenuItemList.add(
                PopUpMenuItem(
                    id = 1,
                    popUpItem = PopUpItem.SELECT,
                    title = stringResource(TextKey.select),
                    icon = PhosphorIcons.Regular.CheckSquare,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    onClick = { selectedIds.add(item.id) },
                ),
            )
            // Edit visibility comes straight from canEditCashFlow.
            val editVisible = canEditCashFlow
            popupMenuItemList.add(
                PopUpMenuItem(
                    id = 2,
                    popUpItem = PopUpItem.EDIT,
                    title = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    onClick = { onEditClick(item.id) },
                    isVisible = editVisible,
                ),
            )
            // Copy uses the COPY_INVOICE popup type with the copy_row title, and its visibility
            // follows canCopyCashFlow.
            popupMenuItemList.add(
                PopUpMenuItem(
                    id = 3,
                    popUpItem = PopUpItem.COPY_INVOICE,
                    title = stringResource(TextKey.copy_row),
                    icon = PhosphorIcons.Regular.Copy,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    textColor = MaterialTheme.colorScheme.onSurface,
                    onClick = { onCopyClick(item.id) },
                    isVisible = canCopyCashFlow,
                ),
            )
            // Delete uses the error color for both icon and text, and it is hidden when
            // canDeleteCashFlow is false.
            popupMenuItemList.add(
                PopUpMenuItem(
                    id = 4,
                    popUpItem = PopUpItem.DELETE,
                    title = stringResource(TextKey.delete),
                    icon = PhosphorIcons.Regular.Trash,
                    iconColor = MaterialTheme.colorScheme.error,
                    textColor = MaterialTheme.colorScheme.error,
                    onClick = { onDeleteClick(item.id) },
                    isVisible = canDeleteCashFlow,
                ),
            )
            // The popup is composed only when selection is enabled. When it is disabled, setting
            // showMenu has no visible effect here.
            if (enableSelection) {
                MyPopupMenu(popupMenuItemList, showMenu.value) { showMenu.value = false }
            }
        }
        // The checkbox is shown only once selectedIds has an entry, the opposite of the
        // menu-button condition, so the two never show together.
        if (enableSelection && selectedIds.isNotEmpty()) {
            // Lets the checkbox take less than the minimum touch target size
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
                // The outer Box's scope is passed explicitly as this@Box, along with the shared
                // selection list, the item and the click callback.
                cashFlowListItemCheckBox(this@Box,selectedIds, item,onCheckBoxClick)
            }
        }

    }
}
