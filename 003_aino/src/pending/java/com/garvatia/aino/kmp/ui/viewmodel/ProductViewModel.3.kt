package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProductListRequest
import com.garvatia.aino.data.model.ProductOrderColumn
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ProductFilter
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal

// Builds a product list request from the current table filter state.
fun Map<ProductFilter, FilterMutableItem>.getProductRequest(
    includeServicesWithInventoryType: Boolean,
    includeHidden: Boolean,
): ProductListRequest {
    // Reads the current value of each field's filter type, value and second value once, so the
    // request is built from one consistent snapshot.
    val parameters: Map<ProductFilter, FilterItem> =
        mapValues { (_, v) -> FilterItem(v.filterType.value, v.value.value, v.secondValue.value) }
    // Keys become the ProductFilter's toString() form, so changing that toString changes every key
    // in this map. The map is a mutable copy, separate from parameters.
    val filters: MutableMap<String, FilterItem> =
        parameters.mapKeys { (k, _) -> k.toString() }
            .toMutableMap()
    // ProductOrderColumn.valueOf throws IllegalArgumentException unless the stored value is
    // exactly the name of a constant. A missing OrderColumn entry or a null value falls back to
    // ID_DESC.
    val sortByColumn = parameters[ProductFilter.OrderColumn]
        ?.value?.let { ProductOrderColumn.valueOf(it) }
        ?: ProductOrderColumn.ID_DESC
    // Filters with two bounds pass their second value in the matching "2" field. Their filter type
    // goes alongside it, as with accounting code, prices and amount.
    return ProductListRequest(
        null,
        null,
        sortByColumn = sortByColumn,
        groupId = filters.getFilterValue(ProductFilter.GroupId),
        productIds = filters.getFilterValue<String>(ProductFilter.ProductIds).toProductIdList(),
        productType = filters.getFilterValue(ProductFilter.ProductType),
        inventoryType = filters.getFilterValue(ProductFilter.InventoryType),
        includeServicesWithInventoryType = includeServicesWithInventoryType,
        includeHidden = includeHidden,
        search = filters.getFilterValue(ProductFilter.Search),
        groupSearch = filters.getFilterValue(ProductFilter.GroupSearch),
        accountingCode = filters.getFilterValue(ProductFilter.AccountingCode),
        accountingCode2 = filters.getFilterSecondValue(ProductFilter.AccountingCode),
        accountingCodeType = filters.getFilterType(ProductFilter.AccountingCode),
        groupName = filters.getFilterValue(ProductFilter.GroupName),
        groupNameType = filters.getFilterType(ProductFilter.GroupName),
        name = filters.getFilterValue(ProductFilter.Name),
        nameType = filters.getFilterType(ProductFilter.Name),
        productCode = filters.getFilterValue(ProductFilter.ProductCode),
        productCodeType = filters.getFilterType(ProductFilter.ProductCode),
        barcode = filters.getFilterValue(ProductFilter.Barcode),
        barcodeType = filters.getFilterType(ProductFilter.Barcode),
        mainUnit = filters.getFilterValue(ProductFilter.MainUnit),
        mainUnitType = filters.getFilterType(ProductFilter.MainUnit),
        subUnit = filters.getFilterValue(ProductFilter.SubUnit),
        subUnitType = filters.getFilterType(ProductFilter.SubUnit),
        salePrice = filters.getFilterValue<Decimal>(ProductFilter.SalePrice)?.toDecimal(),
        salePrice2 = filters.getFilterSecondValue<Decimal>(ProductFilter.SalePrice)?.toDecimal(),
        salePriceType = filters.getFilterType(ProductFilter.SalePrice),
        purchasePrice = filters.getFilterValue<Decimal>(ProductFilter.PurchasePrice)?.toDecimal(),
        purchasePrice2 = filters.getFilterSecondValue<Decimal>(ProductFilter.PurchasePrice)?.toDecimal(),
        purchasePriceType = filters.getFilterType(ProductFilter.PurchasePrice),
        amount = filters.getFilterValue<Decimal>(ProductFilter.Amount)?.toDecimal(),
        amount2 = filters.getFilterSecondValue<Decimal>(ProductFilter.Amount)?.toDecimal(),
        amountType = filters.getFilterType(ProductFilter.Amount),
        description = filters.getFilterValue(ProductFilter.Description),
        descriptionType = filters.getFilterType(ProductFilter.Description),
    )
}
