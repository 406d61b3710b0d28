package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProductOtherListRequest
import com.garvatia.aino.data.model.ProductOtherOrderColumn
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.InvoiceUnitType
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.ProductDetailFilterState
import com.garvatia.aino.kmp.ui.model.ProductInventoryUnit
import com.garvatia.aino.kmp.ui.model.columns.ProductOtherFilter
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

// Builds the product-other list request from the table filters and the detail filters.
// Each filter's value and second value is parsed into the type the request expects.
private fun Map<ProductOtherFilter, FilterMutableItem>.getProductOtherRequest(
    productId: Long?,
    detailFilters: ProductDetailFilterState,
    accountId: Long?,
): ProductOtherListRequest {
    // Reads each mutable item's current values once and keys the copy by the filter's toString(),
    // so every lookup below must also use toString().
    val filters = this.mapValues {
        FilterItem(
            it.value.filterType.value,
            it.value.value.value,
            it.value.secondValue.value
        )
    }.mapKeys { it.key.toString() }.toMutableMap()

    // valueOf throws if the stored text is not a ProductOtherOrderColumn constant name. A missing
    // entry or a null value falls back to DATE_DESC.
    val orderColumn = filters[ProductOtherFilter.OrderColumn.toString()]?.value
        ?.let { ProductOtherOrderColumn.valueOf(it) }
        ?: ProductOtherOrderColumn.DATE_DESC
    
    // Detail filters
    val projectId = detailFilters.projectId

    // This has no else branch, so a new ProductInventoryUnit constant will not compile until it is
    // mapped here.
    val unitType = when (detailFilters.inventoryUnit) {
        ProductInventoryUnit.MAIN -> InvoiceUnitType.MAIN
        ProductInventoryUnit.SUB -> InvoiceUnitType.SUB
    }
    val startDate = detailFilters.startDate
    val endDate = detailFilters.endDate
    // The date range always comes from the detail filters and is always sent as BETWEEN, whatever
    // the table filters hold.
    val dateFilterType = FilterType.BETWEEN

    // Descriptions
    val description = filters[ProductOtherFilter.Description.toString()]?.value
    val descriptionFilterType = getFilterType(filters, ProductOtherFilter.Description)
    
    // Debtor
    val debtor = filters[ProductOtherFilter.Debtor.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    // The safe calls stop at a null from toDecimalOrNull, so the bound stays null instead of
    // reaching toDecimal. The same holds for each numeric value and second value.
    val debtorSecond = filters[ProductOtherFilter.Debtor.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()
    val debtorFilterType = getFilterType(filters, ProductOtherFilter.Debtor)
    
    // Creditor
    val creditor = filters[ProductOtherFilter.Creditor.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    val creditorSecond = filters[ProductOtherFilter.Creditor.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()
    val creditorFilterType = getFilterType(filters, ProductOtherFilter.Creditor)
    
    // Balance
    val balance = filters[ProductOtherFilter.Balance.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    val balanceSecond = filters[ProductOtherFilter.Balance.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()
    val balanceFilterType = getFilterType(filters, ProductOtherFilter.Balance)
    
    // Diagnosis
    val diagnosis = filters[ProductOtherFilter.Diagnosis.toString()]?.value
    val diagnosisFilterType = getFilterType(filters, ProductOtherFilter.Diagnosis)
    
    // Amount
    val amount = filters[ProductOtherFilter.Amount.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    val amountSecond = filters[ProductOtherFilter.Amount.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()
    val amountFilterType = getFilterType(filters, ProductOtherFilter.Amount)

    return ProductOtherListRequest(
        productId = productId,
        accountId = accountId,
        orderColumn = orderColumn,
        projectId = projectId,
        unitType = unitType,
        startDate = startDate,
        endDate = endDate,
        dateFilterType = dateFilterType,
        description = description,
        descriptionFilterType = descriptionFilterType,
        debtor = debtor,
        debtorSecond = debtorSecond,
        debtorFilterType = debtorFilterType,
        creditor = creditor,
        creditorSecond = creditorSecond,
        creditorFilterType = creditorFilterType,
        balance = balance,
        balanceSecond = balanceSecond,
        balanceFilterType = balanceFilterType,
        diagnosis = diagnosis,
        diagnosisFilterType = diagnosisFilterType,
        amount = amount,
        amountSecond = amountSecond,
        amountFilterType = amountFilterType,
    )
}
