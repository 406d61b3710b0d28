/*
 * Backs an invoice trade report screen. It keeps top filters and per-column filters in Compose
 * snapshot state and turns them into an InvoiceTradeReportRequest. reportPaging watches every
 * state the conversion reads, so any filter edit rebuilds the request, cancels the previous load,
 * clears the totals and starts a new paged load. The repository callback fills in the totals for
 * that load. Print and Excel export build the same request from the state at call time and publish
 * their progress in their own state holders. The top-level extension is the one place where
 * mutable filter text becomes typed request fields.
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
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.InvoiceTradeReportExportExcelRequest
import com.garvatia.aino.data.model.InvoiceTradeReportItemResponse
import com.garvatia.aino.data.model.InvoiceTradeReportOrderColumn
import com.garvatia.aino.data.model.InvoiceTradeReportPrintRequest
import com.garvatia.aino.data.model.InvoiceTradeReportRequest
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeReportField
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.columns.InvoiceTradeTypeFilter
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimalOrNull
import kotlinx.datetime.LocalDate

/**
 * reportType is passed on every repository call, so one instance serves a single report type for
 * its whole life.
 */
class InvoiceTradeReportViewModel(
    val reportType: InvoiceTradeReportType,
    private val reportRepository: ReportRepository
) : ViewModel() {

    /**
     * Top filters, held as one immutable object; reportPaging only reacts when the whole value is
     * replaced.
     */
    val filters = mutableStateOf(InvoiceTradeTopFilterState())

    /**
     * Summary totals for the current request. clearSummary zeroes them before each load, and the
     * repository callback in reportPaging overwrites them.
     */
    val totalCount = mutableStateOf(0)
    val totalQuantity = mutableStateOf(Decimal.ZERO)
    val totalAmount = mutableStateOf(Decimal.ZERO)
    val totalDiscount = mutableStateOf(Decimal.ZERO)
    val totalTax = mutableStateOf(Decimal.ZERO)
    val totalFinalAmount = mutableStateOf(Decimal.ZERO)
    val totalCheckout = mutableStateOf(Decimal.ZERO)
    val totalRemaining = mutableStateOf(Decimal.ZERO)

    /**
     * Starts as Empty, becomes Loading when collection starts, then takes each State the
     * repository emits.
     */
    val printData = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * Typed as a read-only Map, so the set of keys is fixed here; callers only change the inner
     * mutable states. Text fields default to CONTAINS, and the number, amount and Date fields
     * default to EQUALS. Order defaults to DATE_DESC, and Type defaults to EQUALS with "ALL".
     */
    val filterConfigs: Map<InvoiceTradeReportField, FilterMutableItem> = mutableStateMapOf(
        InvoiceTradeReportField.OrderColumn to FilterMutableItem(
            value = mutableStateOf("DATE_DESC")
        ),
        InvoiceTradeReportField.Type to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
            value = mutableStateOf("ALL")
        ),
        InvoiceTradeReportField.Date to numberFilter(),
        InvoiceTradeReportField.Number to numberFilter(),
        InvoiceTradeReportField.Reference to textFilter(),
        InvoiceTradeReportField.Person to textFilter(),
        InvoiceTradeReportField.Quantity to numberFilter(),
        InvoiceTradeReportField.Unit to textFilter(),
        InvoiceTradeReportField.UnitPrice to numberFilter(),
        InvoiceTradeReportField.Amount to numberFilter(),
        InvoiceTradeReportField.Discount to numberFilter(),
        InvoiceTradeReportField.Tax to numberFilter(),
        InvoiceTradeReportField.TotalAmount to numberFilter(),
        InvoiceTradeReportField.Checkout to numberFilter(),
        InvoiceTradeReportField.Remaining to numberFilter()
    )

    /**
     * The block reads filters.value and every inner state of filterConfigs, so a write to any of
     * them re-runs it. snapshotFlow emits only when the new request differs from the previous one
     * by equals.
     */
    val reportPaging: Flow<PagingData<InvoiceTradeReportItemResponse>> = snapshotFlow {
        filterConfigs.toInvoiceTradeReportRequest(filters.value)
    }
        .transformLatest { request ->
            clearSummary()
            // Without a selected product there is nothing to load
            if (request.productId == null) {
                // With no product, the list is empty and the totals stay at zero from
                // clearSummary.
                emit(PagingData.empty())
            } else {
                // transformLatest cancels this emitAll when a newer request arrives, so the totals
                // callback of an outdated load stops writing once it is replaced. The callback
                // parameters are positional, and their order must match the repository's.
                emitAll(
                    reportRepository.getInvoiceTradeReport(reportType, request) { count, quantity, amount, discount, tax, finalAmount, checkout, remaining ->
                        totalCount.value = count
                        totalQuantity.value = quantity
                        totalAmount.value = amount
                        totalDiscount.value = discount
                        totalTax.value = tax
                        totalFinalAmount.value = finalAmount
                        totalCheckout.value = checkout
                        totalRemaining.value = remaining
                    }
                )
            }
        }
        .cachedIn(viewModelScope)

    /**
     * Replacing the value triggers a new request in reportPaging, even if only one field changed.
     */
    fun updateFilters(value: InvoiceTradeTopFilterState) {
        filters.value = value
    }

    fun updateOrderColumn(value: InvoiceTradeReportOrderColumn) {
        // Stores the enum name as text. The conversion parses it back with valueOf and falls back
        // to DATE_DESC if the name is not recognized.
        filterConfigs[InvoiceTradeReportField.OrderColumn]?.value?.value = value.name
    }

    /**
     * Fields that are not keys of filterConfigs are ignored. Each field copies value, secondValue
     * and filterType into the existing states and does not replace the FilterMutableItem, so the
     * states reportPaging observes stay the same objects.
     */
    fun updateColumnFilters(values: Map<InvoiceTradeReportField, FilterMutableItem>) {
        values.forEach { (field, item) ->
            filterConfigs[field]?.value?.value = item.value!!.value
            filterConfigs[field]?.secondValue?.value = item.secondValue!!.value
            filterConfigs[field]?.filterType?.value = item.filterType!!.value
        }
    }

    /**
     * The request is taken from the state when print is called, so later filter edits don't affect
     * a print that is already running. Each call launches its own collection in viewModelScope.
     */
    fun print(pageType: PageType, printColumnList: List<PrintColumn>) {
        viewModelScope.launch {
            reportRepository.invoiceTradeReportPrint(
                reportType = reportType,
                request = InvoiceTradeReportPrintRequest(
                    filters = currentRequest(),
                    pageType = pageType,
                    printColumnList = printColumnList.toMutableList()
                )
            )
                .onStart { printData.value = State.Loading }
                .collect { printData.value = it }
        }
    }

    /**
     * Same flow as print, without page or column options; results go to exportExcelData.
     */
    fun exportExcel() {
        viewModelScope.launch {
            reportRepository.invoiceTradeReportExportExcel(
                reportType = reportType,
                request = InvoiceTradeReportExportExcelRequest(filters = currentRequest())
            )
                .onStart { exportExcelData.value = State.Loading }
                .collect { exportExcelData.value = it }
        }
    }

    /**
     * Uses the same conversion as reportPaging, so exports and prints use the same filters the
     * list was built from.
     */
    private fun currentRequest(): InvoiceTradeReportRequest {
        return filterConfigs.toInvoiceTradeReportRequest(filters.value)
    }

    /**
     * Runs at the start of every new request, so totals from the previous filters are not shown
     * next to new rows while the new load runs.
     */
    private fun clearSummary() {
        totalCount.value = 0
        totalQuantity.value = Decimal.ZERO
        totalAmount.value = Decimal.ZERO
        totalDiscount.value = Decimal.ZERO
        totalTax.value = Decimal.ZERO
        totalFinalAmount.value = Decimal.ZERO
        totalCheckout.value = Decimal.ZERO
        totalRemaining.value = Decimal.ZERO
    }
}

/**
 * Number, amount and date columns start with EQUALS; text columns start with CONTAINS.
 */
private fun numberFilter(): FilterMutableItem = FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS))
private fun textFilter(): FilterMutableItem = FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))

/**
 * Converts the column filter map plus the top filters into a request. Order and type text is
 * matched against enum names with runCatching, so unknown text does not throw. Long and decimal
 * text that does not parse becomes null rather than failing.
 */
fun Map<InvoiceTradeReportField, FilterMutableItem>.toInvoiceTradeReportRequest(
    topFilters: InvoiceTradeTopFilterState,
): InvoiceTradeReportRequest {
    // Snapshot the mutable filter states into plain filter items
    val values = mapValues {
        // Reading each state's value here is what registers it with snapshotFlow when called from
        // reportPaging.
        FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value)
    }
    // The Type text must be an InvoiceTradeTypeFilter name. A missing key or an unknown name gives
    // a null invoiceType.
    val invoiceType: InvoiceType? = values[InvoiceTradeReportField.Type]?.value
        ?.let { runCatching { InvoiceTradeTypeFilter.valueOf(it) }.getOrNull() }
        ?.invoiceType
    // Each column contributes a first value, a second value and a filter type. The second value is
    // read from secondValue, which allows two-value comparisons. secondNumber is parsed inline
    // with toLongOrNull, in the same way as fieldLong but applied to secondValue. Example: an
    // OrderColumn value that is not an enum name makes valueOf throw, runCatching turns that into
    // null, and DATE_DESC is used.
    return InvoiceTradeReportRequest(
        orderColumn = values[InvoiceTradeReportField.OrderColumn]?.value
            ?.let { runCatching { InvoiceTradeReportOrderColumn.valueOf(it) }.getOrNull() }
            ?: InvoiceTradeReportOrderColumn.DATE_DESC,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        productId = topFilters.productId,
        invoiceType = invoiceType,
        date = values.fieldDate(InvoiceTradeReportField.Date),
        secondDate = values.fieldSecondDate(InvoiceTradeReportField.Date),
        dateFilterType = values.fieldType(InvoiceTradeReportField.Date),
        number = values.fieldLong(InvoiceTradeReportField.Number),
        secondNumber = values.fieldItem(InvoiceTradeReportField.Number)?.secondValue?.toLongOrNull(),
        numberFilterType = values.fieldType(InvoiceTradeReportField.Number),
        reference = values.fieldText(InvoiceTradeReportField.Reference),
        referenceFilterType = values.fieldType(InvoiceTradeReportField.Reference),
        person = values.fieldText(InvoiceTradeReportField.Person),
        personFilterType = values.fieldType(InvoiceTradeReportField.Person),
        quantity = values.fieldDecimal(InvoiceTradeReportField.Quantity),
        secondQuantity = values.fieldSecondDecimal(InvoiceTradeReportField.Quantity),
        quantityFilterType = values.fieldType(InvoiceTradeReportField.Quantity),
        unit = values.fieldText(InvoiceTradeReportField.Unit),
        unitFilterType = values.fieldType(InvoiceTradeReportField.Unit),
        unitPrice = values.fieldDecimal(InvoiceTradeReportField.UnitPrice),
        secondUnitPrice = values.fieldSecondDecimal(InvoiceTradeReportField.UnitPrice),
        unitPriceFilterType = values.fieldType(InvoiceTradeReportField.UnitPrice),
        amount = values.fieldDecimal(InvoiceTradeReportField.Amount),
        secondAmount = values.fieldSecondDecimal(InvoiceTradeReportField.Amount),
        amountFilterType = values.fieldType(InvoiceTradeReportField.Amount),
        discount = values.fieldDecimal(InvoiceTradeReportField.Discount),
        secondDiscount = values.fieldSecondDecimal(InvoiceTradeReportField.Discount),
        discountFilterType = values.fieldType(InvoiceTradeReportField.Discount),
        tax = values.fieldDecimal(InvoiceTradeReportField.Tax),
        secondTax = values.fieldSecondDecimal(InvoiceTradeReportField.Tax),
        taxFilterType = values.fieldType(InvoiceTradeReportField.Tax),
        totalAmount = values.fieldDecimal(InvoiceTradeReportField.TotalAmount),
        secondTotalAmount = values.fieldSecondDecimal(InvoiceTradeReportField.TotalAmount),
        totalAmountFilterType = values.fieldType(InvoiceTradeReportField.TotalAmount),
        checkout = values.fieldDecimal(InvoiceTradeReportField.Checkout),
        secondCheckout = values.fieldSecondDecimal(InvoiceTradeReportField.Checkout),
        checkoutFilterType = values.fieldType(InvoiceTradeReportField.Checkout),
        remaining = values.fieldDecimal(InvoiceTradeReportField.Remaining),
        secondRemaining = values.fieldSecondDecimal(InvoiceTradeReportField.Remaining),
        remainingFilterType = values.fieldType(InvoiceTradeReportField.Remaining),
    )
}

/**
 * Returns null only when the field is not a key of the map.
 */
private fun Map<InvoiceTradeReportField, FilterItem>.fieldItem(field: InvoiceTradeReportField): FilterItem? = this[field]

/**
 * Raw first value as typed, with no trimming or parsing.
 */
private fun Map<InvoiceTradeReportField, FilterItem>.fieldText(field: InvoiceTradeReportField): String? = fieldItem(field)?.value

/**
 * Text that is not a whole number, such as "12a" or "1.5", gives null.
 */
private fun Map<InvoiceTradeReportField, FilterItem>.fieldLong(field: InvoiceTradeReportField): Long? = fieldText(field)?.toLongOrNull()

/**
 * Filter type passed through unchanged for the server to interpret alongside the values.
 */
private fun Map<InvoiceTradeReportField, FilterItem>.fieldType(field: InvoiceTradeReportField): FilterType? = fieldItem(field)?.filterType

/**
 * toDate is called on a possibly null String, so how null and malformed text are handled is
 * decided by toDate.
 */
private fun Map<InvoiceTradeReportField, FilterItem>.fieldDate(field: InvoiceTradeReportField): LocalDate? = fieldText(field).toDate()

/**
 * Same as fieldDate, but reads secondValue for the other end of a date range.
 */
private fun Map<InvoiceTradeReportField, FilterItem>.fieldSecondDate(field: InvoiceTradeReportField): LocalDate? = fieldItem(field)?.secondValue.toDate()

/**
 * Decimal parse of the first value; text that does not parse gives null.
 */
private fun Map<InvoiceTradeReportField, FilterItem>.fieldDecimal(field: InvoiceTradeReportField): Decimal? = fieldText(field)?.toDecimalOrNull()

/**
 * Decimal parse of the second value, used for the other end of a numeric range.
 */
private fun Map<InvoiceTradeReportField, FilterItem>.fieldSecondDecimal(field: InvoiceTradeReportField): Decimal? = fieldItem(field)?.secondValue?.toDecimalOrNull()
