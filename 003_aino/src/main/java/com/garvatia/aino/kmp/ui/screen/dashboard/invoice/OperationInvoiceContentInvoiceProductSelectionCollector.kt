/*
 * Applies a product selection that arrives as a string through a flow. Each emitted value is
 * parsed into a selection result. If that succeeds, the add button flag is raised, one invoice row
 * is appended per selected product, and the visible list or table is scrolled to the new last row.
 * Whatever the value, the selection result and request keys in the SavedStateHandle are then set
 * to null. Row ids come from the shared rowIdCounter state, and each added row advances it by one.
 */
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
import kotlinx.coroutines.launch
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.model.InvoiceProductSelectionItem
import io.github.kormium.decimal.Decimal

internal class OperationInvoiceContentInvoiceProductSelectionCollector<T>(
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
    /**
     * A null value, or one that does not parse, changes no rows and triggers no scroll, but it
     * still clears both keys.
     */
    override suspend fun emit(value: String?) {
        val result = value?.toInvoiceProductSelectionResultOrNull()
        if (result != null) {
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
            // This runs after the rows are appended, so the last index it reads already counts the
            // new rows.
            operationInvoiceContentScrollInvoiceRowsToBottom(
                rows = rows,
                coroutineScope = coroutineScope,
                rowListState = rowListState,
                rowTableState = rowTableState,
                listViewType = listViewType,
            )
        }
        // Both keys are cleared on every emission, including null or unreadable ones, so a handled
        // selection does not stay stored in the handle.
        handle["invoice_product_selection_result"] = null
        handle["invoice_product_selection_request"] = null
    }
}

/**
 * Adds one row for each chosen product, with its quantity, units, price and description. On the
 * sale side the chosen price list's price (matched by the list's order) stands in for the sales
 * price when price lists may be used; the tax is taken only while tax is on for the invoice.
 */
private fun operationInvoiceContentApplyInvoiceProductSelection(
    rows: SnapshotStateList<InvoiceRowState>,
    invoiceType: MutableState<InvoiceType>,
    canUsePriceList: Boolean,
    selectedPriceListId: MutableState<Long>,
    selectedPriceListName: MutableState<String>,
    selectedPriceListOrder: MutableState<Int>,
    taxEnabled: MutableState<Boolean>,
    rowIdCounter: MutableState<Long>,
    selectedItems: List<InvoiceProductSelectionItem>,
) {
    val type = invoiceType.value
    // Only SALE and RETURN_FROM_SALE count as the sale side; every other type prices from
    // purchasePrice.
    val isSaleSide = type == InvoiceType.SALE || type == InvoiceType.RETURN_FROM_SALE
    selectedItems.forEach { selected ->
        val product = selected.product
        // A price list is used only when it is allowed, the invoice is on the sale side and the
        // selected id is above zero. The entry is matched by order, not id; if
        // selectedPriceListOrder is 2 and the product's list has only orders 1 and 3, listPrice is
        // null and salesPrice is used.
        val listPrice = if (canUsePriceList && isSaleSide && selectedPriceListId.value > 0L) {
            product.priceList.firstOrNull { it.order == selectedPriceListOrder.value }?.price
        } else {
            null
        }
        val price = listPrice ?: if (isSaleSide) product.salesPrice else product.purchasePrice
        // Post-increment gives the row the current counter value; with the counter at 7 and two
        // items, the rows get ids 7 and 8 and the counter ends at 9.
        val row = InvoiceRowState(id = rowIdCounter.value++)
        row.productId.value = product.id
        row.productItem.value = product
        row.productName.value = product.name
        row.productAccountingCode.value = product.accountingCode
        row.productType.value = product.type
        row.productSalesPrice.value = product.salesPrice
        row.productPurchasePrice.value = product.purchasePrice
        row.productInventory.value = product.inventory
        row.productMinimumOrder.value = product.minimumOrder
        row.productLastSalesPrice.value = product.lastSalesPrice
        row.productPriceList.value = product.priceList
        row.mainUnit.value = product.mainUnit
        row.subUnit.value = product.subUnit
        // The row starts in the main unit, and conversionRate is copied so that a later switch to
        // subUnit can be converted.
        row.unitName.value = product.mainUnit
        row.conversionRate.value = product.conversionRate
        // baseUnitPrice keeps the chosen price, whether it came from the list or the fallback,
        // alongside the unit price text field.
        row.baseUnitPrice.value = price
        operationInvoiceContentUpdateTextField(row.quantity, selected.quantity)
        operationInvoiceContentUpdateTextField(row.unitPrice, price)
        row.description.textField.value = TextFieldValue(product.invoiceDescription(type))
        // A row is taxable only when tax is on for the invoice and the product is taxable for this
        // invoice type; otherwise the rate is zero.
        row.isTaxable.value = taxEnabled.value && product.isInvoiceTaxable(type)
        row.taxRate.value = if (row.isTaxable.value) product.invoiceTaxRate(type) else Decimal.ZERO
        if (row.isTaxable.value) {
            // The tax is computed after quantity and unit price are written, from the row base as
            // it stands now. For example, a base of 200 at rate 18 gives 200 * 18 / 100 = 36.
            // Untaxed rows leave the tax field untouched.
            operationInvoiceContentUpdateTextField(row.tax, operationInvoiceContentRowBase(row) * row.taxRate.value / Decimal.of(100))
        }
        // The row is added only after all of its fields are set.
        rows.add(row)
    }
}

/** Scrolls the row list, or the row table, to the last row once the rows are laid out. */
private fun operationInvoiceContentScrollInvoiceRowsToBottom(
    rows: SnapshotStateList<InvoiceRowState>,
    coroutineScope: CoroutineScope,
    rowListState: LazyListState,
    rowTableState: LazyListState,
    listViewType: MutableState<ListViewType>,
) {
    val lastIndex = rows.lastIndex
    // With no rows there is nothing to scroll to.
    if (lastIndex < 0) return
    // TABLE scrolls the table state; any other view type scrolls the list state.
    val state = if (listViewType.value == ListViewType.TABLE) rowTableState else rowListState
    // The scroll is launched in coroutineScope and not awaited, so this function returns before
    // the animation ends.
    coroutineScope.launch { state.animateScrollToItem(lastIndex) }
}
