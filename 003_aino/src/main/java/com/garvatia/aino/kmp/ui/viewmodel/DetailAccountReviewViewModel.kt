/*
 * Backs a detail account review screen whose selection, search text, top filters and per-column
 * filters all live in Compose snapshot state. Two paging flows watch that state through
 * snapshotFlow. One lists the accounts for the chosen detail. The other loads ledger rows for the
 * chosen account and detail, and its repository callback fills the summary totals. A detail must
 * be chosen before accounts load, and an account before the report, print or Excel export can run.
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
import com.garvatia.aino.data.model.DetailAccountReviewAccountItemResponse
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.LedgerReportExportExcelRequest
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.LedgerReportPrintRequest
import com.garvatia.aino.data.model.LedgerReportRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ReportRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.DetailAccountReviewAccountListRequest
import com.garvatia.aino.kmp.ui.model.columns.JournalReportStatusFilter
import com.garvatia.aino.kmp.ui.utils.emptyPagingData

class DetailAccountReviewViewModel(
    private val reportRepository: ReportRepository
) : ViewModel() {

    val filters = mutableStateOf(SourceDetailFilterState())
    val selection = mutableStateOf(DetailAccountReviewSelectionState())
    val accountSearchText = mutableStateOf("")

    /**
     * Summary totals for the current report. They are reset to zero before every new report
     * request and stay zero while nothing valid is selected.
     */
    val totalCount = mutableStateOf(0)
    val totalQuantity = mutableStateOf(Decimal.ZERO)
    val totalDebtor = mutableStateOf(Decimal.ZERO)
    val totalCreditor = mutableStateOf(Decimal.ZERO)
    val endingBalance = mutableStateOf(Decimal.ZERO)
    val endingDiagnosis = mutableStateOf("")

    /**
     * Each starts as Empty, becomes Loading when a print or export collection starts, and then
     * holds every state the repository emits.
     */
    val printData = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * Only the inner MutableStates of these items change; the keys stay fixed. Both request
     * builders read those states inside snapshotFlow, so editing any value rebuilds the requests.
     */
    val filterConfigs: Map<LedgerReportFilter, FilterMutableItem> = mutableStateMapOf(
        LedgerReportFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf("DATE_ASC")
        ),
        LedgerReportFilter.Status to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
            value = mutableStateOf("ALL")
        ),
        LedgerReportFilter.Date to numberFilter(),
        LedgerReportFilter.DocumentNumber to numberFilter(),
        LedgerReportFilter.Account to textFilter(),
        LedgerReportFilter.Detail to textFilter(),
        LedgerReportFilter.Description to textFilter(),
        LedgerReportFilter.Debtor to numberFilter(),
        LedgerReportFilter.Creditor to numberFilter(),
        LedgerReportFilter.Balance to numberFilter(),
        LedgerReportFilter.Diagnosis to textFilter()
    )

    /**
     * snapshotFlow re-runs the block when any state it read changes and emits only when the
     * request differs from the last one. flatMapLatest then cancels the previous paging stream,
     * and cachedIn shares the loaded pages within viewModelScope.
     */
    val accountDataPaging: Flow<PagingData<DetailAccountReviewAccountItemResponse>> =
        snapshotFlow {
            filterConfigs.toDetailAccountReviewAccountListRequest(
                topFilters = filters.value,
                selection = selection.value,
                searchText = accountSearchText.value
            )
        }
            .flatMapLatest { request ->
                if (request == null) {
                    // A null request means no detail is selected, so the list is shown empty.
                    flowOf(emptyPagingData())
                } else {
                    // The repository may return no flow, so an empty PagingData is used in its
                    // place.
                    reportRepository.getDetailAccountReviewAccounts(request) ?: flowOf(PagingData.empty())
                }
            }
            .cachedIn(viewModelScope)

    /**
     * Unlike the account list, this request ignores accountSearchText, so typing in the account
     * search never reloads the report.
     */
    val reportPaging: Flow<PagingData<LedgerReportItemResponse>> =
        snapshotFlow {
            buildReportRequest()
        }
            .flatMapLatest { request ->
                clearSummary()
                // A report is requested only when an account is chosen and exactly one of
                // productId, contactId or sourceId is set. Otherwise the totals stay cleared.
                if (request.accountId == null || !request.hasSelectedDetail()) {
                    flowOf(emptyPagingData())
                } else {
                    // The callback overwrites all six totals whenever the repository reports them
                    // for this request.
                    reportRepository.getDetailAccountReviewReport(request) { count, quantity, debtor, creditor, balance, diagnosis ->
                        totalCount.value = count
                        totalQuantity.value = quantity
                        totalDebtor.value = debtor
                        totalCreditor.value = creditor
                        endingBalance.value = balance
                        endingDiagnosis.value = diagnosis
                    }
                }
            }
            .cachedIn(viewModelScope)

    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    fun selectDetailType(value: DetailType) {
        // Choosing the type already shown keeps the current detail and account. A new type
        // rebuilds the selection with only that type set and every other field at its default.
        if (selection.value.detailType == value) return
        selection.value = DetailAccountReviewSelectionState(detailType = value)
    }

    // Choosing another detail also drops the selected account
    fun selectDetail(id: Long, name: String) {
        selection.value = selection.value.copy(
            detailId = id,
            detailName = name,
            accountId = null
        )
    }

    /**
     * With detailId null, the account request becomes null and the report guard fails, so both
     * lists empty.
     */
    fun clearDetail() {
        selection.value = selection.value.copy(
            detailId = null,
            detailName = "",
            accountId = null
        )
    }

    /**
     * Only the account changes; the chosen detail is kept.
     */
    fun selectAccount(accountId: Long) {
        selection.value = selection.value.copy(accountId = accountId)
    }

    fun updateAccountSearch(value: String) {
        accountSearchText.value = value
    }

    fun updateOrderColumn(value: LedgerReportOrderColumn) {
        // Stores the name of the converted order in the OrderColumn value. If that key were
        // absent, the safe calls make this a no-op.
        filterConfigs[LedgerReportFilter.OrderColumn]?.value?.value =
            value.toLedgerDateOrder().name
    }

    /**
     * Values are copied into the existing states instead of replacing items, so the snapshotFlow
     * readers see the changes. Filters not present in filterConfigs are skipped.
     */
    fun updateColumnFilters(values: Map<LedgerReportFilter, FilterMutableItem>) {
        for ((filter, value) in values) {
            filterConfigs[filter]?.value?.value = value.value.value
            filterConfigs[filter]?.secondValue?.value = value.secondValue.value
            filterConfigs[filter]?.filterType?.value = value.filterType.value
        }
    }

    fun print(pageType: PageType, printColumnList: List<PrintColumn>) {
        val request = buildReportRequest()
        // The request is built from the state at call time. With no valid selection, the method
        // returns without touching printData.
        if (request.accountId == null || !request.hasSelectedDetail()) return
        viewModelScope.launch {
            reportRepository.detailAccountReviewReportPrint(
                LedgerReportPrintRequest(request, pageType, printColumnList.toMutableList())
            ).onStart {
                printData.value = State.Loading
            }.collect {
                printData.value = it
            }
        }
    }

    fun exportExcel() {
        val request = buildReportRequest()
        // Same guard as print; when it fails, exportExcelData is left unchanged.
        if (request.accountId == null || !request.hasSelectedDetail()) return
        viewModelScope.launch {
            reportRepository.detailAccountReviewReportExportExcel(
                LedgerReportExportExcelRequest(request)
            ).onStart {
                exportExcelData.value = State.Loading
            }.collect {
                exportExcelData.value = it
            }
        }
    }

    /**
     * Copies the four selection fields into LedgerSelectionState, combining them with the column
     * filters and top filters.
     */
    private fun buildReportRequest(): LedgerReportRequest {
        return filterConfigs.toLedgerReportRequest(
            topFilters = filters.value,
            selection = LedgerSelectionState(
                accountId = selection.value.accountId,
                detailType = selection.value.detailType,
                detailId = selection.value.detailId,
                detailName = selection.value.detailName
            )
        )
    }

    private fun clearSummary() {
        totalCount.value = 0
        totalQuantity.value = Decimal.ZERO
        totalDebtor.value = Decimal.ZERO
        totalCreditor.value = Decimal.ZERO
        endingBalance.value = Decimal.ZERO
        endingDiagnosis.value = ""
    }
}

fun Map<LedgerReportFilter, FilterMutableItem>.toDetailAccountReviewAccountListRequest(
    topFilters: SourceDetailFilterState,
    selection: DetailAccountReviewSelectionState,
    searchText: String,
): DetailAccountReviewAccountListRequest? {
    // Without a chosen detail, no account request exists.
    val selectedDetailId = selection.detailId ?: return null
    // The status filter stores the enum name; unknown names are ignored.
    val status = this[LedgerReportFilter.Status]
        ?.value
        ?.value
        ?.let { runCatching { JournalReportStatusFilter.valueOf(it) }.getOrNull() }
        ?.status

    // The detail id goes to exactly one field picked by detail type. For example, CONTACT with
    // detailId 7 gives contactId 7, productId null and sourceId null. A type outside these seven
    // leaves all three null.
    return DetailAccountReviewAccountListRequest(
        name = searchText.trim().takeIf(String::isNotBlank),
        productId = selectedDetailId.takeIf {
            selection.detailType == DetailType.PRODUCT || selection.detailType == DetailType.SERVICE
        },
        contactId = selectedDetailId.takeIf {
            selection.detailType == DetailType.CONTACT || selection.detailType == DetailType.SHAREHOLDER
        },
        sourceId = selectedDetailId.takeIf {
            selection.detailType == DetailType.BANK ||
                selection.detailType == DetailType.CASH ||
                selection.detailType == DetailType.WALLET
        },
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        status = status,
    )
}

/**
 * Number filters start with EQUALS, and text filters below start with CONTAINS.
 */
private fun numberFilter(): FilterMutableItem =
    FilterMutableItem(mutableStateOf(FilterType.EQUALS))

private fun textFilter(): FilterMutableItem =
    FilterMutableItem(mutableStateOf(FilterType.CONTAINS))

/**
 * True only when exactly one id is set. Zero or several ids block the report, print and export.
 */
private fun LedgerReportRequest.hasSelectedDetail(): Boolean =
    listOfNotNull(this.productId, this.contactId, this.sourceId).size == 1
