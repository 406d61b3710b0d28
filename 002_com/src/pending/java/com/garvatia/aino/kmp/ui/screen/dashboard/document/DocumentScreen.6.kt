package com.garvatia.aino.kmp.ui.screen.dashboard.document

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
import com.adamglin.phosphoricons.regular.Lock
import com.adamglin.phosphoricons.regular.LockOpen
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.Receipt
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.stringResource

// Overflow menu button of the document screen together with its actions.
@Composable
private fun DocumentMoreMenu(
    selectedIds: SnapshotStateList<Long>,
    documentList: LazyPagingItems<DocumentItemResponse>?,
    canPrintDocument: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    showAccountingDocumentPrintBottomSheet: MutableState<Boolean>,
    selectDocumentWarning: String,
    canExportExcelDocument: Boolean,
    onExportExcelClick: () -> Unit,
    canSaveDocument: Boolean,
    onCopyClick: (Long) -> Unit,
    canLockDocument: Boolean,
    onLockDocumentClick: (Boolean) -> Unit,
    canEditDocument: Boolean,
    onEditClick: (DocumentItemResponse) -> Unit,
    canDeleteDocument: Boolean,
    onDeleteClick: (DocumentItemResponse?) -> Unit,
    showMenu: MutableState<Boolean>,
    isMoreButtonLoading: Boolean
) {
    val translationX = remember { Animatable(0f) }
    // Keyed on the boolean rather than the list, so the nudge plays only when the selection goes
    // from empty to non-empty, not on every extra id.
    LaunchedEffect(selectedIds.isNotEmpty()) {
        if (selectedIds.isNotEmpty()) {
            // Jumps 8 dp left, then springs back to rest with a high bounce to draw attention to
            // the button.
            translationX.snapTo(-8f)
            translationX.animateTo(0f, spring(dampingRatio = Spring.DampingRatioHighBouncy))
        }
    }

    // Only pages already loaded are in the snapshot, and unloaded placeholders come through as
    // null, so this can hold fewer documents than the full list.
    val documents = documentList?.itemSnapshotList?.items.orEmpty()

    // Selected ids whose documents are not in the loaded snapshot have no entry here, so this can
    // be shorter than selectedIds.
    val selectedItems = documents.filterNotNull().filter { selectedIds.contains(it.id) }
    // Both sizes must be 1, so a single selected id whose document is not loaded gives no edit
    // entry.
    val canSingleEditDocument = selectedIds.size == 1
            && selectedItems.size == 1
            && selectedItems.first().type == DocumentType.MANUAL
            && !selectedItems.first().lock
    // Every selected id must resolve to a loaded document, and each must be manual and unlocked.
    // For example, 3 selected ids with only 2 loaded hides delete.
    val canDeleteDocumentAccess = selectedItems.isNotEmpty()
            && selectedItems.size == selectedIds.size
            && selectedItems.all { it.type == DocumentType.MANUAL && !it.lock }

    val popupList = mutableListOf(
        PopUpMenuItem(
            1,
            PopUpItem.SELECT_ALL,
            stringResource(TextKey.select_all),
            PhosphorIcons.Regular.SelectionAll,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            onClick = {
                documentList?.itemSnapshotList?.forEach { item ->
                    item?.let {
                        // The state list allows duplicates, so the check keeps each id once. Only
                        // loaded documents get selected.
                        if (!selectedIds.contains(it.id)) {
                            selectedIds.add(it.id)
                        }
                    }
                }
            },
            enable = selectedIds.isEmpty()
        ),
        PopUpMenuItem(
            5,
            PopUpItem.EXPORT_AND_PRINT,
            stringResource(TextKey.export_and_print),
            PhosphorIcons.Regular.Printer,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            onClick = {
                if ((documentList?.itemCount ?: 0) == 0) {
                    // A null list counts as zero items and gets the same warning as an empty one.
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    showPrintBottomSheet.value = true
                }
            },
            hasAccess = canPrintDocument
        ),
        PopUpMenuItem(
            6,
            PopUpItem.PRINT_DOCUMENT,
            stringResource(TextKey.print_journal_entry),
            PhosphorIcons.Regular.Receipt,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            onClick = {
                if ((documentList?.itemCount ?: 0) == 0) {
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else if (selectedIds.isEmpty()) {
                    // Printing a journal entry needs at least one selected document, unlike the
                    // general export above.
                    mySnackBar.showWarningSnackbar(
                        selectDocumentWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    showAccountingDocumentPrintBottomSheet.value = true
                }
            },
            hasAccess = canPrintDocument
        ),
        PopUpMenuItem(
            7,
            PopUpItem.EXPORT_TO_EXCEL,
            stringResource(TextKey.export_to_excel),
            PhosphorIcons.Regular.MicrosoftExcelLogo,
            MaterialTheme.colorScheme.onSurface,
            MaterialTheme.colorScheme.onSurface,
            onClick = {
                if ((documentList?.itemCount ?: 0) == 0) {
                    mySnackBar.showWarningSnackbar(
                        emptyListExportWarning,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    onExportExcelClick()
                }
            },
            hasAccess = canExportExcelDocument
        )
    )

    // Copy is offered only for exactly one selected document.
    if (selectedIds.size == 1) {
        popupList.add(
            PopUpMenuItem(
                0,
                PopUpItem.COPY_DOCUMENT,
                stringResource(TextKey.copy),
                PhosphorIcons.Regular.Copy,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                enable = true,
                hasAccess = canSaveDocument,
                onClick = {
                    selectedIds.singleOrNull()?.let { singleSelectedId ->
                        selectedIds.clear()
                        // The id is taken before the selection is cleared, and singleOrNull skips
                        // the copy if the selection changed between composing and clicking.
                        onCopyClick(singleSelectedId)
                    }
                }
            )
        )
    }
    // Deselect, lock, unlock, edit and delete are added only while something is selected.
    if (selectedIds.isNotEmpty()) {
        popupList.add(
            PopUpMenuItem(
                2,
                PopUpItem.SELECT_NONE,
                stringResource(TextKey.deselect_all),
                PhosphorIcons.Regular.SelectionSlash,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                onClick = {
                    val currentIds =
                        documentList?.itemSnapshotList?.map { it?.id }.orEmpty()
                    selectedIds.removeAll { it in currentIds }
                },
                enable = true
            )
        )
        // Lock and unlock show whenever anything is selected. Per-document type and lock state are
        // checked only for edit and delete.
        popupList.add(
            PopUpMenuItem(
                3,
                PopUpItem.LOCK_DOCUMENT,
                stringResource(TextKey.lock_journal_entry),
                PhosphorIcons.Regular.Lock,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                onClick = {
                    showMenu.value = false
                    onLockDocumentClick(true)
                },
                hasAccess = canLockDocument
            )
        )
        popupList.add(
            PopUpMenuItem(
                4,
                PopUpItem.UNLOCK_DOCUMENT,
                stringResource(TextKey.unlock_journal_entry),
                PhosphorIcons.Regular.LockOpen,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.colorScheme.onSurface,
                onClick = {
                    showMenu.value = false
                    onLockDocumentClick(false)
                },
                enable = true,
                hasAccess = canLockDocument
            )
        )
        // Edit needs a single loaded manual document that is not locked, on top of the caller's
        // access flag.
        if (canSingleEditDocument) {
            popupList.add(
                PopUpMenuItem(
                    8,
                    PopUpItem.EDIT,
                    stringResource(TextKey.edit),
                    PhosphorIcons.Regular.PencilSimple,
                    MaterialTheme.colorScheme.onSurface,
                    MaterialTheme.colorScheme.onSurface,
                    onClick = {
                        showMenu.value = false
                        selectedItems.firstOrNull()?.let { item ->
                            selectedIds.clear()
                            // The item is captured from selectedItems before the selection is
                            // cleared, so clearing does not lose it.
                            onEditClick(item)
                        }
                    },
                    hasAccess = canEditDocument
                )
            )
        }
        // Delete is offered only when every selected document passes the manual and unlocked check
        // above.
        if (canDeleteDocumentAccess) {
            popupList.add(
                PopUpMenuItem(
                    9,
                    PopUpItem.DELETE,
                    stringResource(TextKey.delete),
                    PhosphorIcons.Regular.Trash,
                    MaterialTheme.colorScheme.error,
                    MaterialTheme.colorScheme.error,
                    onClick = {
                        showMenu.value = false
                        onDeleteClick.invoke(null)
                    },
                    hasAccess = canDeleteDocument
                )
            )
        }
    }

    Box {
        // The button switches to the primary container colours while a selection exists, marking
        // that the menu now acts on it.
        val dynamicBackground = when {
            selectedIds.isEmpty() -> MaterialTheme.colorScheme.surfaceContainer
            else -> MaterialTheme.colorScheme.primaryContainer
        }

        val dynamicTextColor = when {
            selectedIds.isEmpty() -> MaterialTheme.colorScheme.onSurface
            else -> MaterialTheme.colorScheme.onPrimaryContainer
        }

        // The offset follows the animated value from the effect above.
        AppBarButton(
            modifier = Modifier.offset(translationX.value.dp),
            backgroundColor = dynamicBackground,
            textColor = dynamicTextColor,
            onClick = { showMenu.value = true },
            icon = DotsTwoOutlineVerticalBold,
            iconSize = 20.dp,
            isBasicLoading = isMoreButtonLoading
        )

        MyPopupMenu(
            items = popupList,
            show = showMenu.value,
            onDismiss = { showMenu.value = false },
        )
    }
}
