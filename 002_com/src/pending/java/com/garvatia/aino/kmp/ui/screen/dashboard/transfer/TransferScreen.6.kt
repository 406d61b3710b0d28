package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.stringResource

/*
 * Transfer content: builds the select, print, export, edit and delete menu items
 * and the more-options button with its popup menu.
 */
@Composable
fun TransferContent(
    transferList: LazyPagingItems<TransferItemResponse>,
    showRefreshIndicator: Boolean,
    selectedIds: SnapshotStateList<Long>,
    mySnackBar: StackedSnakbarHostState,
    isAddButtonCollapsed: Boolean,
    closeTransaction: Boolean,
    viewModel: TransferViewModel,
    canEditTransfer: Boolean,
    canDeleteTransfer: Boolean,
    canPrintTransfer: Boolean,
    canExportExcelTransfer: Boolean,
    canClearSearchBar: MutableState<Boolean>,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>,
    navigationItem: () -> Unit,
    onEditClick: (Long?) -> Unit,
    onDeleteClick: (Long?) -> Unit,
    onExportExcelClick: (() -> Unit),
) {
    var showPrintBottomSheet = remember { mutableStateOf(false) }
    // The text is read during composition so the click handlers below can pass it to the snackbar.
    val emptyListExportWarning = stringResource(TextKey.empty_list_export_warning)

    val offsetX = remember { Animatable(0f) }
    // Nudge the more-options button when a selection starts
    LaunchedEffect(selectedIds.isNotEmpty()) {
        // The effect is keyed on whether anything is selected, so it restarts only when the
        // selection goes from empty to non-empty or back, not on every added id. The check skips
        // the nudge when the selection has just been cleared.
        if (selectedIds.isNotEmpty()) {
            // These run in sequence: the button moves 8 dp along x, then returns to 0.
            offsetX.animateTo(8f)
            offsetX.animateTo(0f)
        }
    }

    val menuItems = mutableListOf(
        PopUpMenuItem(
            1,
            PopUpItem.SELECT_ALL,
            stringResource(TextKey.select_all),
            PhosphorIcons.Regular.SelectionAll,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            selectedIds.isEmpty(),
            onClick = {
                transferList.itemSnapshotList.forEach { item ->
                    if (!selectedIds.contains(item?.id) && item?.id != null) {
                        // Null placeholders and ids already selected are skipped, so the list
                        // never gets duplicates. Only items in the current paging snapshot are
                        // added, so items not yet loaded stay unselected.
                        selectedIds.add(item.id)
                    }
                }
            }
        ),
        PopUpMenuItem(
            3,
            PopUpItem.EXPORT_AND_PRINT,
            stringResource(TextKey.export_and_print),
            PhosphorIcons.Regular.Printer,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            enabled = canPrintTransfer,
            onClick = {
                if (transferList.itemCount == 0) {
                    // With an item count of zero, a short warning is shown instead of opening
                    // printing.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    showPrintBottomSheet.value = true
                }
            }
        ),
        PopUpMenuItem(
            4,
            PopUpItem.EXPORT_TO_EXCEL,
            stringResource(TextKey.export_to_excel),
            PhosphorIcons.Regular.MicrosoftExcelLogo,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            selectedIds.isNotEmpty(),
            enabled = canExportExcelTransfer,
            onClick = {
                if (transferList.itemCount == 0) {
                    // With an item count of zero, a short warning is shown instead of calling the
                    // export callback.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    onExportExcelClick()
                }
            }
        )
    )

    // The menu is rebuilt on every recomposition. Deselect, edit and delete are appended after the
    // first three items only while a selection exists.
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
                    selectedIds.removeAll { id ->
                        transferList.itemSnapshotList.any { it?.id == id }
                    }
                }
            )
        )
        // Editing is only offered for a single selected transfer
        if (selectedIds.size == 1) {
            menuItems.add(
                PopUpMenuItem(
                    5,
                    PopUpItem.EDIT,
                    stringResource(TextKey.edit),
                    PhosphorIcons.Regular.PencilSimple,
                    MaterialTheme.colorScheme.onSurface,
                    MaterialTheme.colorScheme.onSurface,
                    enabled = canEditTransfer,
                    onClick = {
                        onEditClick(selectedIds.singleOrNull())
                    }
                )
            )
        } else {
            menuItems.removeAll { it.item == PopUpItem.EDIT }
        }
        menuItems.add(
            PopUpMenuItem(
                6,
                PopUpItem.DELETE,
                stringResource(TextKey.delete),
                PhosphorIcons.Regular.Trash,
                MaterialTheme.colorScheme.error,
                MaterialTheme.colorScheme.error,
                enabled = canDeleteTransfer,
                onClick = {
                    onDeleteClick(null)
                }
            )
        )
    } else {
        menuItems.removeAll { it.item == PopUpItem.SELECT_NONE }
    }

    Box {
        // The offset follows the animated value. The colours switch to the primary container pair
        // while any id is selected.
        AppBarButton(
            Modifier.offset(x = offsetX.value.dp),
            if (selectedIds.isEmpty()) MaterialTheme.colorScheme.surfaceContainer else MaterialTheme.colorScheme.primaryContainer,
            if (selectedIds.isEmpty()) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onPrimaryContainer,
            { showMenu.value = true },
            DotsTwoOutlineVerticalBold,
            20.dp,
            moreButtonLoading
        )
        // Visibility comes from showMenu. Dismissing the menu sets it back to false.
        MyPopupMenu(
            menuItems,
            showMenu.value,
            { showMenu.value = false }
        )
    }
}
