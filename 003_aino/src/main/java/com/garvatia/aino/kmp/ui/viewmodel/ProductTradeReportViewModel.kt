/*
 * Drives a paged product trade report. Compose state holders keep the top filters, the display
 * type and one filter holder per column. A snapshotFlow rebuilds a ProductTradeReportRequest
 * whenever any of these it reads changes, and flatMapLatest swaps in the repository's paging flow
 * for the new request. The three totals are zeroed for each request and then set by the repository
 * callback. Print and Excel export build the same request from the current state when called, and
 * publish Loading followed by each repository emission into their own holders.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.ProductTradeReportDisplayType
import com.garvatia.aino.data.model.ProductTradeReportExportExcelRequest
import com.garvatia.aino.data.model.ProductTradeReportItemResponse
import com.garvatia.aino.data.model.ProductTradeReportOrderColumn
import com.garvatia.aino.data.model.ProductTradeReportPrintRequest
import com.garvatia.aino.data.model.ProductTradeReportRequest
import com.garvatia.aino.data.model.ProductTradeReportType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.ProductTradeReportField
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.toDecimalOrNull

/**
 * reportType is passed unchanged to every repository call, so paging, print and export all query
 * the same report kind.
 */
class ProductTradeReportViewModel(
    val reportType: ProductTradeReportType,
    private val reportRepository: ReportRepository
) : ViewModel() {

    /**
     * Supplies startDate, endDate and projectId to every request, for both the paging flow and
     * currentRequest.
     */
    val filters = mutableStateOf(SourceDetailFilterState())
    val displayType = mutableStateOf(ProductTradeReportDisplayType.ALL)
    
    /**
     * Until the callback for the current request fires, these show zero, because they are reset
     * each time a new request is emitted.
     */
    val totalCount = mutableStateOf(0)
    val totalTradeAmount = mutableStateOf(Decimal.ZERO)
    val totalReturnAmount = mutableStateOf(Decimal.ZERO)

    /**
     * Starts as Empty; print and exportExcel set Loading when collection starts, then overwrite it
     * with each emitted State.
     */
    val printData = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * Typed as a read-only Map, but the holders inside are mutable states changed in place by the
     * update methods. The request builder reads every holder inside snapshotFlow, so those writes
     * trigger a new request. The order column is stored as the enum's string and parsed back with
     * valueOf.
     */
    val filterConfigs: Map<ProductTradeReportField, FilterMutableItem> = mutableStateMapOf(
        ProductTradeReportField.OrderColumn to FilterMutableItem(value = mutableStateOf(ProductTradeReportOrderColumn.CODE_ASC.toString())),
        ProductTradeReportField.Code to numberFilter(),
        ProductTradeReportField.Category to textFilter(),
        ProductTradeReportField.Name to textFilter(),
        ProductTradeReportField.ProductCode to textFilter(),
        ProductTradeReportField.Unit to textFilter(),
        ProductTradeReportField.TradeQuantity to numberFilter(),
        ProductTradeReportField.TradeAmount to numberFilter(),
        ProductTradeReportField.ReturnQuantity to numberFilter(),
        ProductTradeReportField.ReturnAmount to numberFilter(),
        ProductTradeReportField.AveragePrice to numberFilter(),
    )

    // Rebuilds the request whenever a filter changes; totals are reset and then filled in by the repository callback.
    val reportPaging: Flow<PagingData<ProductTradeReportItemResponse>> =
        snapshotFlow {
            // Everything read here is tracked: filters, displayType and each holder in
            // filterConfigs, so a change to any of them produces a new request.
            filterConfigs.toProductTradeReportRequest(filters.value, displayType.value)
        }
            .flatMapLatest { request ->
                totalCount.value = 0
                totalTradeAmount.value = Decimal.ZERO
                totalReturnAmount.value = Decimal.ZERO
                
                // flatMapLatest cancels the previous paging flow when a newer request arrives. The
                // lambda receives count, trade total and return total for the active request.
                reportRepository.getProductTradeReport(
                    reportType = reportType,
                    request = request
                ) { count, trade, returns ->
                    totalCount.value = count
                    totalTradeAmount.value = trade
                    totalReturnAmount.value = returns
                }
            }
            .cachedIn(viewModelScope)

    /**
     * Replacing the value is what snapshotFlow observes, so this starts a new paged query.
     */
    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    /**
     * Triggers a new query through the same snapshotFlow path as updateFilters.
     */
    fun updateDisplayType(value: ProductTradeReportDisplayType) {
        displayType.value = value
    }

    /**
     * No-op if the OrderColumn entry is absent. An unparseable stored string later falls back to
     * CODE_ASC in the request builder.
     */
    fun updateOrderColumn(value: ProductTradeReportOrderColumn) {
        filterConfigs[ProductTradeReportField.OrderColumn]?.value?.value = value.toString()
    }

    /**
     * The writes land in the holders snapshotFlow reads, so the paging flow picks up the new
     * column filters without replacing filterConfigs.
     */
    fun updateColumnFilters(values: Map<ProductTradeReportField, FilterMutableItem>) {
        values.forEach {
            // Keys missing from filterConfigs are skipped. Values are copied into the existing
            // holders rather than replacing them, and a null secondValue is written through as
            // null.
            filterConfigs[it.key]?.value?.value = it.value.value.value
            filterConfigs[it.key]?.secondValue?.value = it.value.secondValue?.value
            filterConfigs[it.key]?.filterType?.value = it.value.filterType.value
        }
    }

    /**
     * The request is built inside the launched coroutine from the state at that moment. Every call
     * launches its own coroutine and collection.
     */
    fun print(pageType: PageType, printColumnList: List<PrintColumn>) {
        viewModelScope.launch {
            // Uses the same conversion as the paging flow, so the printed data follows the
            // on-screen filters and order.
            val request = ProductTradeReportPrintRequest(
                filters = currentRequest(),
                pageType = pageType,
                printColumnList = printColumnList,
            )
            reportRepository.productTradeReportPrint(
                reportType = reportType,
                request = request
            )
                .onStart {
                    printData.value = State.Loading
                }
                .collect {
                    printData.value = it
                }
        }
    }

    /**
     * Mirrors print but writes into exportExcelData. The request wraps only the current filters,
     * with no page or column settings.
     */
    fun exportExcel() {
        viewModelScope.launch {
            reportRepository.productTradeReportExportExcel(
                reportType = reportType,
                request = ProductTradeReportExportExcelRequest(currentRequest())
            )
                .onStart {
                    exportExcelData.value = State.Loading
                }
                .collect {
                    exportExcelData.value = it
                }
        }
    }

    /**
     * Single place where print and export read filter state, keeping them consistent with
     * reportPaging's request.
     */
    private fun currentRequest(): ProductTradeReportRequest = filterConfigs.toProductTradeReportRequest(
        topFilters = filters.value,
        displayType = displayType.value
    )
}

/**
 * Numeric columns start with EQUALS and no value.
 */
private fun numberFilter(): FilterMutableItem =
    FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS))

/**
 * Text columns start with CONTAINS and no value.
 */
private fun textFilter(): FilterMutableItem =
    FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))

/**
 * Builds the request from plain FilterItem copies of each holder, so later edits to the holders do
 * not change a request already built.
 */
fun Map<ProductTradeReportField, FilterMutableItem>.toProductTradeReportRequest(
    topFilters: SourceDetailFilterState,
    displayType: ProductTradeReportDisplayType
): ProductTradeReportRequest {
    val values = this.mapValues { (_, mutableItem) ->
        FilterItem(
            filterType = mutableItem.filterType.value,
            value = mutableItem.value.value,
            secondValue = mutableItem.secondValue.value
        )
    }
    // Keys are the fields' toString; getFP looks up with the same toString, so both sides match.
    val stringFilters = values.mapKeys { it.key.toString() }.toMutableMap()

    fun getFP(key: String): FilterItem? = stringFilters[key]

    // Null or non-numeric text yields null. For example "42" gives 42, while "12a" and null give
    // null.
    fun String?.toLongValue(): Long? = this?.toLongOrNull()
    fun String?.toDecimalValue(): Decimal? = this?.toDecimalOrNull()

    // Unknown or missing order column falls back to ascending code order
    val orderColumn = values[ProductTradeReportField.OrderColumn]
        ?.value
        ?.let { runCatching { ProductTradeReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: ProductTradeReportOrderColumn.CODE_ASC

    // Text columns pass value through unparsed. value and secondValue are parsed independently, so
    // an unparseable second bound becomes null without affecting the first. For example, Code with
    // value "15", secondValue null and EQUALS gives code=15, secondCode=null and
    // codeFilterType=EQUALS.
    return ProductTradeReportRequest(
        orderColumn = orderColumn,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        displayType = displayType,
        code = getFP(ProductTradeReportField.Code.toString()).let { it?.value.toLongValue() },
        secondCode = getFP(ProductTradeReportField.Code.toString()).let { it?.secondValue.toLongValue() },
        codeFilterType = getFP(ProductTradeReportField.Code.toString())?.filterType,
        category = getFP(ProductTradeReportField.Category.toString())?.value,
        categoryFilterType = getFP(ProductTradeReportField.Category.toString())?.filterType,
        name = getFP(ProductTradeReportField.Name.toString())?.value,
        nameFilterType = getFP(ProductTradeReportField.Name.toString())?.filterType,
        productCode = getFP(ProductTradeReportField.ProductCode.toString())?.value,
        productCodeFilterType = getFP(ProductTradeReportField.ProductCode.toString())?.filterType,
        unit = getFP(ProductTradeReportField.Unit.toString())?.value,
        unitFilterType = getFP(ProductTradeReportField.Unit.toString())?.filterType,
        tradeQuantity = getFP(ProductTradeReportField.TradeQuantity.toString()).let {
            // Decimal columns use toDecimalOrNull, so invalid input such as "1,2x" is sent as null
            // rather than failing.
            it?.value.toDecimalValue()
        },
        secondTradeQuantity = getFP(ProductTradeReportField.TradeQuantity.toString()).let {
            it?.secondValue.toDecimalValue()
        },
        tradeQuantityFilterType = getFP(ProductTradeReportField.TradeQuantity.toString())?.filterType,
        tradeAmount = getFP(ProductTradeReportField.TradeAmount.toString()).let {
            it?.value.toDecimalValue()
        },
        secondTradeAmount = getFP(ProductTradeReportField.TradeAmount.toString()).let {
            it?.secondValue.toDecimalValue()
        },
        tradeAmountFilterType = getFP(ProductTradeReportField.TradeAmount.toString())?.filterType,
        returnQuantity = getFP(ProductTradeReportField.ReturnQuantity.toString()).let {
            it?.value.toDecimalValue()
        },
        secondReturnQuantity = getFP(ProductTradeReportField.ReturnQuantity.toString()).let {
            it?.secondValue.toDecimalValue()
        },
        returnQuantityFilterType = getFP(ProductTradeReportField.ReturnQuantity.toString())?.filterType,
        returnAmount = getFP(ProductTradeReportField.ReturnAmount.toString()).let {
            it?.value.toDecimalValue()
        },
        secondReturnAmount = getFP(ProductTradeReportField.ReturnAmount.toString()).let {
            it?.secondValue.toDecimalValue()
        },
        returnAmountFilterType = getFP(ProductTradeReportField.ReturnAmount.toString())?.filterType,
        averagePrice = getFP(ProductTradeReportField.AveragePrice.toString()).let {
            it?.value.toDecimalValue()
        },
        secondAveragePrice = getFP(ProductTradeReportField.AveragePrice.toString()).let {
            // Like every second bound, this is null whenever the holder's secondValue is null or
            // fails to parse.
            it?.secondValue.toDecimalValue()
        },
        averagePriceFilterType = getFP(ProductTradeReportField.AveragePrice.toString())?.filterType
    )
}
