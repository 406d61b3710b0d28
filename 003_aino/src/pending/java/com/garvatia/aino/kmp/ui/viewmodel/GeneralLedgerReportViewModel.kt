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
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.GeneralLedgerAccountItemResponse
import com.garvatia.aino.data.model.GeneralLedgerReportExportExcelRequest
import com.garvatia.aino.data.model.GeneralLedgerReportPrintRequest
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class GeneralLedgerReportViewModel(
    private val reportRepository: ReportRepository,
) : ViewModel() {
    val filters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())
    val selectedAccountIds = mutableStateOf<Set<Long>>(emptySet())
    val availableAccountIds = mutableStateOf<Set<Long>>(emptySet())
    val accountSearchText = mutableStateOf("")
    val totalCount = mutableStateOf(0)
    val totalDebtor = mutableStateOf(Decimal.ZERO)
    val totalCreditor = mutableStateOf(Decimal.ZERO)
    val endingBalance = mutableStateOf(Decimal.ZERO)
    val endingDiagnosis = mutableStateOf("")
    val printData = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * Every filter key gets a default here, so the update functions always find an entry to write
     * into.
     */
    val filterConfigs: Map<LedgerReportFilter, FilterMutableItem> = mutableStateMapOf<LedgerReportFilter, FilterMutableItem>().apply {
        this[LedgerReportFilter.OrderColumn] = FilterMutableItem(value = mutableStateOf("DATE_ASC"))
        this[LedgerReportFilter.Status] = FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS), value = mutableStateOf("ALL"))
        this[LedgerReportFilter.Date] = generalLedgerNumberFilter()
        this[LedgerReportFilter.DocumentNumber] = generalLedgerNumberFilter()
        this[LedgerReportFilter.Account] = generalLedgerTextFilter()
        this[LedgerReportFilter.Detail] = generalLedgerTextFilter()
        this[LedgerReportFilter.Description] = generalLedgerTextFilter()
        this[LedgerReportFilter.Debtor] = generalLedgerNumberFilter()
        this[LedgerReportFilter.Creditor] = generalLedgerNumberFilter()
        this[LedgerReportFilter.Balance] = generalLedgerNumberFilter()
        this[LedgerReportFilter.Diagnosis] = generalLedgerTextFilter()
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    val accountDataPaging: Flow<PagingData<GeneralLedgerAccountItemResponse>> = snapshotFlow {
        toGeneralLedgerAccountListRequest(
            values = filterConfigs,
            filters = filters.value,
            searchText = accountSearchText.value,
        )
    }.flatMapLatest { request ->
        reportRepository.getGeneralLedgerAccounts(request = request) { ids ->
            availableAccountIds.value = ids
            // Drops selected accounts that no longer appear in the account list. Because
            // reportPaging reads selectedAccountIds, narrowing the selection here also reloads the
            // report.
            selectedAccountIds.value = selectedAccountIds.value.intersect(ids)
        }
    }.cachedIn(viewModelScope)

    @OptIn(ExperimentalCoroutinesApi::class)
    val reportPaging: Flow<PagingData<LedgerReportItemResponse>> = snapshotFlow {
        toGeneralLedgerReportRequest(
            values = filterConfigs,
            filters = filters.value,
            selectedAccountIds = selectedAccountIds.value,
        )
    }.flatMapLatest { request ->
        clearSummary()
        // With no accounts selected, the repository is never called and an empty page is shown.
        // print and exportExcel skip the call in the same case.
        if (request.accountIds.isEmpty()) {
            flowOf(PagingData.empty())
        } else {
            reportRepository.getGeneralLedgerReport(request = request) { count, debtor, creditor, balance, diagnosis ->
                totalCount.value = count
                totalDebtor.value = debtor
                totalCreditor.value = creditor
                endingBalance.value = balance
                endingDiagnosis.value = diagnosis
            }
        }
    }.cachedIn(viewModelScope)

    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    fun updateAccountSearch(value: String) {
        accountSearchText.value = value
    }

    fun toggleAccount(accountId: Long) {
        val nextIds = selectedAccountIds.value.toMutableSet()
        // add returns false when the id is already present, which turns the call into a removal.
        if (!nextIds.add(accountId)) {
            nextIds.remove(accountId)
        }
        // A new set is assigned instead of changing the old one in place, so the state change is
        // seen by observers.
        selectedAccountIds.value = nextIds
    }

    fun selectAllAccounts(accountIds: Collection<Long>) {
        // Duplicates collapse into a set. The ids are not checked against availableAccountIds.
        selectedAccountIds.value = accountIds.toSet()
    }

    fun clearAccountSelection() {
        selectedAccountIds.value = emptySet()
    }

    fun updateOrderColumn(value: LedgerReportOrderColumn) {
        filterConfigs[LedgerReportFilter.OrderColumn]?.value?.value = value.toGeneralLedgerDateOrder().name
    }

    fun updateColumnFilters(values: Map<LedgerReportFilter, FilterMutableItem>) {
        values.forEach { (key, value) ->
            filterConfigs[key]?.value?.value = value.value.value
            filterConfigs[key]?.secondValue?.value = value.secondValue.value
            filterConfigs[key]?.filterType?.value = value.filterType.value
        }
    }

    fun print(pageType: PageType, printColumnList: List<PrintColumn>) {
        val request = toGeneralLedgerReportRequest(
            values = filterConfigs,
            filters = filters.value,
            selectedAccountIds = selectedAccountIds.value,
        )
        // With no accounts selected, the call returns without touching printData.
        if (request.accountIds.isEmpty()) return
        // onStart sets Loading before the repository flow emits, and each later emission replaces
        // it.
        viewModelScope.launch {
            reportRepository.generalLedgerReportPrint(
                GeneralLedgerReportPrintRequest(
                    filters = request,
                    pageType = pageType,
                    col = printColumnList,
                )
            )
                .onStart { printData.value = State.Loading }
                .collect {
                    printData.value = it
                }
        }
    }

    fun exportExcel() {
        val request = toGeneralLedgerReportRequest(
            values = filterConfigs,
            filters = filters.value,
            selectedAccountIds = selectedAccountIds.value,
        )
        if (request.accountIds.isEmpty()) return
        viewModelScope.launch {
            reportRepository.generalLedgerReportExportExcel(
                GeneralLedgerReportExportExcelRequest(
                    filters = request,
                )
            )
                .onStart { exportExcelData.value = State.Loading }
                .collect {
                    exportExcelData.value = it
                }
        }
    }

    private fun clearSummary() {
        totalCount.value = 0
        totalDebtor.value = Decimal.ZERO
        totalCreditor.value = Decimal.ZERO
        endingBalance.value = Decimal.ZERO
        endingDiagnosis.value = ""
    }
}
