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

class DebtorCreditorReportViewModel(
    private val reportRepository: ReportRepository
) : ViewModel() {

    val filters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())
    val displayType: MutableState<DebtorCreditorReportDisplayType> =
        mutableStateOf(DebtorCreditorReportDisplayType.ALL)
    val totalCount = mutableStateOf(0)
    val totalDebtor = mutableStateOf(Decimal.ZERO)
    val totalCreditor = mutableStateOf(Decimal.ZERO)
    val totalBalance = mutableStateOf(Decimal.ZERO)
    /**
     * A dash is shown while no diagnosis is known.
     */
    val totalDiagnosis = mutableStateOf("-")
    val printData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    val exportExcelData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)

    /**
     * Sorting starts by code ascending; the other filters start with their default values.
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
     * snapshotFlow emits a new request whenever a snapshot state read inside this block changes,
     * and skips values equal to the last one. transformLatest then cancels the running paging
     * stream, so only the newest filters feed the list. cachedIn keeps loaded pages within
     * viewModelScope so new collectors reuse them.
     */
    val reportPaging: Flow<PagingData<DebtorCreditorReportItemResponse>> = snapshotFlow {
        toDebtorCreditorReportRequest(
            filterConfigs = filterConfigs,
            filters = filters.value,
            displayType = displayType.value
        )
    }.transformLatest { request ->
        clearSummary()
        // The callback fills the totals while the paged request runs, so they stay at the reset
        // values until it first fires.
        emitAll(
            reportRepository.getDebtorCreditorReport(request) { count, debtor, creditor, balance, diagnosis ->
                totalCount.value = count
                totalDebtor.value = debtor
                totalCreditor.value = creditor
                totalBalance.value = balance
                totalDiagnosis.value = diagnosis
            }
        )
    }.cachedIn(viewModelScope)

    private fun clearSummary() {
        totalCount.value = 0
        totalDebtor.value = Decimal.ZERO
        totalCreditor.value = Decimal.ZERO
        totalBalance.value = Decimal.ZERO
        totalDiagnosis.value = "-"
    }

    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    fun updateDisplayType(value: DebtorCreditorReportDisplayType) {
        displayType.value = value
    }

    fun updateOrderColumn(value: DebtorCreditorReportOrderColumn) {
        // This is a no-op if the OrderColumn entry is missing. It is created at construction and
        // this class never removes it.
        filterConfigs[DebtorCreditorReportFilter.OrderColumn]?.value?.value = value.toString()
    }

    fun updateColumnFilters(values: Map<DebtorCreditorReportFilter, FilterMutableItem>) {
        // Keys not already in filterConfigs are skipped. Values are copied into the existing state
        // holders rather than swapping in the passed items, so the map keeps the same objects.
        values.forEach { item ->
            filterConfigs[item.key]?.value?.value = item.value.value.value
            filterConfigs[item.key]?.secondValue?.value = item.value.secondValue.value
            filterConfigs[item.key]?.filterType?.value = item.value.filterType.value
        }
    }

    /**
     * Each call starts a separate collection, and earlier ones are not cancelled, so printData
     * holds whatever state was written last.
     */
    fun print(pageType: PageType, printColumnList: List<PrintColumn>) {
        viewModelScope.launch {
            reportRepository.debtorCreditorReportPrint(
                DebtorCreditorReportPrintRequest(
                    filterGroup = toDebtorCreditorReportRequest(
                        filterConfigs = filterConfigs,
                        filters = filters.value,
                        displayType = displayType.value,
                    ),
                    pageType = pageType,
                    printColumnList = printColumnList
                )
            ).onStart {
                // Shows Loading before the repository flow emits its first state.
                printData.value = State.Loading
            }.collect { state ->
                printData.value = state
            }
        }
    }

    fun exportExcel() {
        viewModelScope.launch {
            reportRepository.debtorCreditorReportExportExcel(
                DebtorCreditorReportExportExcelRequest(
                    filterGroup = toDebtorCreditorReportRequest(
                        filterConfigs = filterConfigs,
                        filters = filters.value,
                        displayType = displayType.value,
                    )
                )
            ).onStart {
                exportExcelData.value = State.Loading
            }.collect { state ->
                exportExcelData.value = state
            }
        }
    }
}
