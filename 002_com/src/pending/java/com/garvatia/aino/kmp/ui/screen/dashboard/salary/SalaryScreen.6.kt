package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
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
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.stringResource

// Action button and popup menu for the selected salaries, with its menu items and their handlers.
@Composable
private fun SalaryContentActions(
    selectedIds: SnapshotStateList<Long>,
    salaryList: LazyPagingItems<SalaryItemResponse>,
    canPrintSalary: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelSalary: Boolean,
    onExportExcelClick: () -> Unit,
    canCopySalary: Boolean,
    onCopyClick: (Long) -> Unit,
    canEditSalary: Boolean,
    onEditClick: (Long?) -> Unit,
    canDeleteSalary: Boolean,
    onDeleteClick: (Long?) -> Unit,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>
) {
    val offsetX = remember { Animatable(0f) }
    // Keyed on emptiness rather than on the list, so the slide restarts only when the selection
    // switches between empty and non-empty, not on every count change. On first composition with
    // nothing selected, the button slides from 0 to 50.
    LaunchedEffect(selectedIds.isNotEmpty()) {
        if (selectedIds.isNotEmpty()) {
            offsetX.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = 200,
                    easing = FastOutSlowInEasing
                )
            )
        } else {
            offsetX.animateTo(
                targetValue = 50f,
                animationSpec = tween(
                    durationMillis = 200,
                    easing = FastOutSlowInEasing
                )
            )
        }
    }

    // The list is mutable because entries are appended or removed below depending on the
    // selection. It is rebuilt on every recomposition, so it always reflects the current
    // selectedIds.
    val menuItems = mutableListOf(
        PopUpMenuItem(
            id = 1,
            item = PopUpItem.SELECT_ALL,
            title = stringResource(TextKey.select_all),
            icon = PhosphorIcons.Regular.SelectionAll,
            titleColor = MaterialTheme.colorScheme.onSurface,
            iconTint = MaterialTheme.colorScheme.onSurface,
            enabled = selectedIds.isEmpty(),
            onClick = {
                for (i in 0 until salaryList.itemCount) {
                    // Reading through itemSnapshotList does not trigger page loads the way
                    // indexing salaryList does. Entries that are not loaded yet are null and are
                    // skipped, so select-all covers only loaded salaries.
                    val item = salaryList.itemSnapshotList[i] ?: continue
                    // The check keeps each id in selectedIds at most once.
                    if (!selectedIds.contains(item.id)) {
                        selectedIds.add(item.id)
                    }
                }
            }
        ),
        PopUpMenuItem(
            id = 3,
            item = PopUpItem.EXPORT_AND_PRINT,
            title = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            titleColor = MaterialTheme.colorScheme.onSurface,
            iconTint = MaterialTheme.colorScheme.onSurface,
            memberOnly = canPrintSalary,
            onClick = {
                if (salaryList.itemCount == 0) {
                    mySnackBar.showWarningSnackbar(
                        message = emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                    // This leaves only the click handler, without opening the print sheet.
                    return@PopUpMenuItem
                }
                showPrintBottomSheet.value = true
            }
        ),
        PopUpMenuItem(
            id = 4,
            item = PopUpItem.EXPORT_TO_EXCEL,
            title = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            titleColor = MaterialTheme.colorScheme.onSurface,
            iconTint = MaterialTheme.colorScheme.onSurface,
            enabled = selectedIds.isNotEmpty(),
            memberOnly = canExportExcelSalary,
            onClick = {
                if (salaryList.itemCount == 0) {
                    mySnackBar.showWarningSnackbar(
                        message = emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                    // This leaves only the click handler, so onExportExcelClick is not called on
                    // an empty list.
                    return@PopUpMenuItem
                }
                onExportExcelClick()
            }
        ),
    )

    // Entries added here follow the three base entries, so menu order differs from id order. With
    // one salary selected, the order is ids 1, 3, 4, 2, 7, 5, 6.
    if (selectedIds.isNotEmpty()) {
        // Deselect removes only the selected ids for which isSalaryIdInList holds against
        // salaryList. Other ids stay selected.
        menuItems.add(
            PopUpMenuItem(
                id = 2,
                item = PopUpItem.SELECT_NONE,
                title = stringResource(TextKey.deselect_all),
                icon = PhosphorIcons.Regular.SelectionSlash,
                titleColor = MaterialTheme.colorScheme.onSurface,
                iconTint = MaterialTheme.colorScheme.onSurface,
                enabled = true,
                onClick = {
                    selectedIds.removeAll { isSalaryIdInList(salaryList, it) }
                }
            )
        )

        // Copy and edit appear only with exactly one salary selected, and pass that one id.
        if (selectedIds.count() == 1) {
            menuItems.add(
                PopUpMenuItem(
                    id = 7,
                    item = PopUpItem.COPY_DOCUMENT,
                    title = stringResource(TextKey.salary_copy),
                    icon = PhosphorIcons.Regular.Copy,
                    titleColor = MaterialTheme.colorScheme.onSurface,
                    iconTint = MaterialTheme.colorScheme.onSurface,
                    memberOnly = canCopySalary,
                    onClick = {
                        onCopyClick(selectedIds.single())
                    }
                )
            )
            menuItems.add(
                PopUpMenuItem(
                    id = 5,
                    item = PopUpItem.EDIT,
                    title = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    titleColor = MaterialTheme.colorScheme.onSurface,
                    iconTint = MaterialTheme.colorScheme.onSurface,
                    memberOnly = canEditSalary,
                    onClick = {
                        onEditClick(selectedIds.singleOrNull())
                    }
                )
            )
        } else {
            // With several salaries selected, the menu ends up with no copy or edit entries.
            menuItems.removeAll { isCopyOrEditItem(it) }
        }

        // Delete is always appended last. It passes null instead of an id.
        menuItems.add(
            PopUpMenuItem(
                id = 6,
                item = PopUpItem.DELETE,
                title = stringResource(TextKey.delete),
                icon = PhosphorIcons.Regular.Trash,
                titleColor = MaterialTheme.colorScheme.error,
                iconTint = MaterialTheme.colorScheme.error,
                memberOnly = canDeleteSalary,

                onClick = {
                    onDeleteClick(null)
                }
            )
        )
    } else {
        // With nothing selected, the base entries that isSelectionRequiredItem matches are
        // dropped.
        menuItems.removeAll { isSelectionRequiredItem(it) }
    }

    Box {
        // An offset of 0 dp is the resting position. With nothing selected, the button sits
        // shifted 50 dp along x, and its colours switch from surfaceContainer to primaryContainer
        // once something is selected.
        AppBarButton(
            modifier = Modifier.offset(x = (offsetX.value + 0).dp),
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,

            containerColor = if (selectedIds.isEmpty())
                MaterialTheme.colorScheme.surfaceContainer
            else
                MaterialTheme.colorScheme.primaryContainer,
            contentColor = if (selectedIds.isEmpty())
                MaterialTheme.colorScheme.onSurface
            else
                MaterialTheme.colorScheme.onPrimaryContainer,
            onClick = { showMenu.value = true },
            isLoading = moreButtonLoading
        )

        // The menu is open while showMenu is true. Dismissing resets it to false.
        MyPopupMenu(
            menuItems = menuItems,
            expanded = showMenu.value,
            onDismissRequest = { showMenu.value = false },
        )
    }
}
