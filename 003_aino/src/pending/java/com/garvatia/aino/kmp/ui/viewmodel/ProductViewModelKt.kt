package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.InvoiceUnitType
import com.garvatia.aino.data.model.ProductTransactionListRequest
import com.garvatia.aino.data.model.ProductTransactionOrderColumn
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ProductDetailFilterState
import com.garvatia.aino.kmp.ui.model.ProductInventoryUnit
import com.garvatia.aino.kmp.ui.model.columns.ProductTransactionFilter
import com.garvatia.aino.utils.toDecimal

import io.github.kormium.decimal.Decimal

/**
 * Builds the transaction list request from the column filters and the detail panel state. Product,
 * project, unit and date range come from detailFilters, and everything else comes from this map.
 */
fun MutableMap<ProductTransactionFilter, FilterMutableItem>.getProductTransactionRequest(
    productId: Long?, detailFilters: ProductDetailFilterState
): ProductTransactionListRequest {
    // Reads each holder's current values once, so edits made after this call do not change the
    // returned request.
    val parameters = mapValues {
        FilterItem(
            filterType = it.value.filterType.value,
            value = it.value.value.value,
            secondValue = it.value.secondValue.value
        )
    }
    // Keys become the filter's toString() text. If two filters printed the same, mapKeys would
    // keep only the last one.
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()

    // A missing entry or null value falls back to DATE_DESC. A value that is not exactly an enum
    // constant name makes valueOf throw IllegalArgumentException.
    val orderMapColumn =
        parameters[ProductTransactionFilter.OrderColumn]?.value?.let { ProductTransactionOrderColumn.valueOf(it) }
            ?: ProductTransactionOrderColumn.DATE_DESC
    // The date range is always sent as BETWEEN using startDate and endDate. Numeric filters pass
    // through toDecimal, and an absent value stays null.
    return ProductTransactionListRequest(
        productId = productId,
        orderColumn = orderMapColumn,
        projectId = detailFilters.projectId,
        unitType = when (detailFilters.inventoryUnit) {
            // This when has no else branch, so a new inventory unit needs its own branch here
            // before this compiles.
            ProductInventoryUnit.MAIN -> InvoiceUnitType.MAIN
            ProductInventoryUnit.SUB -> InvoiceUnitType.SUB
        },
        startDate = detailFilters.startDate,
        endDate = detailFilters.endDate,
        dateFilterType = FilterType.BETWEEN,

        documentNumber = filters.getFilterValue<Long>(ProductTransactionFilter.DocumentNumber),
        documentNumberSecond = filters.getFilterSecondValue<Long>(ProductTransactionFilter.DocumentNumber),
        documentNumberFilterType = filters.getFilterType(ProductTransactionFilter.DocumentNumber),

        description = filters.getFilterValue<String>(ProductTransactionFilter.Description),
        descriptionFilterType = filters.getFilterType(ProductTransactionFilter.Description),

        person = filters.getFilterValue<String>(ProductTransactionFilter.Person),
        personFilterType = filters.getFilterType(ProductTransactionFilter.Person),

        input = filters.getFilterValue<Decimal>(ProductTransactionFilter.Input)?.toDecimal(),
        inputSecond = filters.getFilterSecondValue<Decimal>(ProductTransactionFilter.Input)?.toDecimal(),
        inputFilterType = filters.getFilterType(ProductTransactionFilter.Input),

        output = filters.getFilterValue<Decimal>(ProductTransactionFilter.Output)?.toDecimal(),
        outputSecond = filters.getFilterSecondValue<Decimal>(ProductTransactionFilter.Output)?.toDecimal(),
        outputFilterType = filters.getFilterType(ProductTransactionFilter.Output),

        balance = filters.getFilterValue<Decimal>(ProductTransactionFilter.Balance)?.toDecimal(),
        balanceSecond = filters.getFilterSecondValue<Decimal>(ProductTransactionFilter.Balance)?.toDecimal(),
        balanceFilterType = filters.getFilterType(ProductTransactionFilter.Balance),

        amount = filters.getFilterValue<Decimal>(ProductTransactionFilter.Amount)?.toDecimal(),
        amountSecond = filters.getFilterSecondValue<Decimal>(ProductTransactionFilter.Amount)?.toDecimal(),
        amountFilterType = filters.getFilterType(ProductTransactionFilter.Amount),

        unitPrice = filters.getFilterValue<Decimal>(ProductTransactionFilter.UnitPrice)?.toDecimal(),
        unitPriceSecond = filters.getFilterSecondValue<Decimal>(ProductTransactionFilter.UnitPrice)?.toDecimal(),
        unitPriceFilterType = filters.getFilterType(ProductTransactionFilter.UnitPrice),
    )
}
