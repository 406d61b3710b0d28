package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.SavedStateHandle
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.toInvoiceProductSelectionResultOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies the product-selection result posted to the SavedStateHandle as a String to the invoice
 * rows. Each emitted value is handled once.
 */
private class OperationInvoiceContentInvoiceProductSelectionCollector<T>(
    private val handle: SavedStateHandle,
    private val keepAddFabVisibleUntilUserScroll: MutableState<Boolean>,
    private val rows: SnapshotStateList<InvoiceRowState>,
    private val invoiceType: MutableState<InvoiceType>,
    private val canUsePriceList: Boolean,
    private val selectedPriceListId: MutableState<Long>,
    private val selectedPriceListName: MutableState<String>,
    private val selectedPriceListOrder: MutableState<Int>,
    private val taxEnabled: MutableState<Boolean>,
    private val rowIdCounter: MutableState<Long>,
    private val coroutineScope: CoroutineScope,
    private val rowListState: LazyListState,
    private val rowTableState: LazyListState,
    private val listViewType: MutableState<ListViewType>,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A null or unparsable value yields null. The rows are then left untouched, but the keys
        // below are still cleared.
        val result = value?.toInvoiceProductSelectionResultOrNull()
        if (result != null) {
            // This is set before rows are added, so the add button stays visible until the user
            // scrolls.
            keepAddFabVisibleUntilUserScroll.value = true
            operationInvoiceContentApplyInvoiceProductSelection(
                rows = rows,
                invoiceType = invoiceType,
                canUsePriceList = canUsePriceList,
                selectedPriceListId = selectedPriceListId,
                selectedPriceListName = selectedPriceListName,
                selectedPriceListOrder = selectedPriceListOrder,
                taxEnabled = taxEnabled,
                rowIdCounter = rowIdCounter,
                selectedItems = result.selectedItems,
            )
            // Scrolling comes after the rows are added, so the bottom index already covers the new
            // rows.
            operationInvoiceContentScrollInvoiceRowsToBottom(
                rows = rows,
                coroutineScope = coroutineScope,
                rowListState = rowListState,
                rowTableState = rowTableState,
                listViewType = listViewType,
            )
        }
        // The result and request keys are always cleared, even on parse failure. A later emission
        // then cannot apply the same selection twice.
        handle["invoice_product_selection_result"] = null
        handle["invoice_product_selection_request"] = null
    }
}
