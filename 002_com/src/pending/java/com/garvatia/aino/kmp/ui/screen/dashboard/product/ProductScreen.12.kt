package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.bold.Check
import com.adamglin.phosphoricons.bold.SelectionSlash
import com.adamglin.phosphoricons.regular.ArrowsClockwise
import com.adamglin.phosphoricons.regular.Barcode
import com.adamglin.phosphoricons.regular.Eye
import com.adamglin.phosphoricons.regular.EyeSlash
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.PushPin
import com.adamglin.phosphoricons.regular.PushPinSlash
import com.adamglin.phosphoricons.regular.SelectionAll
import com.adamglin.phosphoricons.regular.SelectionSlash as RegularSelectionSlash
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.theme.CustomColor
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.stringResource

// Action row of the product screen: the invoice-selection buttons, or the overflow
// menu button with its menu items inside a box.
@Composable
private fun productContentActions(
    isInvoiceSelectionMode: Boolean,
    hasInvoiceSelection: Boolean,
    onClearInvoiceSelection: () -> Unit,
    onInvoiceSelectionDone: () -> Unit,
    selectedIds: SnapshotStateList<Long>,
    productList: LazyPagingItems<ProductItemResponse>,
    includeHidden: Boolean,
    onIncludeHiddenChange: (Boolean) -> Unit,
    canPrintProduct: Boolean,
    showPrintBottomSheet: MutableState<Boolean>,
    mySnackBar: StackedSnakbarHostState,
    emptyListExportWarning: String,
    canExportExcelProduct: Boolean,
    onExportExcelClick: () -> Unit,
    onFutureUpdateClick: () -> Unit,
    canUpdateProductPriceList: Boolean,
    onUpdatePricesClick: () -> Unit,
    canSaveProduct: Boolean,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    onEditClick: (ProductItemResponse?) -> Unit,
    onHideSelectedClick: (List<Long>) -> Unit,
    onShowSelectedClick: (List<Long>) -> Unit,
    canDeleteProduct: Boolean,
    onDeleteClick: (ProductItemResponse?) -> Unit,
    editingQuantityProductId: MutableState<Long?>,
    moreButtonLoading: Boolean,
    showMenu: MutableState<Boolean>
) {
    // Remembered outside the mode branch, so the offset survives switching in and out of invoice
    // selection mode.
    val offsetX = remember { Animatable(0f) }
    if (isInvoiceSelectionMode) {
        if (hasInvoiceSelection) {
            // Clearing the invoice selection also ends any quantity edit in progress, so the edit
            // does not point at a product that is no longer selected.
            AppBarButton(
                containerColor = (LocalColorScheme.current as CustomColor).rosewoodContainer,
                contentColor = (LocalColorScheme.current as CustomColor).onRosewoodContainer,
                onClick = {
                    editingQuantityProductId.value = null
                    onClearInvoiceSelection()
                },
                icon = PhosphorIcons.Bold.SelectionSlash,
                iconSize = 18.dp
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        // Always shown in invoice selection mode. With nothing selected it takes the muted surface
        // colors and its click is ignored.
        AppBarButton(
            containerColor = if (hasInvoiceSelection) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainer,
            contentColor = if (hasInvoiceSelection) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant,
            onClick = { if (hasInvoiceSelection) onInvoiceSelectionDone() },
            icon = PhosphorIcons.Bold.Check,
            iconSize = 18.dp
        )
    } else {
        val hasSelection = selectedIds.isNotEmpty()
        // Keyed on emptiness rather than on the ids, so it runs only when the selection turns
        // non-empty or empty, not on every added id. The second check skips the nudge when the
        // selection has just been cleared.
        LaunchedEffect(hasSelection) {
            if (selectedIds.isNotEmpty()) {
                // Moves the menu button 6 dp left and back, drawing attention to the new selection
                // actions.
                offsetX.animateTo(-6f)
                offsetX.animateTo(0f)
            }
        }
        // A mutable list because later steps add entries depending on the selection. The first
        // argument is the entry's order value.
        val items = mutableListOf(PopUpMenuItem(
            1,
            id = PopUpItem.SELECT_ALL,
            label = stringResource(TextKey.select_all),
            icon = PhosphorIcons.Regular.SelectionAll,
            labelColor = MaterialTheme.colorScheme.onSurface,
            iconColor = MaterialTheme.colorScheme.onSurface,
            showDivider = selectedIds.isEmpty(),
            onClick = {
                productList.itemSnapshotList.forEach { item -> if (item != null && item.id !in selectedIds) selectedIds.add(item.id) }
            }
        ))
        // The order value is 5 with a selection, which puts it between pin/unpin (3, 4) and
        // hide/show (6, 7). Without a selection it is 2, right after select all (1).
        val hiddenToggleOrder = if (selectedIds.isNotEmpty()) 5 else 2
        items.add(
            PopUpMenuItem(
                hiddenToggleOrder,
                id = if (includeHidden) PopUpItem.HIDE_HIDDEN else PopUpItem.SHOW_HIDDEN,
                label = if (includeHidden) stringResource(TextKey.hide_hidden_items) else stringResource(TextKey.show_hidden_items),
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                showDivider = selectedIds.isEmpty(),
                icon = if (includeHidden) PhosphorIcons.Regular.EyeSlash else PhosphorIcons.Regular.Eye,
                onClick = {
                    onIncludeHiddenChange(!includeHidden)
                }
            )
        )
        // An empty paged list shows a warning snackbar instead of opening the print sheet.
        items.add(
            PopUpMenuItem(
                10,
                id = PopUpItem.EXPORT_AND_PRINT,
                label = stringResource(TextKey.export_and_print),
                icon = PhosphorIcons.Regular.Printer,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                isEnabled = canPrintProduct,
                onClick = {
                    if (productList.itemCount == 0) {
                        mySnackBar.showWarningSnackbar(
                            emptyListExportWarning,
                            duration = StackedSnackbarDuration.Short
                        )
                    } else {
                        showPrintBottomSheet.value = true
                    }
                }
            )
        )
        // Same empty-list guard as printing, so an export is never started with zero items.
        items.add(
            PopUpMenuItem(
                11,
                id = PopUpItem.EXPORT_TO_EXCEL,
                label = stringResource(TextKey.export_to_excel),
                icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                isEnabled = canExportExcelProduct,
                onClick = {
                    if (productList.itemCount == 0) {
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
        // Import and barcode printing both go to onFutureUpdateClick instead of a real action.
        items.add(
            PopUpMenuItem(
                12,
                id = PopUpItem.IMPORT_FROM_EXCEL,
                label = stringResource(TextKey.import_from_excel),
                icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                showDivider = true,
                onClick = {
                    onFutureUpdateClick()
                }
            )
        )
        items.add(
            PopUpMenuItem(
                13,
                id = PopUpItem.PRINT_BARCODE,
                label = stringResource(TextKey.print_barcode),
                icon = PhosphorIcons.Regular.Barcode,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                onClick = {
                    onFutureUpdateClick()
                }
            )
        )
        // The divider appears only when the selection entries that follow it are present.
        items.add(
            PopUpMenuItem(
                14,
                id = PopUpItem.UPDATE_PRICES,
                label = stringResource(TextKey.update_prices),
                icon = PhosphorIcons.Regular.ArrowsClockwise,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                showDivider = selectedIds.isNotEmpty(),
                isEnabled = canUpdateProductPriceList,
                onClick = {
                    onUpdatePricesClick()
                }
            )
        )
        // These entries exist only while at least one product is selected. Hide, show and delete
        // act on every selected id.
        if (selectedIds.isNotEmpty()) {
            items.add(PopUpMenuItem(
                2,
                id = PopUpItem.SELECT_NONE,
                label = stringResource(TextKey.deselect_all),
                icon = PhosphorIcons.Regular.RegularSelectionSlash,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                showDivider = true,
                onClick = {
                    selectedIds.removeAll { id -> id in productList.itemSnapshotList.map { it?.id } }
                },
            ))
            // Pin, unpin and edit need exactly one product, so they appear only for a single
            // selection.
            if (selectedIds.size == 1) {
                // Null when the single selected id is not among the loaded snapshot items. Pin
                // then stays enabled but does nothing, and so does unpin.
                val selectedProduct = productList.itemSnapshotList.items.firstOrNull { it.id == selectedIds.firstOrNull() }
                items.add(
                    PopUpMenuItem(
                        3,
                        id = PopUpItem.PIN,
                        label = stringResource(TextKey.pin),
                        icon = PhosphorIcons.Regular.PushPin,
                        labelColor = MaterialTheme.colorScheme.onSurface,
                        iconColor = MaterialTheme.colorScheme.onSurface,
                        isEnabled = canSaveProduct && (selectedProduct == null || !selectedProduct.isHidden),
                        onClick = {
                            selectedProduct?.let { onPinClick(it) }
                        }
                    )
                )
                items.add(
                    PopUpMenuItem(
                        4,
                        id = PopUpItem.UNPIN,
                        label = stringResource(TextKey.unpin),
                        icon = PhosphorIcons.Regular.PushPinSlash,
                        labelColor = MaterialTheme.colorScheme.onSurface,
                        iconColor = MaterialTheme.colorScheme.onSurface,
                        showDivider = true,
                        isEnabled = canSaveProduct,
                        onClick = {
                            selectedProduct?.let { onUnpinClick(it) }
                        }
                    )
                )
                // Passes null, so the callback has to resolve the target from the selection
                // itself.
                items.add(PopUpMenuItem(
                    20,
                    id = PopUpItem.EDIT,
                    label = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple,
                    labelColor = MaterialTheme.colorScheme.onSurface,
                    iconColor = MaterialTheme.colorScheme.onSurface,
                    isEnabled = canEditProduct,
                    onClick = {
                        onEditClick(null)
                    },
                ))
            } else {
                items.removeAll { it.id == PopUpItem.EDIT }
            }
            items.add(PopUpMenuItem(
                6,
                id = PopUpItem.HIDE,
                label = stringResource(TextKey.hide_item),
                icon = PhosphorIcons.Regular.EyeSlash,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                isEnabled = canSaveProduct,
                onClick = {
                    onHideSelectedClick(selectedIds.toList())
                },
            ))
            items.add(PopUpMenuItem(
                7,
                id = PopUpItem.SHOW,
                label = stringResource(TextKey.show_item),
                icon = PhosphorIcons.Regular.Eye,
                labelColor = MaterialTheme.colorScheme.onSurface,
                iconColor = MaterialTheme.colorScheme.onSurface,
                showDivider = true,
                isEnabled = canSaveProduct,
                onClick = {
                    onShowSelectedClick(selectedIds.toList())
                },
            ))
            // Uses the error color to mark delete as destructive. It passes null, like edit.
            items.add(PopUpMenuItem(
                21,
                id = PopUpItem.DELETE,
                label = stringResource(TextKey.delete),
                icon = PhosphorIcons.Regular.Trash,
                labelColor = MaterialTheme.colorScheme.error,
                iconColor = MaterialTheme.colorScheme.error,
                isEnabled = canDeleteProduct,
                onClick = {
                    onDeleteClick(null)
                },
            ))
        } else {
            items.removeAll { it.id == PopUpItem.SELECT_NONE || it.id == PopUpItem.EDIT || it.id == PopUpItem.DELETE }
        }
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // The animated offset drives the nudge. The button switches to the primary container
            // colors while anything is selected.
            AppBarButton(
                modifier = Modifier.offset(x = (offsetX.value + 0f).dp),
                containerColor = if (selectedIds.isEmpty()) MaterialTheme.colorScheme.surfaceContainer else MaterialTheme.colorScheme.primaryContainer,
                contentColor = if (selectedIds.isEmpty()) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onPrimaryContainer,
                onClick = { showMenu.value = true },
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                isLoading = moreButtonLoading
            )
            // Dismissing the menu resets showMenu, so the next button click opens it again.
            MyPopupMenu(showMenu = showMenu.value, items = items) { showMenu.value = false }
        }
    }
}
