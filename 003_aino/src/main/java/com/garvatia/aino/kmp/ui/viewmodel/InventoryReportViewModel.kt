/*
 * Turns user-chosen report filters into inventory report requests and exposes the results to a
 * Compose screen as paged data, running totals, and print and Excel export states. The top
 * filters, the display type and a map of per-column filter states are all snapshot state. The
 * paged flow reads them through toInventoryReportRequest inside a snapshotFlow, so writes made by
 * the update methods make it issue a fresh request. Each new request cancels the previous paging
 * flow and zeroes the totals. The repository then gets the request and a callback that writes the
 * new count and amount. Print and export build the same request from the state current at call
 * time, then publish Loading followed by each repository emission.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.InventoryReportDisplayType
import com.garvatia.aino.data.model.InventoryReportExportExcelRequest
import com.garvatia.aino.data.model.InventoryReportItemResponse
import com.garvatia.aino.data.model.InventoryReportOrderColumn
import com.garvatia.aino.data.model.InventoryReportPrintRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.InventoryReportFilter
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.InventoryReportRequest
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull
import kotlinx.datetime.LocalDate

/**
 * flatMapLatest is an experimental coroutines API, so the class opts in.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class InventoryReportViewModel(
    private val reportRepository: ReportRepository
) : ViewModel() {

    /**
     * Top-level filters, replaced whole by updateFilters. When a request is built, only startDate,
     * endDate and projectId are read from it.
     */
    val filters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())

    val displayType: MutableState<InventoryReportDisplayType> = mutableStateOf(InventoryReportDisplayType.ALL)

    /**
     * Row count of the current report. It is reset to zero on every new request and otherwise set
     * only through the callback handed to the repository.
     */
    val totalCount: MutableState<Int> = mutableStateOf(0)

    /**
     * Amount total of the current report, with the same reset and update path as totalCount.
     */
    val totalAmount: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)

    /**
     * Print result state: Empty until the first print call, then Loading, then each value the
     * repository flow emits.
     */
    val printData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * Follows the same sequence as printData, but is driven by exportExcel.
     */
    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * Per-column filter state keyed by column. The keys are fixed here and no method adds or
     * removes entries, so updates only change the MutableState values inside the existing items.
     * Numeric columns start with an EQUALS filter type and text columns with CONTAINS. The order
     * column holds an enum name, starting at CODE_ASC, so toInventoryReportRequest can parse it
     * back with valueOf.
     */
    val filterConfigs: Map<InventoryReportFilter, FilterMutableItem> = mutableStateMapOf(
        InventoryReportFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(InventoryReportOrderColumn.CODE_ASC.toString())
        ),
        InventoryReportFilter.Code to numberFilter(),
        InventoryReportFilter.Barcode to textFilter(),
        InventoryReportFilter.ProductCode to textFilter(),
        InventoryReportFilter.Category to textFilter(),
        InventoryReportFilter.Name to textFilter(),
        InventoryReportFilter.SalesPrice to numberFilter(),
        InventoryReportFilter.AverageSalesPrice to numberFilter(),
        InventoryReportFilter.PurchaseCost to numberFilter(),
        InventoryReportFilter.AveragePurchasePrice to numberFilter(),
        InventoryReportFilter.OpeningAmount to numberFilter(),
        InventoryReportFilter.Unit to textFilter(),
        InventoryReportFilter.OpeningQuantity to numberFilter(),
        InventoryReportFilter.Increase to numberFilter(),
        InventoryReportFilter.Decrease to numberFilter(),
        InventoryReportFilter.Quantity to numberFilter(),
        InventoryReportFilter.SubUnitQuantity to numberFilter(),
        InventoryReportFilter.InTransit to numberFilter(),
        InventoryReportFilter.ReorderPoint to numberFilter(),
        InventoryReportFilter.MinimumOrder to numberFilter(),
        InventoryReportFilter.LastSupplier to textFilter(),
        InventoryReportFilter.AveragePrice to numberFilter(),
        InventoryReportFilter.Amount to numberFilter()
    )

    // Rebuilds the paged report whenever any filter state read in the snapshot changes
    val reportPaging: Flow<PagingData<InventoryReportItemResponse>> = snapshotFlow {
        // Reading every filter state here registers each one with the snapshot. A change in any
        // column, the top filters or the display type therefore makes the flow produce a new
        // request.
        filterConfigs.toInventoryReportRequest(
            topFilters = filters.value,
            displayType = displayType.value
        )
    }.flatMapLatest { request ->
        totalCount.value = 0
        // Totals are cleared before the new load so figures from the previous request are not
        // shown next to the new pages.
        totalAmount.value = Decimal.ZERO
        // Callback the repository receives to publish the total count and amount for this request.
        // It writes straight into the observable state the screen reads.
        val setData = { count: Int, amount: Decimal ->
            totalCount.value = count
            totalAmount.value = amount
        }
        // flatMapLatest drops the paging flow of the previous request when a new one arrives.
        // cachedIn keeps the loaded pages in viewModelScope, so a new collector receives the pages
        // already loaded instead of starting over.
        reportRepository.getInventoryReport(request, setData)
    }.cachedIn(viewModelScope)

    /**
     * Assigning a new value is what the snapshot observes, so this triggers a new paged request
     * through reportPaging.
     */
    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    /**
     * The display type goes into every request, so changing it reloads the paged report.
     */
    fun updateDisplayType(value: InventoryReportDisplayType) {
        displayType.value = value
    }

    /**
     * Stores the enum name, which toInventoryReportRequest turns back into the enum. If the order
     * column entry were absent, the safe calls would make this a no-op.
     */
    fun updateOrderColumn(value: InventoryReportOrderColumn) {
        filterConfigs[InventoryReportFilter.OrderColumn]?.value?.value = value.toString()
    }

    /**
     * Copies value, second value and filter type into the existing state items rather than
     * swapping the items, so the reads made in reportPaging see the change. Columns absent from
     * values keep their current filters, and keys not present in filterConfigs are ignored.
     */
    fun updateColumnFilters(values: MutableMap<InventoryReportFilter, FilterMutableItem>) {
        values.forEach { (column, filter) ->
            filterConfigs[column]?.value?.value = filter.value.value
            // Numeric columns use the second value as the other bound of a range. Text columns
            // keep it too, but the request builder never reads it for them.
            filterConfigs[column]?.secondValue?.value = filter.secondValue.value
            filterConfigs[column]?.filterType?.value = filter.filterType.value
        }
    }

    /**
     * Builds the request from the filter state current at this moment, so later filter changes do
     * not alter a print already running. The column list is copied into a new mutable list for the
     * request.
     */
    fun print(pageType: PageType, printColumnList: List<PrintColumn>) {
        viewModelScope.launch {
            reportRepository.inventoryReportPrint(
                InventoryReportPrintRequest(
                    filters = filterConfigs.toInventoryReportRequest(
                        topFilters = filters.value,
                        displayType = displayType.value
                    ),
                    pageType = pageType,
                    printColumnList = printColumnList.toMutableList(),
                )
            ).onStart { printData.value = State.Loading }
                .collect {
                    // Each emission replaces the previous state, so the screen shows the last
                    // value the repository emitted.
                    printData.value = it
                }
        }
    }

    /**
     * Works like print, except the export request carries only the current filters, with no page
     * type or column list.
     */
    fun exportExcel() {
        viewModelScope.launch {
            reportRepository.inventoryReportExportExcel(
                InventoryReportExportExcelRequest(
                    filters = filterConfigs.toInventoryReportRequest(
                        topFilters = filters.value,
                        displayType = displayType.value
                    )
                )
            ).onStart { exportExcelData.value = State.Loading }.collect {
                exportExcelData.value = it
            }
        }
    }

}

/**
 * Default items for new columns: numeric columns compare with EQUALS and text columns with
 * CONTAINS until the user picks another filter type.
 */
private fun numberFilter() = FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS))
private fun textFilter() = FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))

/**
 * Flattens the column filter map and top filters into one InventoryReportRequest. Each column
 * contributes its value and filter type, and numeric columns also contribute a second value. Text
 * columns pass their string unchanged. Numeric columns are parsed, so an unparseable entry becomes
 * null instead of stopping the build.
 */
fun Map<InventoryReportFilter, FilterMutableItem>.toInventoryReportRequest(
    topFilters: SourceDetailFilterState,
    displayType: InventoryReportDisplayType
): InventoryReportRequest {
    // Reads every state value once into plain FilterItem objects. Inside snapshotFlow, these reads
    // are what register the dependencies.
    val values = this.mapValues { (_, value) ->
        FilterItem(
            filterType = value.filterType.value,
            value = value.value.value,
            secondValue = value.secondValue.value
        )
    }
    // Keys are converted to their toString form, because the decimal helpers below look items up
    // by filter.toString().
    val filters = values.mapKeys { it.key.toString() }.toMutableMap()
    // The stored order value must be an exact enum constant name, since valueOf throws
    // IllegalArgumentException for any other string. Only a missing entry or a null value falls
    // back to CODE_ASC.
    val orderColumn: InventoryReportOrderColumn =
        values[InventoryReportFilter.OrderColumn]?.value?.let { InventoryReportOrderColumn.valueOf(it) }
            ?: InventoryReportOrderColumn.CODE_ASC
    val startDate: LocalDate? = topFilters.startDate
    val endDate: LocalDate? = topFilters.endDate
    val projectId: Long? = topFilters.projectId
    // Code is the only numeric column parsed as Long. For example, value "100" and second value
    // "250" give code 100 and secondCode 250, while "12.5" or "abc" give null through
    // toLongOrNull.
    val code =
        filters[InventoryReportFilter.Code.toString()]?.value?.toLongOrNull() as? Long?
    val maxCode =
        filters[InventoryReportFilter.Code.toString()]?.secondValue?.toLongOrNull() as? Long?
    val codeFilterType =
        filters.getFilterType(InventoryReportFilter.Code)
    // Text columns such as barcode are sent with their first value as typed; their second value is
    // not read.
    val barcode =
        filters[InventoryReportFilter.Barcode.toString()]?.value
    val barcodeFilterType =
        filters.getFilterType(InventoryReportFilter.Barcode)
    val productCode =
        filters[InventoryReportFilter.ProductCode.toString()]?.value
    val productCodeFilterType =
        filters.getFilterType(InventoryReportFilter.ProductCode)
    val category =
        filters[InventoryReportFilter.Category.toString()]?.value
    val categoryFilterType =
        filters.getFilterType(InventoryReportFilter.Category)
    val name =
        filters[InventoryReportFilter.Name.toString()]?.value
    val nameFilterType =
        filters.getFilterType(InventoryReportFilter.Name)
    // For each numeric column, the Above local holds the first value and goes to the plain field,
    // and the Under local holds the second and goes to the matching second field. For example,
    // SalesPrice with "10" and "50" fills salesPrice and secondSalesPrice, alongside the filter
    // type chosen for that column.
    val salesPriceAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.SalesPrice)
    val salesPriceUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.SalesPrice)
    val salesPriceFilterType =
        filters.getFilterType(InventoryReportFilter.SalesPrice)
    val averageSalesPriceAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.AverageSalesPrice)
    val averageSalesPriceUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.AverageSalesPrice)
    val averageSalesPriceFilterType =
        filters.getFilterType(InventoryReportFilter.AverageSalesPrice)
    val purchaseCostAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.PurchaseCost)
    val purchaseCostUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.PurchaseCost)
    val purchaseCostFilterType =
        filters.getFilterType(InventoryReportFilter.PurchaseCost)
    val averagePurchasePriceAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.AveragePurchasePrice)
    val averagePurchasePriceUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.AveragePurchasePrice)
    val averagePurchasePriceFilterType =
        filters.getFilterType(InventoryReportFilter.AveragePurchasePrice)
    val openingAmountAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.OpeningAmount)
    val openingAmountUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.OpeningAmount)
    val openingAmountFilterType =
        filters.getFilterType(InventoryReportFilter.OpeningAmount)
    val unit =
        filters[InventoryReportFilter.Unit.toString()]?.value
    val unitFilterType =
        filters.getFilterType(InventoryReportFilter.Unit)
    val openingQuantityAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.OpeningQuantity)
    val openingQuantityUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.OpeningQuantity)
    val openingQuantityFilterType =
        filters.getFilterType(InventoryReportFilter.OpeningQuantity)
    val increaseAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.Increase)
    val increaseUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.Increase)
    val increaseFilterType =
        filters.getFilterType(InventoryReportFilter.Increase)
    val decreaseAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.Decrease)
    val decreaseUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.Decrease)
    val decreaseFilterType =
        filters.getFilterType(InventoryReportFilter.Decrease)
    val quantityAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.Quantity)
    val quantityUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.Quantity)
    val quantityFilterType =
        filters.getFilterType(InventoryReportFilter.Quantity)
    val subUnitQuantityAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.SubUnitQuantity)
    val subUnitQuantityUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.SubUnitQuantity)
    val subUnitQuantityFilterType =
        filters.getFilterType(InventoryReportFilter.SubUnitQuantity)
    val inTransitAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.InTransit)
    val inTransitUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.InTransit)
    val inTransitFilterType =
        filters.getFilterType(InventoryReportFilter.InTransit)
    val reorderPointAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.ReorderPoint)
    val reorderPointUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.ReorderPoint)
    val reorderPointFilterType =
        filters.getFilterType(InventoryReportFilter.ReorderPoint)
    val minimumOrderAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.MinimumOrder)
    val minimumOrderUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.MinimumOrder)
    val minimumOrderFilterType =
        filters.getFilterType(InventoryReportFilter.MinimumOrder)
    val lastSupplier =
        filters[InventoryReportFilter.LastSupplier.toString()]?.value
    val lastSupplierFilterType =
        filters.getFilterType(InventoryReportFilter.LastSupplier)
    val averagePriceAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.AveragePrice)
    val averagePriceUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.AveragePrice)
    val averagePriceFilterType =
        filters.getFilterType(InventoryReportFilter.AveragePrice)
    val amountAbove =
        filters.toInventoryReportRequestDecimal(InventoryReportFilter.Amount)
    val amountUnder =
        filters.toInventoryReportRequestSecondDecimal(InventoryReportFilter.Amount)
    val amountFilterType =
        filters.getFilterType(InventoryReportFilter.Amount)

    // Dates and project come from topFilters and the display type from the argument; every other
    // field comes from the column map.
    return InventoryReportRequest(
        orderColumn = orderColumn,
        startDate = startDate,
        endDate = endDate,
        projectId = projectId,
        displayType = displayType,
        code = code,
        secondCode = maxCode,
        codeFilterType = codeFilterType,
        barcode = barcode,
        barcodeFilterType = barcodeFilterType,
        productCode = productCode,
        productCodeFilterType = productCodeFilterType,
        category = category,
        categoryFilterType = categoryFilterType,
        name = name,
        nameFilterType = nameFilterType,
        salesPrice = salesPriceAbove,
        secondSalesPrice = salesPriceUnder,
        salesPriceFilterType = salesPriceFilterType,
        averageSalesPrice = averageSalesPriceAbove,
        secondAverageSalesPrice = averageSalesPriceUnder,
        averageSalesPriceFilterType = averageSalesPriceFilterType,
        purchaseCost = purchaseCostAbove,
        secondPurchaseCost = purchaseCostUnder,
        purchaseCostFilterType = purchaseCostFilterType,
        averagePurchasePrice = averagePurchasePriceAbove,
        secondAveragePurchasePrice = averagePurchasePriceUnder,
        averagePurchasePriceFilterType = averagePurchasePriceFilterType,
        openingAmount = openingAmountAbove,
        secondOpeningAmount = openingAmountUnder,
        openingAmountFilterType = openingAmountFilterType,
        unit = unit,
        unitFilterType = unitFilterType,
        openingQuantity = openingQuantityAbove,
        secondOpeningQuantity = openingQuantityUnder,
        openingQuantityFilterType = openingQuantityFilterType,
        increase = increaseAbove,
        secondIncrease = increaseUnder,
        increaseFilterType = increaseFilterType,
        decrease = decreaseAbove,
        secondDecrease = decreaseUnder,
        decreaseFilterType = decreaseFilterType,
        quantity = quantityAbove,
        secondQuantity = quantityUnder,
        quantityFilterType = quantityFilterType,
        subUnitQuantity = subUnitQuantityAbove,
        secondSubUnitQuantity = subUnitQuantityUnder,
        subUnitQuantityFilterType = subUnitQuantityFilterType,
        inTransit = inTransitAbove,
        secondInTransit = inTransitUnder,
        inTransitFilterType = inTransitFilterType,
        reorderPoint = reorderPointAbove,
        secondReorderPoint = reorderPointUnder,
        reorderPointFilterType = reorderPointFilterType,
        minimumOrder = minimumOrderAbove,
        secondMinimumOrder = minimumOrderUnder,
        minimumOrderFilterType = minimumOrderFilterType,
        lastSupplier = lastSupplier,
        lastSupplierFilterType = lastSupplierFilterType,
        averagePrice = averagePriceAbove,
        secondAveragePrice = averagePriceUnder,
        averagePriceFilterType = averagePriceFilterType,
        amount = amountAbove,
        secondAmount = amountUnder,
        amountFilterType = amountFilterType
    )
}

/**
 * Parses the first value of the given column as a Decimal. A missing column or a null value yields
 * null through the safe calls.
 */
private fun Map<String, FilterItem>.toInventoryReportRequestDecimal(filter: InventoryReportFilter) =
    (this[filter.toString()]?.value?.toDecimalOrNull() as? Decimal?)?.toDecimal()

/**
 * Applies the same parsing to the second value, which the request sends in the second field of
 * each numeric column.
 */
private fun Map<String, FilterItem>.toInventoryReportRequestSecondDecimal(filter: InventoryReportFilter) =
    (this[filter.toString()]?.secondValue?.toDecimalOrNull() as? Decimal?)?.toDecimal()
