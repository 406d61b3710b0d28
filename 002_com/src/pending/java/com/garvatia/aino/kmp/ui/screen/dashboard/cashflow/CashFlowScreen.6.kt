/*
 * Builds the overflow menu for the cash flow list and shows it from a button that can bounce
 * sideways. Which items appear depends on whether the "all" tab is shown and on how many rows are
 * in selectedIds. selectedIds is a snapshot list shared with the caller. Items change it directly,
 * set flags the caller watches (showPrintBottomSheet, showReceiptPrintBottomSheet, showMenu), or
 * call the caller's callbacks with row ids. Because of this, the caller owns the selection and the
 * sheets, and this code only reads and edits them.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.Receipt
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.stringResource

// Builds the more-actions menu items and the overflow button with its popup menu for the cash flow list.
@Composable
private fun CashFlowMenuBox(
    isAllTab: Boolean,
    selectedIds: SnapshotStateList<Long>,
    currentCashFlowList: LazyPagingItems<CashFlowItemResponse>?,
    canPrintCashFlow: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    showReceiptPrintBottomSheet: MutableState<Boolean>,
    selectCashFlowWarning: String,
    canExportExcelCashFlow: Boolean,
    onExportExcelClick: () -> Unit,
    canEditCashFlow: Boolean,
    onEditClick: (Long) -> Unit,
    canSaveCashFlow: Boolean,
    onCopyClick: (Long) -> Unit,
    canDeleteCashFlow: Boolean,
    onDeleteClick: (Long?) -> Unit,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
) {
    // The offset is in dp and is applied to the button below. It is remembered, so it keeps its
    // value across recompositions and rests at 0 when no animation is running.
    val offsetX = remember { Animatable(0f) }
    // Nudge the overflow button when a selection starts on the "all" tab
    LaunchedEffect(isAllTab, selectedIds.isNotEmpty()) {
        // The effect is keyed on the boolean isNotEmpty and not on the list itself. It runs again
        // only when the selection changes between empty and non-empty. Going from 1 to 2 selected
        // rows does not trigger it, but going from 0 to 1 does.
        if (isAllTab && selectedIds.isNotEmpty()) {
            // Snapping to -4 first gives the spring a distance to cover. Without it, animateTo(0f)
            // from 0 would do nothing. The result is a 4 dp jump to the left followed by a bouncy
            // return.
            offsetX.snapTo(-4f)
            offsetX.animateTo(0f, spring(dampingRatio = Spring.DampingRatioHighBouncy))
        }
    }

    // The list is built again on every recomposition. Items keep fixed numbers from 1 to 8, and
    // each one is added only when its tab and selection conditions hold.
    val menuItems = mutableListOf<PopUpMenuItem>()
    // Select all and deselect all exist only on the "all" tab.
    if (isAllTab) {
        menuItems.add(
            PopUpMenuItem(
                1,
                PopUpItem.SELECT_ALL,
                stringResource(TextKey.select_all),
                PhosphorIcons.Regular.SelectionAll,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                selectedIds.isEmpty(),
                onClick = {
                    currentCashFlowList?.itemSnapshotList?.forEach { item ->
                        if (!selectedIds.contains(item?.id) && item?.id != null) {
                            // Only ids from the loaded paging snapshot are added, so pages that
                            // have not loaded yet are not selected. Null items and null ids are
                            // skipped, and the contains check keeps duplicate ids out of the list.
                            selectedIds.add(item.id)
                        }
                    }
                },
            )
        )
        // Deselect all is offered only while at least one row is selected.
        if (selectedIds.isNotEmpty()) {
            menuItems.add(
                PopUpMenuItem(
                    2,
                    PopUpItem.SELECT_NONE,
                    stringResource(TextKey.deselect_all),
                    PhosphorIcons.Regular.SelectionSlash,
                    MaterialTheme.colorScheme.onSurface,
                    MaterialTheme.colorScheme.onSurface,
                    true,
                    onClick = {
                        val currentIds = currentCashFlowList?.itemSnapshotList?.map { cashFlow -> cashFlow?.id }
                            ?: emptyList()
                        // Only deselect the rows that are part of the currently loaded list
                        selectedIds.removeAll { it in currentIds }
                    },
                )
            )
        }
    }
    // Export and print appears on every tab. It is enabled only by the print permission.
    menuItems.add(
        PopUpMenuItem(
            3,
            PopUpItem.EXPORT_AND_PRINT,
            stringResource(TextKey.export_and_print),
            PhosphorIcons.Regular.Printer,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            enabled = canPrintCashFlow,
            onClick = {
                if ((currentCashFlowList?.itemCount ?: 0) == 0) {
                    // A null list counts as 0 items. On an empty list, the warning is shown and
                    // the print sheet stays closed.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    showPrintBottomSheet.value = true
                }
            },
        )
    )
    menuItems.add(
        PopUpMenuItem(
            4,
            PopUpItem.PRINT_RECEIPT,
            stringResource(TextKey.print_receipt),
            PhosphorIcons.Regular.Receipt,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            enabled = canPrintCashFlow,
            onClick = {
                if ((currentCashFlowList?.itemCount ?: 0) == 0) {
                    // The empty-list check comes first. On an empty list, the user sees the
                    // empty-list warning even if nothing is selected.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else if (selectedIds.isEmpty()) {
                    // A receipt needs at least one selected row. With a loaded list and 0 selected
                    // rows, the selection warning is shown.
                    mySnackBar.showWarningSnackbar(
                        selectCashFlowWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    // This point is reached only when the list has items and the selection is
                    // non-empty.
                    showReceiptPrintBottomSheet.value = true
                }
            },
        )
    )
    // Excel export, edit, copy and delete are offered only on the "all" tab.
    if (isAllTab) {
        menuItems.add(
            PopUpMenuItem(
                5,
                PopUpItem.EXPORT_TO_EXCEL,
                stringResource(TextKey.export_to_excel),
                PhosphorIcons.Regular.MicrosoftExcelLogo,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                selectedIds.isNotEmpty(),
                enabled = canExportExcelCashFlow,
                onClick = {
                    if ((currentCashFlowList?.itemCount ?: 0) == 0) {
                        mySnackBar.showWarningSnackbar(
                            emptyListExportWarning,
                            duration = StackedSnackbarDuration.Short
                        )
                    } else {
                        // No ids are passed here. Export goes through the caller's callback once
                        // the list is known to have items.
                        onExportExcelClick()
                    }
                },
            )
        )
        // Edit and copy appear only when exactly one row is selected. In that case, firstOrNull
        // returns that row's id. With 2 rows selected, both items are hidden.
        if (selectedIds.size == 1) {
            menuItems.add(
                PopUpMenuItem(
                    6,
                    PopUpItem.EDIT,
                    stringResource(TextKey.edit),
                    PhosphorIcons.Regular.PencilSimple,
                    MaterialTheme.colorScheme.onSurface,
                    MaterialTheme.colorScheme.onSurface,
                    enabled = canEditCashFlow,
                    onClick = {
                        selectedIds.firstOrNull()?.let { onEditClick(it) }
                    },
                )
            )
            // Copy is gated by the save permission, not the edit permission.
            menuItems.add(
                PopUpMenuItem(
                    7,
                    PopUpItem.COPY_INVOICE,
                    stringResource(TextKey.copy_row),
                    PhosphorIcons.Regular.Copy,
                    MaterialTheme.colorScheme.onSurface,
                    MaterialTheme.colorScheme.onSurface,
                    selectedIds.isNotEmpty(),
                    enabled = canSaveCashFlow,
                    onClick = {
                        selectedIds.firstOrNull()?.let { onCopyClick(it) }
                    },
                )
            )
        }
        // Delete appears for any non-empty selection. Unlike edit and copy, it passes null instead
        // of a single id.
        if (selectedIds.isNotEmpty()) {
            menuItems.add(
                PopUpMenuItem(
                    8,
                    PopUpItem.DELETE,
                    stringResource(TextKey.delete),
                    PhosphorIcons.Regular.Trash,
                    MaterialTheme.colorScheme.error,
                    MaterialTheme.colorScheme.error,
                    enabled = canDeleteCashFlow,
                    onClick = {
                        onDeleteClick(null)
                    },
                )
            )
        }
    }

    // The Box holds both the button and the popup, which anchors the popup to the button.
    Box {
        // Clicking the button sets showMenu to true. The popup below reads that same state, so the
        // click opens the menu.
        AppBarButton(
            Modifier.offset(x = offsetX.value.dp),
            if (isAllTab && selectedIds.isNotEmpty()) {
                MaterialTheme.colorScheme.primaryContainer
            } else {
                MaterialTheme.colorScheme.surfaceContainer
            },
            if (isAllTab && selectedIds.isNotEmpty()) {
                MaterialTheme.colorScheme.onPrimaryContainer
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            { showMenu.value = true },
            DotsTwoOutlineVerticalBold,
            20.dp,
            moreButtonLoading,
        )
        // Visibility comes from showMenu.value, and dismissing the popup sets it back to false.
        // The menuItems built during this composition are the ones shown.
        MyPopupMenu(menuItems, showMenu.value) { showMenu.value = false }
    }
}
