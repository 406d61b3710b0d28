/*
 * Drives a paged report that summarizes invoices per contact, and keeps its filters, totals and
 * print/export progress as Compose state. The paging flow rebuilds a request from the top filters,
 * the invoice type and each column filter entry whenever one of those state values changes. It
 * then clears the totals and asks the repository for a fresh paging stream, which reports new
 * totals through a callback. Printing and Excel export build the same request from current state
 * and copy the repository's progress states into their own fields. The top-level extension turns
 * the mutable column filter map into a request, parsing each column's text into the type the
 * request expects.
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
import com.garvatia.aino.data.model.InvoiceSummaryByContactExportExcelRequest
import com.garvatia.aino.data.model.InvoiceSummaryByContactItemResponse
import com.garvatia.aino.data.model.InvoiceSummaryByContactOrderColumn
import com.garvatia.aino.data.model.InvoiceSummaryByContactPrintRequest
import com.garvatia.aino.data.model.InvoiceSummaryByContactRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactField
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTypeFilter
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimalOrNull
import kotlinx.datetime.LocalDate

/**
 * Every public field is observable state; the update functions write into it, and reportPaging
 * reacts to those writes.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class InvoiceSummaryByContactViewModel(
    private val reportRepository: ReportRepository,
) : ViewModel() {
    /**
     * Date range and project chosen above the table; read by the paging request and by the print
     * and export requests.
     */
    val filters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())

    /**
     * Starts at ALL; only its invoiceType property is copied into the request.
     */
    val invoiceType: MutableState<InvoiceSummaryByContactTypeFilter> =
        mutableStateOf(InvoiceSummaryByContactTypeFilter.ALL)

    /**
     * Totals shown alongside the table: zeroed by clearSummary each time a new request starts,
     * then filled by the repository's onSummary callback.
     */
    val totalCount: MutableState<Int> = mutableStateOf(0)
    val totalInvoiceCount: MutableState<Int> = mutableStateOf(0)
    val totalAmount: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val totalPaid: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val totalRemaining: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val totalDiscount: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val totalProfit: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)

    /**
     * Both stay Empty until the first print or export; each run sets Loading, then whatever states
     * the repository flow emits.
     */
    val printData: MutableState<State<FileResult>> = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData: MutableState<State<FileResult>> = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * One entry per column plus the sort order. Exposed as a read-only Map, but each item holds
     * its own MutableState values, so writes go into those inner states rather than replacing
     * entries. The sort order is kept as an enum name string, starting at CODE_ASC.
     */
    val filterConfigs: Map<InvoiceSummaryByContactField, FilterMutableItem> = mutableStateMapOf(
        InvoiceSummaryByContactField.OrderColumn to FilterMutableItem(
            value = mutableStateOf("CODE_ASC"),
        ),
        InvoiceSummaryByContactField.Code to numberFilter(),
        InvoiceSummaryByContactField.Category to textFilter(),
        InvoiceSummaryByContactField.Name to textFilter(),
        InvoiceSummaryByContactField.Mobile to textFilter(),
        InvoiceSummaryByContactField.InvoiceCount to numberFilter(),
        InvoiceSummaryByContactField.FirstInvoice to numberFilter(),
        InvoiceSummaryByContactField.LastInvoice to numberFilter(),
        InvoiceSummaryByContactField.TotalAmount to numberFilter(),
        InvoiceSummaryByContactField.Paid to numberFilter(),
        InvoiceSummaryByContactField.Remaining to numberFilter(),
        InvoiceSummaryByContactField.Discount to numberFilter(),
        InvoiceSummaryByContactField.Profit to numberFilter(),
    )

    /**
     * snapshotFlow records every state read while the request is built (filters, invoiceType, and
     * each entry's value, secondValue and filterType), so changing any of them produces a new
     * request. flatMapLatest then drops the previous paging stream, and cachedIn keeps the current
     * one in viewModelScope so new collectors reuse loaded pages instead of starting over.
     */
    val reportPaging: Flow<PagingData<InvoiceSummaryByContactItemResponse>> = snapshotFlow {
        filterConfigs.toInvoiceSummaryByContactRequest(
            topFilters = filters.value,
            invoiceType = invoiceType.value,
        )
    }.flatMapLatest { request ->
        clearSummary()

        // Totals are cleared just before this call so the previous request's figures are not left
        // beside the new rows while new totals are pending; the callback then overwrites all seven
        // values together.
        reportRepository.getInvoiceSummaryByContact(
            request = request,
            onSummary = {
                count,
                invoiceCount,
                amount,
                paid,
                remaining,
                discount,
                profit,
                ->
                totalCount.value = count
                totalInvoiceCount.value = invoiceCount
                totalAmount.value = amount
                totalPaid.value = paid
                totalRemaining.value = remaining
                totalDiscount.value = discount
                totalProfit.value = profit
            },
        )
    }.cachedIn(viewModelScope)

    /**
     * Replaces the top filters; the paging flow re-requests because it read filters.value.
     */
    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    /**
     * Changing the type re-runs the paging request through the same observed read.
     */
    fun updateInvoiceType(value: InvoiceSummaryByContactTypeFilter) {
        invoiceType.value = value
    }

    /**
     * Stores the enum's name, e.g. CODE_ASC becomes "CODE_ASC", which
     * toInvoiceSummaryByContactRequest parses back with valueOf.
     */
    fun updateOrderColumn(value: InvoiceSummaryByContactOrderColumn) {
        filterConfigs[InvoiceSummaryByContactField.OrderColumn]?.value?.value = value.name
    }

    /**
     * Copies the three state values from each given item into the matching existing entry instead
     * of swapping entries, so the states the paging flow observes stay the same objects. Fields
     * missing from filterConfigs are skipped by the safe calls, and fields not in values keep
     * their current filters.
     */
    fun updateColumnFilters(values: Map<InvoiceSummaryByContactField, FilterMutableItem>) {
        values.forEach { (type, item) ->
            filterConfigs[type]?.value?.value = item.value.value
            filterConfigs[type]?.secondValue?.value = item.secondValue.value
            filterConfigs[type]?.filterType?.value = item.filterType.value
        }
    }

    /**
     * The request is built from the filters at call time, so a later filter change does not alter
     * a print already started. onStart sets Loading before the repository's first emission; each
     * emitted state then replaces printData.
     */
    fun print(
        pageType: PageType,
        printColumnList: List<PrintColumn>,
    ) {
        viewModelScope.launch {
            reportRepository.invoiceSummaryByContactPrint(
                request = InvoiceSummaryByContactPrintRequest(
                    filters = currentRequest(),
                    pageType = pageType,
                    printColumnList = printColumnList,
                ),
            ).onStart {
                printData.value = State.Loading
            }.collect {
                printData.value = it
            }
        }
    }

    /**
     * Same steps as print, without page type or column list, writing into exportExcelData.
     */
    fun exportExcel() {
        viewModelScope.launch {
            reportRepository.invoiceSummaryByContactExportExcel(
                request = InvoiceSummaryByContactExportExcelRequest(
                    filters = currentRequest(),
                ),
            ).onStart {
                exportExcelData.value = State.Loading
            }.collect {
                exportExcelData.value = it
            }
        }
    }

    /**
     * Uses the same conversion as reportPaging, so print and export send the same filter values
     * the paging request uses.
     */
    private fun currentRequest(): InvoiceSummaryByContactRequest = filterConfigs.toInvoiceSummaryByContactRequest(
        topFilters = filters.value,
        invoiceType = invoiceType.value,
    )

    /**
     * Resets all seven totals to their initial values; called at the start of each new paging
     * request.
     */
    private fun clearSummary() {
        totalCount.value = 0
        totalInvoiceCount.value = 0
        totalAmount.value = Decimal.ZERO
        totalPaid.value = Decimal.ZERO
        totalRemaining.value = Decimal.ZERO
        totalDiscount.value = Decimal.ZERO
        totalProfit.value = Decimal.ZERO
    }
}

/**
 * Default for numeric columns, and also for FirstInvoice and LastInvoice, which the request parses
 * as dates; value and secondValue keep FilterMutableItem's own defaults.
 */
private fun numberFilter() = FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS))

/**
 * Default for the free-text columns Category, Name and Mobile.
 */
private fun textFilter() = FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))

/**
 * Plain conversion used both inside snapshotFlow and for print and export; when it runs inside
 * snapshotFlow, its reads of the entries' states are what make the paging flow react.
 */
fun Map<InvoiceSummaryByContactField, FilterMutableItem>.toInvoiceSummaryByContactRequest(
    topFilters: SourceDetailFilterState,
    invoiceType: InvoiceSummaryByContactTypeFilter
): InvoiceSummaryByContactRequest {
    // Copies each entry's current state into a plain FilterItem first, so every parse below works
    // from one consistent set of values.
    val filterItems = mapValues { entry ->
        FilterItem(
            filterType = entry.value.filterType.value,
            value = entry.value.value.value,
            secondValue = entry.value.secondValue.value
        )
    }

    // Unknown or missing order column names fall back to ordering by code
    val orderColumn = filterItems[InvoiceSummaryByContactField.OrderColumn]
        ?.value
        ?.let { rawValue -> runCatching { InvoiceSummaryByContactOrderColumn.valueOf(rawValue) }.getOrNull() }
        ?: InvoiceSummaryByContactOrderColumn.CODE_ASC

    // Each column supplies up to three values from its one entry: value as the first bound,
    // secondValue as the second bound (the "second" fields), and the filter type. A field absent from
    // the map sends null for all three.
    return InvoiceSummaryByContactRequest(
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        invoiceType = invoiceType.invoiceType,
        orderColumn = orderColumn,
        code = filterItems.toInvoiceSummaryByContactRequestLong(InvoiceSummaryByContactField.Code),
        secondCode = filterItems.toInvoiceSummaryByContactRequestSecondLong(InvoiceSummaryByContactField.Code),
        codeFilterType = filterItems.toInvoiceSummaryByContactRequestType(InvoiceSummaryByContactField.Code),
        category = filterItems.toInvoiceSummaryByContactRequestText(InvoiceSummaryByContactField.Category),
        categoryFilterType = filterItems.toInvoiceSummaryByContactRequestType(InvoiceSummaryByContactField.Category),
        name = filterItems.toInvoiceSummaryByContactRequestText(InvoiceSummaryByContactField.Name),
        nameFilterType = filterItems.toInvoiceSummaryByContactRequestType(InvoiceSummaryByContactField.Name),
        mobile = filterItems.toInvoiceSummaryByContactRequestText(InvoiceSummaryByContactField.Mobile),
        mobileFilterType = filterItems.toInvoiceSummaryByContactRequestType(InvoiceSummaryByContactField.Mobile),
        invoiceCount = filterItems.toInvoiceSummaryByContactRequestInt(InvoiceSummaryByContactField.InvoiceCount),
        secondInvoiceCount = filterItems.toInvoiceSummaryByContactRequestSecondInt(InvoiceSummaryByContactField.InvoiceCount),
        invoiceCountFilterType = filterItems.toInvoiceSummaryByContactRequestType(InvoiceSummaryByContactField.InvoiceCount),
        firstInvoice = filterItems.toInvoiceSummaryByContactRequestDate(InvoiceSummaryByContactField.FirstInvoice),
        secondFirstInvoice = filterItems.toInvoiceSummaryByContactRequestSecondDate(InvoiceSummaryByContactField.FirstInvoice),
        firstInvoiceFilterType = filterItems.toInvoiceSummaryByContactRequestType(InvoiceSummaryByContactField.FirstInvoice),
        lastInvoice = filterItems.toInvoiceSummaryByContactRequestDate(InvoiceSummaryByContactField.LastInvoice),
        secondLastInvoice = filterItems.toInvoiceSummaryByContactRequestSecondDate(InvoiceSummaryByContactField.LastInvoice),
        lastInvoiceFilterType = filterItems.toInvoiceSummaryByContactRequestType(InvoiceSummaryByContactField.LastInvoice),
        totalAmount = filterItems.toInvoiceSummaryByContactRequestDecimal(InvoiceSummaryByContactField.TotalAmount),
        secondTotalAmount = filterItems.toInvoiceSummaryByContactRequestSecondDecimal(InvoiceSummaryByContactField.TotalAmount),
        totalAmountFilterType = filterItems.toInvoiceSummaryByContactRequestType(InvoiceSummaryByContactField.TotalAmount),
        paid = filterItems.toInvoiceSummaryByContactRequestDecimal(InvoiceSummaryByContactField.Paid),
        secondPaid = filterItems.toInvoiceSummaryByContactRequestSecondDecimal(InvoiceSummaryByContactField.Paid),
        paidFilterType = filterItems.toInvoiceSummaryByContactRequestType(InvoiceSummaryByContactField.Paid),
        remaining = filterItems.toInvoiceSummaryByContactRequestDecimal(InvoiceSummaryByContactField.Remaining),
        secondRemaining = filterItems.toInvoiceSummaryByContactRequestSecondDecimal(InvoiceSummaryByContactField.Remaining),
        remainingFilterType = filterItems.toInvoiceSummaryByContactRequestType(InvoiceSummaryByContactField.Remaining),
        discount = filterItems.toInvoiceSummaryByContactRequestDecimal(InvoiceSummaryByContactField.Discount),
        secondDiscount = filterItems.toInvoiceSummaryByContactRequestSecondDecimal(InvoiceSummaryByContactField.Discount),
        discountFilterType = filterItems.toInvoiceSummaryByContactRequestType(InvoiceSummaryByContactField.Discount),
        profit = filterItems.toInvoiceSummaryByContactRequestDecimal(InvoiceSummaryByContactField.Profit),
        secondProfit = filterItems.toInvoiceSummaryByContactRequestSecondDecimal(InvoiceSummaryByContactField.Profit),
        profitFilterType = filterItems.toInvoiceSummaryByContactRequestType(InvoiceSummaryByContactField.Profit)
    )
}

/**
 * Returns null when the field has no entry, which is what makes each helper below yield null for
 * an absent field.
 */
private fun Map<InvoiceSummaryByContactField, FilterItem>.toInvoiceSummaryByContactRequestItem(
    field: InvoiceSummaryByContactField
): FilterItem? = this[field]

/**
 * Text that does not parse yields null rather than throwing: "42" gives 42, while "4x2" gives
 * null, so that bound goes out as null.
 */
private fun Map<InvoiceSummaryByContactField, FilterItem>.toInvoiceSummaryByContactRequestLong(
    field: InvoiceSummaryByContactField
): Long? = toInvoiceSummaryByContactRequestItem(field)?.value?.toLongOrNull()

private fun Map<InvoiceSummaryByContactField, FilterItem>.toInvoiceSummaryByContactRequestSecondLong(
    field: InvoiceSummaryByContactField
): Long? = toInvoiceSummaryByContactRequestItem(field)?.secondValue?.toLongOrNull()

/**
 * Int parsing rejects values outside the Int range as well as non-numbers, e.g. "3000000000" gives
 * null.
 */
private fun Map<InvoiceSummaryByContactField, FilterItem>.toInvoiceSummaryByContactRequestInt(
    field: InvoiceSummaryByContactField
): Int? = toInvoiceSummaryByContactRequestItem(field)?.value?.toIntOrNull()

private fun Map<InvoiceSummaryByContactField, FilterItem>.toInvoiceSummaryByContactRequestSecondInt(
    field: InvoiceSummaryByContactField
): Int? = toInvoiceSummaryByContactRequestItem(field)?.secondValue?.toIntOrNull()

/**
 * Text is passed through exactly as typed, without trimming or parsing.
 */
private fun Map<InvoiceSummaryByContactField, FilterItem>.toInvoiceSummaryByContactRequestText(
    field: InvoiceSummaryByContactField
): String? = toInvoiceSummaryByContactRequestItem(field)?.value

/**
 * The filter type is sent whenever the field has an entry, even if its value is null or failed to
 * parse.
 */
private fun Map<InvoiceSummaryByContactField, FilterItem>.toInvoiceSummaryByContactRequestType(
    field: InvoiceSummaryByContactField
): FilterType? = toInvoiceSummaryByContactRequestItem(field)?.filterType

/**
 * Unlike the other helpers, the possibly null string is handed to toDate itself rather than
 * stopped by a safe call, so toDate decides how missing or malformed dates map.
 */
private fun Map<InvoiceSummaryByContactField, FilterItem>.toInvoiceSummaryByContactRequestDate(
    field: InvoiceSummaryByContactField
): LocalDate? = toInvoiceSummaryByContactRequestItem(field)?.value.toDate()

private fun Map<InvoiceSummaryByContactField, FilterItem>.toInvoiceSummaryByContactRequestSecondDate(
    field: InvoiceSummaryByContactField
): LocalDate? = toInvoiceSummaryByContactRequestItem(field)?.secondValue.toDate()

/**
 * Amount columns parse through toDecimalOrNull, so text that does not parse gives null, as with
 * the integer helpers.
 */
private fun Map<InvoiceSummaryByContactField, FilterItem>.toInvoiceSummaryByContactRequestDecimal(
    field: InvoiceSummaryByContactField
): Decimal? = toInvoiceSummaryByContactRequestItem(field)?.value?.toDecimalOrNull()

private fun Map<InvoiceSummaryByContactField, FilterItem>.toInvoiceSummaryByContactRequestSecondDecimal(
    field: InvoiceSummaryByContactField
): Decimal? = toInvoiceSummaryByContactRequestItem(field)?.secondValue?.toDecimalOrNull()
