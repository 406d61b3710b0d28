package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.adamglin.phosphoricons.duotone.Package
import com.garvatia.aino.data.model.OrderColumn
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ProductGroupItemResponse
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.component.GroupTreeFilterRow
import com.garvatia.aino.kmp.ui.component.ShowButton
import com.garvatia.aino.kmp.ui.component.SortDropDown
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.ProductColumn
import com.garvatia.aino.kmp.ui.model.columns.ProductSort
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.CoroutineScope

// Body of the product content: the group tree filter, the search field with its filter and
// sort buttons, the window-size dependent grid column count, and the product table.
@Composable
private fun productContentLambda45_2(
    groupList: LazyPagingItems<ProductGroupItemResponse>,
    groupLazyListState: LazyListState,
    groupId: Long?,
    searchQuery: String,
    toggleGroupSearch: () -> Unit,
    onGroupItemClick: (Long?) -> Unit,
    contentScrollScope: CoroutineScope,
    productLazyListState: LazyListState,
    productLazyGridState: LazyGridState,
    productLazyTableState: LazyListState,
    selectedIds: SnapshotStateList<ProductItemResponse>,
    productList: LazyPagingItems<ProductItemResponse>,
    effectiveListViewType: ListViewType,
    platform: Platform,
    isGroupSearchActive: MutableState<Boolean>,
    searchTextField: FieldStates,
    searchPlaceholder: String,
    showFilterBottomSheet: MutableState<Boolean>,
    isInvoiceSelectionMode: Boolean,
    popupSortShow: MutableState<Boolean>,
    orderColumn: ProductOrderColumn,
    onSortItemClick: (OrderColumn) -> Unit,
    onViewChangeClick: (ListViewType) -> Unit,
    businessId: Long,
    financialYearId: Long,
    onItemClick: (ProductItemResponse) -> Unit,
    openProductImagePreview: (String) -> Unit,
    invoiceSelectionItems: Map<Long, Decimal>,
    onEditClick: (ProductItemResponse) -> Unit,
    onDeleteClick: (ProductItemResponse) -> Unit,
    onPinClick: (ProductItemResponse) -> Unit,
    onUnpinClick: (ProductItemResponse) -> Unit,
    onShowClick: (ProductItemResponse) -> Unit,
    onHideClick: (ProductItemResponse) -> Unit,
    canEditProduct: Boolean,
    canDeleteProduct: Boolean,
    canSaveProduct: Boolean,
    onIncreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onDecreaseInvoiceSelection: (ProductItemResponse) -> Unit,
    onInvoiceSelectionQuantityChange: (ProductItemResponse, Decimal) -> Unit,
    editingQuantityProductId: MutableState<Long?>,
    paddingValue: PaddingValues,
) {
    // paddingValue is applied to the whole column, so the group row, the search row and the table
    // all sit inside the same insets.
    Column(modifier = Modifier.fillMaxSize().padding(paddingValue)) {
        // The group tree row is left out whenever the group list has no loaded items, which
        // includes the time before the first page arrives, so the search row then sits at the top.
        if (groupList.itemCount > 0) {
            // The remember keys cover every value the click lambda captures, so a new handler is
            // built when the callback, the scope or any of the three scroll states changes, and
            // never keeps an old one.
            GroupTreeFilterRow(
                groupList,
                groupLazyListState,
                groupId,
                productContentLambda31(isGroupSearchActive),
                searchQuery,
                toggleGroupSearch,
                remember(
                    onGroupItemClick,
                    contentScrollScope,
                    productLazyListState,
                    productLazyGridState,
                    productLazyTableState
                ) {
                    { id: Long? ->
                        productContentLambda45_2_0_0_0(
                            onGroupItemClick,
                            contentScrollScope,
                            productLazyListState,
                            productLazyGridState,
                            productLazyTableState,
                            id
                        )
                    }
                }
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f, false) lets the field take the width left beside the buttons without
            // forcing it to fill that space. Input is capped at 100 characters.
            CustomTextField(
                modifier = Modifier.weight(1f, false),
                textFieldModifier = Modifier.heightIn(min = 55.dp),
                value = searchTextField.textField.value,
                shape = RoundedCornerShape(16.dp),
                leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
                containerColor = MaterialTheme.colorScheme.surfaceContainer,
                focusRequester = searchTextField.focusRequester,
                error = searchTextField.error.value,
                hasBorder = false,
                readOnly = false,
                singleLine = true,
                placeholder = searchPlaceholder,
                maxLength = 100,
                onValueChange = remember(searchTextField) {
                    { value: TextFieldValue -> productContentLambda45_2_0_1_0_0(searchTextField, value) }
                },
                onSearch = remember(searchTextField) {
                    { value: TextFieldValue -> productContentLambda45_2_0_1_1_0(searchTextField, value) }
                },
            )
            Row {
                // Each button has an 8 dp spacer before it, which also keeps an 8 dp gap between
                // the search field and the first button.
                Spacer(Modifier.width(8.dp))
                FilterButton(
                    onClick = remember(showFilterBottomSheet) {
                        { showFilterBottomSheet.value = true }
                    }
                )
                Spacer(Modifier.width(8.dp))
                Box {
                    // This lambda is remembered without a key, so it keeps the popupSortShow
                    // passed on first composition. The same state object must be passed on every
                    // recomposition, or the button would open a stale flag.
                    ShowButton(
                        onClick = remember {
                            { popupSortShow.value = true }
                        }
                    )
                    // A fresh list of every ProductSort entry is built on each composition. The
                    // menu always offers all sort options whatever the view type.
                    val sortItems = ProductSort.entries.toMutableList()
                    // Table view is not offered while picking products for an invoice
                    val viewTypes = if (isInvoiceSelectionMode) {
                        mutableListOf(ListViewType.LIST, ListViewType.GRID)
                    } else {
                        mutableListOf(ListViewType.LIST, ListViewType.GRID, ListViewType.TABLE)
                    }
                    // SortDropDown gets the same popupSortShow that ShowButton sets to true, so
                    // both the button and the menu act on one flag.
                    SortDropDown(
                        popupSortShow,
                        sortItems,
                        viewTypes,
                        orderColumn,
                        effectiveListViewType,
                        remember(onSortItemClick) {
                            { column: OrderColumn -> productContentLambda45_2_0_1_2_1_1_0(onSortItemClick, column) }
                        },
                        onViewChangeClick
                    )
                }
            }
        }
        // Grid column count grows with the window width
        val count = if (LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.MD)) {
            // The checks run from the narrowest bound up, and the first match wins: a width at or
            // below MD gives 1 column, up to XL gives 2, up to XXL gives 3, and anything wider
            // gives 4. Testing XXL first would give every narrow window 3 columns.
            1
        } else if (LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL)) {
            2
        } else if (LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XXL)) {
            3
        } else {
            4
        }
        // Every ProductColumn entry is shown in table view, in declaration order.
        val columns = ProductColumn.entries.toMutableList()
        // The empty state texts and the title are resolved here, in composition, so they follow
        // the current language.
        val emptyTitle = stringResource(TextKey.no_product_or_service_found)
        val emptyDescription = stringResource(TextKey.tap_plus_to_add_a_product_or_service)
        val title = stringResource(TextKey.product_service)
        // selectedIds.size is read during composition, so adding or removing a selection
        // recomposes this call and updates the selected count.
        Table(
            listState = productLazyListState,
            gridState = productLazyGridState,
            tableState = productLazyTableState,
            gridColumns = count,
            items = productList,
            key = remember {
                { item: ProductItemResponse -> productContentLambda45_2_0_2_0(item) }
            },
            columns = columns,
            viewType = effectiveListViewType,
            onRefresh = remember(productList, groupList) {
                {
                    // Products and groups are refreshed together, so a pull to refresh also
                    // reloads the group tree row above the table.
                    productList.refresh()
                    groupList.refresh()
                }
            },
            onRetry = remember(productList, groupList) {
                {
                    // Both lists are retried because either may have failed. Paging only repeats
                    // loads that ended in an error, so retrying a list that loaded fine does
                    // nothing.
                    productList.retry()
                    groupList.retry()
                }
            },
            emptyIcon = { modifier: Modifier ->
                Icon(
                    imageVector = PhosphorIcons.Duotone.Package,
                    contentDescription = null,
                    modifier = modifier,
                )
            },
            gridItem = { index: Int, item: ProductItemResponse ->
                productContentLambda45_2_0_5(
                    selectedIds,
                    businessId,
                    financialYearId,
                    onItemClick,
                    isInvoiceSelectionMode,
                    openProductImagePreview,
                    this,
                    index,
                    item
                )
            },
            listItem = { item: ProductItemResponse ->
                productContentLambda45_2_0_6(
                    invoiceSelectionItems,
                    isInvoiceSelectionMode,
                    businessId,
                    financialYearId,
                    selectedIds,
                    onEditClick,
                    onDeleteClick,
                    onPinClick,
                    onUnpinClick,
                    onShowClick,
                    onHideClick,
                    onItemClick,
                    canEditProduct,
                    canDeleteProduct,
                    canSaveProduct,
                    onIncreaseInvoiceSelection,
                    onDecreaseInvoiceSelection,
                    onInvoiceSelectionQuantityChange,
                    platform,
                    openProductImagePreview,
                    editingQuantityProductId,
                    this,
                    item
                )
            },
            tableRow = { item: ProductItemResponse ->
                productContentLambda45_2_0_7(
                    invoiceSelectionItems,
                    isInvoiceSelectionMode,
                    businessId,
                    financialYearId,
                    selectedIds,
                    onEditClick,
                    onDeleteClick,
                    onPinClick,
                    onUnpinClick,
                    onShowClick,
                    onHideClick,
                    onItemClick,
                    canEditProduct,
                    canDeleteProduct,
                    canSaveProduct,
                    onIncreaseInvoiceSelection,
                    onDecreaseInvoiceSelection,
                    onInvoiceSelectionQuantityChange,
                    platform,
                    openProductImagePreview,
                    editingQuantityProductId,
                    item
                )
            },
            emptyTitle = emptyTitle,
            emptyDescription = emptyDescription,
            title = title,
            selectedCount = selectedIds.size,
            platform = platform,
            onRemoveSelection = remember(selectedIds) {
                { item: ProductItemResponse -> productContentLambda45_2_0_8_0(selectedIds, item) }
            },
            onSelectionChange = remember(selectedIds) {
                { item: ProductItemResponse, checked: Boolean ->
                    productContentLambda45_2_0_9_0(selectedIds, item, checked)
                }
            },
        )
    }
}
