package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProductCustomerVendorListRequest
import com.garvatia.aino.data.model.ProductCustomerVendorOrderColumn
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.InvoiceUnitType
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ProductDetailFilterState
import com.garvatia.aino.kmp.ui.model.ProductInventoryUnit
import com.garvatia.aino.kmp.ui.model.columns.ProductCustomerVendorFilter
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal

// Builds the customer/vendor list request of a product from the table filters and the detail filters.
private fun Map<ProductCustomerVendorFilter, FilterMutableItem>.getProductCustomerVendorRequest(
    productId: Long?,
    detailFilters: ProductDetailFilterState,
): ProductCustomerVendorListRequest {
    // Reads each mutable item's current value into a plain FilterItem, so the request holds the
    // values as they were when it was built.
    val parameters = mapValues {
        FilterItem(
            filterType = it.value.filterType.value,
            value = it.value.value.value,
            secondValue = it.value.secondValue.value,
        )
    }
    // The lookups below use the filter's toString() as the key. Two filters with the same string
    // form would merge, and mapKeys keeps the last one.
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()

    // Each column filter sends its first value as Min and its secondValue as Max, with its own
    // filter type. edgeFilterType is always BETWEEN.
    return ProductCustomerVendorListRequest(
        orderColumn = parameters[ProductCustomerVendorFilter.OrderColumn]?.value?.let {
            // A missing order value falls back to NAME_ASC. A stored string that is not an exact
            // constant name makes valueOf throw IllegalArgumentException.
            ProductCustomerVendorOrderColumn.valueOf(it)
        } ?: ProductCustomerVendorOrderColumn.NAME_ASC,
        productId = productId,
        projectId = detailFilters.projectId,
        inventoryUnit = when (detailFilters.inventoryUnit) {
            // This when is exhaustive, so a new ProductInventoryUnit constant will not compile
            // until it is mapped here.
            ProductInventoryUnit.MAIN -> InvoiceUnitType.MAIN
            ProductInventoryUnit.SUB -> InvoiceUnitType.SUB
        },
        startDate = detailFilters.startDate,
        endDate = detailFilters.endDate,
        edgeFilterType = FilterType.BETWEEN,
        edgeAccountingCodeMin = filters.getFilterValue<Long>(ProductCustomerVendorFilter.AccountingCode),
        edgeAccountingCodeMax = filters.getFilterSecondValue<Long>(ProductCustomerVendorFilter.AccountingCode),
        edgeAccountingCodeFilterType = filters.getFilterType(ProductCustomerVendorFilter.AccountingCode),
        edgeNameVal = filters.getFilterValue<String>(ProductCustomerVendorFilter.Name),
        edgeNameFilterType = filters.getFilterType(ProductCustomerVendorFilter.Name),
        edgePurchaseAmountMin = filters.getFilterValue<Decimal>(ProductCustomerVendorFilter.PurchaseAmount)?.toDecimal(),
        edgePurchaseAmountMax = filters.getFilterSecondValue<Decimal>(ProductCustomerVendorFilter.PurchaseAmount)?.toDecimal(),
        edgePurchaseAmountFilterType = filters.getFilterType(ProductCustomerVendorFilter.PurchaseAmount),
        edgeSaleAmountMin = filters.getFilterValue<Decimal>(ProductCustomerVendorFilter.SaleAmount)?.toDecimal(),
        edgeSaleAmountMax = filters.getFilterSecondValue<Decimal>(ProductCustomerVendorFilter.SaleAmount)?.toDecimal(),
        edgeSaleAmountFilterType = filters.getFilterType(ProductCustomerVendorFilter.SaleAmount),
        edgePurchaseTotalMin = filters.getFilterValue<Decimal>(ProductCustomerVendorFilter.PurchaseTotal)?.toDecimal(),
        edgePurchaseTotalMax = filters.getFilterSecondValue<Decimal>(ProductCustomerVendorFilter.PurchaseTotal)?.toDecimal(),
        edgePurchaseTotalFilterType = filters.getFilterType(ProductCustomerVendorFilter.PurchaseTotal),
        edgeSaleTotalMin = filters.getFilterValue<Decimal>(ProductCustomerVendorFilter.SaleTotal)?.toDecimal(),
        edgeSaleTotalMax = filters.getFilterSecondValue<Decimal>(ProductCustomerVendorFilter.SaleTotal)?.toDecimal(),
        edgeSaleTotalFilterType = filters.getFilterType(ProductCustomerVendorFilter.SaleTotal),
    )
}
