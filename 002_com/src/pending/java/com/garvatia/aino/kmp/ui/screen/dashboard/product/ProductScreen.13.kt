package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.input.TextFieldValue
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.isScrollingUp
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.CoroutineScope

@Composable
private fun productContentTopBar(
    isInvoiceSelectionMode: Boolean,
    onBackClick: () -> Unit,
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
    onEditClick: (ProductItemResponse) -> Unit,
    onHideSelectedClick: (ProductItemResponse) -> Unit,
    onShowSelectedClick: (ProductItemResponse) -> Unit,
    canDeleteProduct: Boolean,
    onDeleteClick: (ProductItemResponse) -> Unit,
    editingQuantityProductIdDelegate: MutableState<Long?>,
    moreButtonLoading: Boolean
) {
    // The menu's open state is held here, outside the actions lambda, so it survives recomposition
    // of the app bar actions.
    val showMenu = remember { mutableStateOf(false) }
    AppBar(
        title = if (isInvoiceSelectionMode) stringResource(TextKey.select_item) else stringResource(TextKey.products_and_services),
        showBackButton = true,
        onBackClick = remember(onBackClick) { { onBackClick() } },
        actions = {
            productContentAppBarActions(
                isInvoiceSelectionMode,
                hasInvoiceSelection,
                onClearInvoiceSelection,
                onInvoiceSelectionDone,
                selectedIds,
                productList,
                includeHidden,
                onIncludeHiddenChange,
                canPrintProduct,
                showPrintBottomSheet,
                mySnackBar,
                emptyListExportWarning,
                canExportExcelProduct,
                onExportExcelClick,
                onFutureUpdateClick,
                canUpdateProductPriceList,
                onUpdatePricesClick,
                canSaveProduct,
                onPinClick,
                onUnpinClick,
                canEditProduct,
                onEditClick,
                onHideSelectedClick,
                onShowSelectedClick,
                canDeleteProduct,
                onDeleteClick,
                editingQuantityProductIdDelegate,
                moreButtonLoading,
                showMenu
            )
        }
    )
}

@Composable
private fun productContentAddButton(
    effectiveListViewType: ListViewType,
    productGridState: androidx.compose.foundation.lazy.grid.LazyGridState,
    productListState: androidx.compose.foundation.lazy.LazyListState,
    productTableState: androidx.compose.foundation.lazy.LazyListState,
    productList: LazyPagingItems<ProductItemResponse>,
    canSaveProduct: Boolean,
    onAddButtonClick: () -> Unit
) {
    AddFloatingButton(
        contentDescription = stringResource(TextKey.add_product_service),
        isListScrollingUp = when (effectiveListViewType) {
            ListViewType.GRID -> productGridState.isScrollingUp()
            // LIST and TABLE_VERTICAL share one list state. The scroll direction must come from
            // the state driving the view on screen, or the button hides on the wrong scroll.
            ListViewType.LIST, ListViewType.TABLE_VERTICAL -> productListState.isScrollingUp()
            ListViewType.TABLE -> productTableState.isScrollingUp()
        },
        isAlwaysVisible = productList.itemCount == 0,
        isAddButtonVisible = canSaveProduct,
        onClick = remember(onAddButtonClick) { { onAddButtonClick() } }
    )
}

/**
 * The group filter is applied before scrolling, so all three list states return to the top for the
 * new content.
 */
private fun productContentGroupItemClick(
    onGroupItemClick: (Long?) -> Unit,
    contentScrollScope: CoroutineScope,
    productLazyListState: LazyListState,
    productLazyGridState: LazyGridState,
    productLazyTableState: LazyListState,
    id: Long?
) { onGroupItemClick(id); scrollProductListToTop(contentScrollScope, productLazyListState, productLazyGridState, productLazyTableState) }

/**
 * copy keeps the other TextFieldValue fields and clears only the text.
 */
private fun productContentSearchTextReset(searchTextField: FieldStates, it: TextFieldValue) { searchTextField.textField.value = it.copy(text = "") }

private fun productContentSearchTextChange(searchTextField: FieldStates, it: TextFieldValue) { searchTextField.textField.value = it }

/**
 * The cast is a precondition: any OrderColumn that is not a ProductOrderColumn throws
 * ClassCastException here.
 */
private fun productContentSortColumnClick(onSortItemClick: (ProductOrderColumn) -> Unit, orderColumn: OrderColumn) { onSortItemClick(orderColumn as ProductOrderColumn) }

private fun productContentItemId(it: ProductItemResponse) = it.id

/**
 * selectedIds is a list, not a set. Checking an id twice adds it twice, and unchecking removes
 * only one occurrence, so checked and unchecked calls must stay paired.
 */
private fun productContentItemCheckedChange(selectedIds: SnapshotStateList<Long>, item: ProductItemResponse, checked: Boolean) { if (checked) selectedIds.add(item.id) else selectedIds.remove(item.id) }
