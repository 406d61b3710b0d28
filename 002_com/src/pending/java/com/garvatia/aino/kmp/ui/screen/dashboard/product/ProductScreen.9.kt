package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InventoryType
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.component.GroupTreeFilterRow
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.ProductFilter
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.platform.getPlatform
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Product picker: starts loading data only after it has been expanded once, and
// keeps the search, group and type filters of the view model in sync.
@Composable
fun ProductChooseScreen(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    searchText: String,
    refreshTrigger: Int = 0,
    onProductSelected: (ProductItemResponse) -> Unit,
    onGroupSearchActiveChange: (Boolean) -> Unit = {},
    viewModelKey: String? = null,
    viewModel: ProductViewModel = koinViewModel(key = viewModelKey),
    businessValue: BusinessValue = koinInject(),
    productType: DropdownProductType = DropdownProductType.ALL,
    productInventoryType: InventoryType? = null
) {
    // Latches true on the first expansion and is never reset, so the paging lists keep being
    // collected after the picker collapses again.
    val shouldCollect = remember { mutableStateOf(false) }
    LaunchedEffect(expanded) {
        if (expanded) shouldCollect.value = true
    }

    val filter = viewModel.filterConfigs
    // The group filter holds its id as text; a missing or non-numeric value gives null, so no
    // group shows as selected.
    val selectedGroupId = filter[ProductFilter.GroupId]?.value?.value
        ?.toLongOrNull()
    val isGroupSearchActive = rememberSaveable { mutableStateOf(false) }
    // Reports every change of the flag to the caller, including its initial false on first
    // composition.
    LaunchedEffect(isGroupSearchActive.value) {
        onGroupSearchActiveChange.invoke(isGroupSearchActive.value)
    }
    // ALL maps to null, meaning no type filter; a name that ProductType does not know also gives
    // null instead of throwing.
    val selectedType = when (productType) {
        DropdownProductType.ALL -> null
        DropdownProductType.PRODUCT -> "PRODUCT"
        DropdownProductType.SERVICE -> "SERVICE"
    }.let { value ->
        if (value.isNullOrBlank()) {
            null
        } else {
            runCatching { ProductType.valueOf(value) }.getOrNull()
        }
    }
    // Keyed on shouldCollect so the current search is applied once when collection starts, not
    // only when the text changes later.
    LaunchedEffect(
        searchText,
        isGroupSearchActive.value,
        shouldCollect.value
    ) {
        if (shouldCollect.value) {
            filter.applyProductSearch(searchText, isGroupSearchActive.value)
        }
    }
    LaunchedEffect(
        expanded,
        searchText,
        isGroupSearchActive.value,
        shouldCollect.value
    ) {
        // Collapsing while group search is on switches it off and re-applies the same text with
        // group search disabled, so the picker reopens in product search.
        if (shouldCollect.value &&
            !expanded && isGroupSearchActive.value
        ) {
            isGroupSearchActive.value = false
            filter.applyProductSearch(searchText, false)
        }
    }
    // Filters set before the first expansion are applied once shouldCollect turns true.
    LaunchedEffect(productType, productInventoryType, shouldCollect.value) {
        if (shouldCollect.value) {
            filter.applyProductTypeFilter(selectedType)
            filter.applyProductInventoryTypeFilter(productInventoryType)
        }
    }

    // Until the first expansion nothing below runs, so neither paging flow is collected. All
    // remembered state above stays before this return.
    if (!shouldCollect.value) return

    val productList = viewModel.productDataPaging.collectAsLazyPagingItems()
    val groupList = viewModel.groupDataPaging.collectAsLazyPagingItems()

    LaunchedEffect(refreshTrigger, shouldCollect.value) {
        // The default trigger of 0 never refreshes. Each later change refreshes both lists, and so
        // does a trigger already above 0 when collection starts.
        if (shouldCollect.value && refreshTrigger > 0) {
            productList.refresh()
            groupList.refresh()
        }
    }

    val productLazyListState = rememberLazyListState()
    val groupLazyListState = rememberLazyListState()
    val contentScrollScope = rememberCoroutineScope()

    val platform = getPlatform()
    val businessId = businessValue.businessId
    val financialYearId = businessValue.financialYearId

    Column(
        modifier = modifier.fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The group row is shown only after at least one group has loaded.
        if (groupList.itemCount > 0) {
            GroupTreeFilterRow(
                groupList = groupList,
                groupLazyListState = groupLazyListState,
                selectedGroupId = selectedGroupId,
                isGroupSearchActive = isGroupSearchActive.value,
                searchText = searchText,
                onToggleSearch = {
                    isGroupSearchActive.value = !isGroupSearchActive.value
                },
                onSelectGroup = { groupId ->
                    selectGroup(
                        filter,
                        contentScrollScope,
                        productLazyListState,
                        groupId
                    )
                }
            )
        }

        Table(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalContentPadding = 12.dp,
            firstLazyListState = productLazyListState,
            itemList = productList,
            onItemTableClick = { productRow ->
                chooseProductItem(productRow)
            },
            listViewType = ListViewType.LIST,
            emptyListTitle = stringResource(TextKey.no_product_or_service_found),
            dataType = stringResource(TextKey.product_service),
            platform = platform,
            onRefresh = {
                productList.refresh()
                groupList.refresh()
            },
            onRetry = {
                productList.retry()
                groupList.retry()
            },
            onDragListener = { _, item ->
                productRow(
                    businessId = businessId,
                    financialYearId = financialYearId,
                    productRow = item,
                    chooseProduct = onProductSelected,
                )
            },
        )
    }
}
