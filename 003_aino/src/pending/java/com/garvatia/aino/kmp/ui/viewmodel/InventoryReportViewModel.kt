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

/**
 * Needed for flatMapLatest.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class InventoryReportViewModel(
    private val reportRepository: ReportRepository
) : ViewModel() {

    val filters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())

    val displayType: MutableState<InventoryReportDisplayType> = mutableStateOf(InventoryReportDisplayType.ALL)

    val totalCount: MutableState<Int> = mutableStateOf(0)

    val totalAmount: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)

    val printData = mutableStateOf<State<FileResult>>(State.Empty)

    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * The keys are fixed here, and the update methods only write into these existing entries.
     * OrderColumn starts as CODE_ASC in its string form.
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
        // Every state read while building the request (filters, displayType, and any filterConfigs
        // entry it reads) re-runs this block. snapshotFlow emits only when the new request differs
        // from the last one.
        toInventoryReportRequest(
            filtersConfig = filterConfigs,
            sourceDetailFilterState = filters.value,
            type = displayType.value
        )
    }.flatMapLatest { request ->
        totalCount.value = 0
        // Totals are cleared before each new request so the previous filter's count and amount are
        // not shown while the new one loads. flatMapLatest cancels the old paging flow.
        totalAmount.value = Decimal.ZERO
        // Callback through which the repository writes the totals for this request.
        val setData = { count: Int, amount: Decimal ->
            totalCount.value = count
            totalAmount.value = amount
        }
        reportRepository.getInventoryReport(request, setData)
    }.cachedIn(viewModelScope)

    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    fun updateDisplayType(value: InventoryReportDisplayType) {
        displayType.value = value
    }

    fun updateOrderColumn(value: InventoryReportOrderColumn) {
        // The order is stored as the enum's string, the same form as the initial value. If the key
        // were absent, nothing would change.
        filterConfigs[InventoryReportFilter.OrderColumn]?.value?.value = value.toString()
    }

    /**
     * Columns not already in filterConfigs are skipped. Values are copied into the existing state
     * holders, so the items passed in are not kept.
     */
    fun updateColumnFilters(values: MutableMap<InventoryReportFilter, FilterMutableItem>) {
        values.forEach { (column, filter) ->
            filterConfigs[column]?.value?.value = filter.value.value
            filterConfigs[column]?.secondValue?.value = filter.secondValue.value
            filterConfigs[column]?.filterType?.value = filter.filterType.value
        }
    }

    /**
     * Builds the request from the filters as they are when called. Each call launches its own
     * collection.
     */
    fun print(pageType: PageType, printColumnList: List<PrintColumn>) {
        viewModelScope.launch {
            reportRepository.inventoryReportPrint(
                InventoryReportPrintRequest(
                    filters = toInventoryReportRequest(
                        filtersConfig = filterConfigs,
                        sourceDetailFilterState = filters.value,
                        type = displayType.value
                    ),
                    pageType = pageType,
                    printColumns = printColumnList,
                )
            ).onStart { printData.value = State.Loading }
                .collect {
                    // Loading is set in onStart before any result arrives. The last emitted state
                    // stays here until the next call.
                    printData.value = it
                }
        }
    }

    fun exportExcel() {
        viewModelScope.launch {
            reportRepository.inventoryReportExportExcel(
                InventoryReportExportExcelRequest(
                    filters = toInventoryReportRequest(
                        filtersConfig = filterConfigs,
                        sourceDetailFilterState = filters.value,
                        type = displayType.value
                    )
                )
            ).onStart { exportExcelData.value = State.Loading }.collect {
                // Same flow as print: Loading first, then each emitted result.
                exportExcelData.value = it
            }
        }
    }

}
