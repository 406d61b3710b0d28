/*
 * Drives a debtor/creditor report screen from Compose state: the top filters, the display type and
 * the per-column filter items. `snapshotFlow` rebuilds a `DebtorCreditorReportRequest` from that
 * state whenever any value it read changes. `transformLatest` then drops the previous paging
 * stream, resets the summary totals and emits the repository's paging data for the new request. A
 * callback from the repository writes the totals back into state. Print and Excel export build the
 * same request from the current state on demand and publish `Loading` followed by each `State` the
 * repository emits.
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
import com.garvatia.aino.data.model.DebtorCreditorReportDisplayType
import com.garvatia.aino.data.model.DebtorCreditorReportExportExcelRequest
import com.garvatia.aino.data.model.DebtorCreditorReportItemResponse
import com.garvatia.aino.data.model.DebtorCreditorReportOrderColumn
import com.garvatia.aino.data.model.DebtorCreditorReportPrintRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.DebtorCreditorReportFilter
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.DebtorCreditorReportRequest
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

/**
 * Holds all screen state as Compose `MutableState`, so the UI and the paging flow both observe the
 * same values.
 */
class DebtorCreditorReportViewModel(
    private val reportRepository: ReportRepository
) : ViewModel() {

    /**
     * Top-level filters; the start date, end date and project id are copied into every request.
     */
    val filters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())
    val displayType: MutableState<DebtorCreditorReportDisplayType> =
        mutableStateOf(DebtorCreditorReportDisplayType.ALL)
    /**
     * Summary count; `clearSummary` resets it with each new request and the repository callback
     * fills it.
     */
    val totalCount = mutableStateOf(0)
    val totalDebtor = mutableStateOf(Decimal.ZERO)
    val totalCreditor = mutableStateOf(Decimal.ZERO)
    val totalBalance = mutableStateOf(Decimal.ZERO)
    /**
     * A dash is shown until the repository reports a diagnosis; `clearSummary` restores it.
     */
    val totalDiagnosis = mutableStateOf("-")
    /**
     * Starts `Empty`, becomes `Loading` when a print starts, then follows the repository's states.
     */
    val printData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    val exportExcelData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)

    /**
     * Every entry is created here and never replaced; the update methods write into each item's
     * inner states, which is what `snapshotFlow` observes. Text columns start with `CONTAINS`.
     * `Code`, the four role flags and the three amount columns start with `EQUALS`. The order
     * column stores an enum name string and defaults to `CODE_ASC`.
     */
    val filterConfigs: Map<DebtorCreditorReportFilter, FilterMutableItem> = mutableStateMapOf(
        DebtorCreditorReportFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf<String?>(DebtorCreditorReportOrderColumn.CODE_ASC.toString())
        ),
        DebtorCreditorReportFilter.Code to numberFilter(),
        DebtorCreditorReportFilter.Category to textFilter(),
        DebtorCreditorReportFilter.Name to textFilter(),
        DebtorCreditorReportFilter.Phone to textFilter(),
        DebtorCreditorReportFilter.Mobile to textFilter(),
        DebtorCreditorReportFilter.Supplier to numberFilter(),
        DebtorCreditorReportFilter.Customer to numberFilter(),
        DebtorCreditorReportFilter.Shareholder to numberFilter(),
        DebtorCreditorReportFilter.Employee to numberFilter(),
        DebtorCreditorReportFilter.Debtor to numberFilter(),
        DebtorCreditorReportFilter.Creditor to numberFilter(),
        DebtorCreditorReportFilter.Balance to numberFilter()
    )

    /**
     * Every `.value` read while building the request, including each filter item's inner states,
     * is tracked, so changing any of them produces a new request.
     */
    val reportPaging: Flow<PagingData<DebtorCreditorReportItemResponse>> = snapshotFlow {
        filterConfigs.toDebtorCreditorReportRequest(
            topFilters = filters.value,
            displayType = displayType.value
        )
    }.transformLatest { request ->
        clearSummary()
        // `transformLatest` cancels this block when a newer request arrives, so only the latest
        // request's paging stream is forwarded; `cachedIn` shares the result across collectors for
        // the ViewModel's lifetime.
        emitAll(
            reportRepository.getDebtorCreditorReport(request) { count, debtor, creditor, balance, diagnosis ->
                totalCount.value = count
                // The repository invokes this callback with the totals for the current request,
                // replacing the zeros set by `clearSummary`.
                totalDebtor.value = debtor
                totalCreditor.value = creditor
                totalBalance.value = balance
                totalDiagnosis.value = diagnosis
            }
        )
    }.cachedIn(viewModelScope)

    /**
     * Resets the totals to their initial values so the previous request's figures are not shown
     * while the new one loads.
     */
    private fun clearSummary() {
        totalCount.value = 0
        totalDebtor.value = Decimal.ZERO
        totalCreditor.value = Decimal.ZERO
        totalBalance.value = Decimal.ZERO
        totalDiagnosis.value = "-"
    }

    /**
     * Replacing the value is enough to trigger a reload, because `snapshotFlow` reads
     * `filters.value`.
     */
    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    /**
     * Changing the display type likewise yields a new request and a fresh paging stream.
     */
    fun updateDisplayType(value: DebtorCreditorReportDisplayType) {
        displayType.value = value
    }

    /**
     * Stores the enum as a string so that `valueOf` in `toDebtorCreditorReportRequest` can turn it
     * back; the safe calls make this a no-op if the entry were absent.
     */
    fun updateOrderColumn(value: DebtorCreditorReportOrderColumn) {
        filterConfigs[DebtorCreditorReportFilter.OrderColumn]?.value?.value = value.toString()
    }

    /**
     * Copies the value, second value and filter type into the existing items instead of swapping
     * the items themselves; keys not present in `filterConfigs` are ignored.
     */
    fun updateColumnFilters(values: Map<DebtorCreditorReportFilter, FilterMutableItem>) {
        values.forEach { item ->
            filterConfigs[item.key]?.value?.value = item.value.value.value
            filterConfigs[item.key]?.secondValue?.value = item.value.secondValue.value
            filterConfigs[item.key]?.filterType?.value = item.value.filterType.value
        }
    }

    /**
     * Each call launches its own collection; `printData` ends up holding whichever `State` was
     * assigned last.
     */
    fun print(pageType: PageType, printColumnList: List<PrintColumn>) {
        viewModelScope.launch {
            reportRepository.debtorCreditorReportPrint(
                DebtorCreditorReportPrintRequest(
                    filters = filterConfigs.toDebtorCreditorReportRequest(
                        topFilters = filters.value,
                        displayType = displayType.value,
                    ),
                    pageType = pageType,
                    printColumnList = printColumnList.toMutableList()
                )
            ).onStart {
                // Set before the repository flow emits anything, so the UI sees `Loading` first.
                printData.value = State.Loading
            }.collect { state ->
                printData.value = state
            }
        }
    }

    /**
     * Uses the same request mapping as the paging flow, so the export matches the current filters
     * and sort order.
     */
    fun exportExcel() {
        viewModelScope.launch {
            reportRepository.debtorCreditorReportExportExcel(
                DebtorCreditorReportExportExcelRequest(
                    filters = filterConfigs.toDebtorCreditorReportRequest(
                        topFilters = filters.value,
                        displayType = displayType.value,
                    )
                )
            ).onStart {
                // Same pattern as printing: `Loading` first, then every state the repository
                // emits.
                exportExcelData.value = State.Loading
            }.collect { state ->
                exportExcelData.value = state
            }
        }
    }
}

/**
 * Default for columns compared by exact value.
 */
private fun numberFilter(): FilterMutableItem =
    FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS))

/**
 * Default for free-text columns matched by substring.
 */
private fun textFilter(): FilterMutableItem =
    FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))

/**
 * Reads the current state of every filter item into a request that is sent to the backend for
 * paging, printing and export.
 */
fun Map<DebtorCreditorReportFilter, FilterMutableItem>.toDebtorCreditorReportRequest(
    topFilters: SourceDetailFilterState,
    displayType: DebtorCreditorReportDisplayType,
): DebtorCreditorReportRequest {
    // Copies each item's current state into a `FilterItem`; these reads are the ones
    // `snapshotFlow` tracks.
    val values =
        this.mapValues { entry ->
            FilterItem(
                entry.value.filterType.value,
                entry.value.value.value,
                entry.value.secondValue.value
            )
        }
    // Filter items keyed by the filter's string name
    val filters =
        values.mapKeys { entry ->
            entry.key.toString()
        }.toMutableMap()
    // A null stored value falls back to `CODE_ASC`; a non-null string that is not a constant name
    // makes `valueOf` throw `IllegalArgumentException`. For example, "CODE_ASC" maps to
    // `CODE_ASC`.
    val order = values[DebtorCreditorReportFilter.OrderColumn]?.value
        ?.let { DebtorCreditorReportOrderColumn.valueOf(it) } ?: DebtorCreditorReportOrderColumn.CODE_ASC

    // `Code` is parsed with `toLongOrNull`, so "12" becomes 12 while "12a" or null becomes null.
    // Each role flag becomes true only for "true" in any letter case; any other string is false,
    // and a null value stays null. Amounts go through the decimal helpers below, and each filter
    // type comes from `getFilterType`.
    return DebtorCreditorReportRequest(
        orderColumn = order,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        displayType = displayType,
        code = filters[DebtorCreditorReportFilter.Code.toString()]?.value?.toLongOrNull(),
        secondCode = filters[DebtorCreditorReportFilter.Code.toString()]?.secondValue?.toLongOrNull(),
        codeFilterType = filters.getFilterType(DebtorCreditorReportFilter.Code),
        category = filters[DebtorCreditorReportFilter.Category.toString()]?.value,
        categoryFilterType = filters.getFilterType(DebtorCreditorReportFilter.Category),
        name = filters[DebtorCreditorReportFilter.Name.toString()]?.value,
        nameFilterType = filters.getFilterType(DebtorCreditorReportFilter.Name),
        phone = filters[DebtorCreditorReportFilter.Phone.toString()]?.value,
        phoneFilterType = filters.getFilterType(DebtorCreditorReportFilter.Phone),
        mobile = filters[DebtorCreditorReportFilter.Mobile.toString()]?.value,
        mobileFilterType = filters.getFilterType(DebtorCreditorReportFilter.Mobile),
        isSupplier = filters[DebtorCreditorReportFilter.Supplier.toString()]?.value?.toBoolean(),
        isCustomer = filters[DebtorCreditorReportFilter.Customer.toString()]?.value?.toBoolean(),
        isShareholder = filters[DebtorCreditorReportFilter.Shareholder.toString()]?.value?.toBoolean(),
        isEmployee = filters[DebtorCreditorReportFilter.Employee.toString()]?.value?.toBoolean(),
        debtor = filters.toDebtorCreditorReportRequestDecimal(DebtorCreditorReportFilter.Debtor),
        secondDebtor = filters.toDebtorCreditorReportRequestSecondDecimal(DebtorCreditorReportFilter.Debtor),
        debtorFilterType = filters.getFilterType(DebtorCreditorReportFilter.Debtor),
        creditor = filters.toDebtorCreditorReportRequestDecimal(DebtorCreditorReportFilter.Creditor),
        secondCreditor = filters.toDebtorCreditorReportRequestSecondDecimal(DebtorCreditorReportFilter.Creditor),
        creditorFilterType = filters.getFilterType(DebtorCreditorReportFilter.Creditor),
        balance = filters.toDebtorCreditorReportRequestDecimal(DebtorCreditorReportFilter.Balance),
        secondBalance = filters.toDebtorCreditorReportRequestSecondDecimal(DebtorCreditorReportFilter.Balance),
        balanceFilterType = filters.getFilterType(DebtorCreditorReportFilter.Balance),
    )
}

/**
 * A missing item or a null value yields null; otherwise the string passes through
 * `toDecimalOrNull`, and a null there also ends as null.
 */
private fun Map<String, FilterItem>.toDebtorCreditorReportRequestDecimal(filter: DebtorCreditorReportFilter): Decimal? =
    this[filter.toString()]?.value?.toDecimalOrNull()?.toDecimal()

/**
 * Same conversion as above, applied to the second value of the pair instead of the first.
 */
private fun Map<String, FilterItem>.toDebtorCreditorReportRequestSecondDecimal(filter: DebtorCreditorReportFilter): Decimal? =
    this[filter.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()
