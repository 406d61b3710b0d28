package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.utils.CurrencyHelper
import kotlinx.coroutines.CoroutineScope
import sh.calvin.reorderable.ReorderableCollectionItemScope

// Sheet body of the price update bottom sheet: a scrollable, padded column that hosts the form.
@Composable
private fun ColumnScope.UpdateProductPricesBottomSheetContent(
    title: String,
    operationLabel: String,
    isDataLoading: Boolean,
    operationItems: SnapshotStateList<String>,
    valueField: FieldStates,
    platform: Platform,
    amountLabel: String,
    currencyHelper: CurrencyHelper,
    percentLabel: String,
    isInteractionDisabled: Boolean,
    selectedProductIds: List<Long>,
    valueRequiredMessage: String,
    onSubmit: (ProductUpdatePricesRequest) -> Unit,
    isSubmitLoading: Boolean,
    selectedOperation: MutableState<String>,
    selectedMode: MutableState<String>,
    changeType: MutableState<String>,
    basedOnPurchase: MutableState<Boolean>,
    percentModeLabel: String,
    amountModeLabel: String,
    basedOnPurchaseLabel: String,
    increaseLabel: String,
    decreaseLabel: String,
    dismiss: AinoBottomSheetDismissAction
) {
    // navigationBarsPadding keeps the form above the system navigation bar, and the fields sit
    // 16dp apart.
    ScrollColumn(
        Modifier.fillMaxWidth().navigationBarsPadding(),
        rememberScrollState(),
        Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Arguments are passed by position and dismiss comes second, unlike this function's own
        // order. A reordering must follow the form's signature, or same-typed arguments such as
        // the String labels will silently swap. The MutableState holders belong to the caller, and
        // the form writes its selections back into them.
        UpdateProductPricesForm(
            title,
            dismiss,
            operationLabel,
            isDataLoading,
            operationItems,
            valueField,
            platform,
            amountLabel,
            currencyHelper,
            percentLabel,
            isInteractionDisabled,
            selectedProductIds,
            valueRequiredMessage,
            onSubmit,
            isSubmitLoading,
            selectedOperation,
            selectedMode,
            changeType,
            basedOnPurchase,
            percentModeLabel,
            amountModeLabel,
            basedOnPurchaseLabel,
            increaseLabel,
            decreaseLabel
        )
    }
}

// Default for the group search activity callback: ignores the change.
private fun ignoreGroupSearchActiveChange(active: Boolean) = Unit

// Applies the chosen product group to the filter and brings the product list back to its top.
private fun onProductGroupSelected(
    filter: Map<ProductFilter, FilterMutableItem>,
    contentScrollScope: CoroutineScope,
    productLazyListState: LazyListState,
    id: Long?
) {
    // The group filter is applied before the scroll so the list returns to its top for the new
    // group's results.
    filter.applyProductGroupFilter(id)
    scrollProductListToTop(contentScrollScope, productLazyListState)
}

// Stable key of a product row in the chooser table.
private fun productItemKey(item: ProductItemResponse): Any = item.id

// Row of the product chooser table: selecting the row hands the product to the caller.
@Composable
private fun ReorderableCollectionItemScope.ProductChooseTableRow(
    businessId: Long,
    financialYearId: Long,
    onProductSelected: (ProductItemResponse) -> Unit,
    item: ProductItemResponse
) {
    // Edit and delete are remembered no-ops because a product being chosen here is not edited or
    // deleted. remember gives the row the same lambda instances on every recomposition. onClick is
    // rebuilt only when onProductSelected changes, so a new caller callback is never dropped.
    ProductListItemContent(
        item,
        businessId,
        financialYearId,
        onEdit = remember { { _: Long -> } },
        onDelete = remember { { _: Long? -> } },
        onClick = remember(onProductSelected) { { product: ProductItemResponse -> onProductSelected(product) } },
        isChooseMode = true
    )
}
