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

@OptIn(ExperimentalCoroutinesApi::class)
class InvoiceSummaryByContactViewModel(
    private val reportRepository: ReportRepository,
) : ViewModel() {
    val filters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())

    val invoiceType: MutableState<InvoiceSummaryByContactTypeFilter> =
        mutableStateOf(InvoiceSummaryByContactTypeFilter.ALL)

    val totalCount: MutableState<Int> = mutableStateOf(0)
    val totalInvoiceCount: MutableState<Int> = mutableStateOf(0)
    val totalAmount: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val totalPaid: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val totalRemaining: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val totalDiscount: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)
    val totalProfit: MutableState<Decimal> = mutableStateOf(Decimal.ZERO)

    val printData: MutableState<State<FileResult>> = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData: MutableState<State<FileResult>> = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * Exposed as a read-only Map, so the set of keys never changes after construction. Updates go
     * through each item's inner MutableState.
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
     * Reading filterConfigs, filters and invoiceType inside snapshotFlow makes any change to them
     * emit a new request. flatMapLatest then drops the previous paging stream, and cachedIn keeps
     * the current one in viewModelScope for new collectors.
     */
    val reportPaging: Flow<PagingData<InvoiceSummaryByContactItemResponse>> = snapshotFlow {
        filterConfigs.toInvoiceSummaryByContactRequest(
            sourceDetailFilter = filters.value,
            invoiceType = invoiceType.value,
        )
    }.flatMapLatest { request ->
        clearSummary()

        // The totals were zeroed just above, so figures from the previous request are not shown
        // beside the new list. Each onSummary call overwrites all seven totals.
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

    fun updateFilters(value: SourceDetailFilterState) {
        filters.value = value
    }

    fun updateInvoiceType(value: InvoiceSummaryByContactTypeFilter) {
        invoiceType.value = value
    }

    fun updateOrderColumn(value: InvoiceSummaryByContactOrderColumn) {
        // Stores the enum's name, the same string form as the initial "CODE_ASC" value.
        filterConfigs[InvoiceSummaryByContactField.OrderColumn]?.value?.value = value.name
    }

    /**
     * Copies into the existing MutableStates rather than replacing entries, so snapshotFlow sees
     * the change. Fields absent from values keep their state, and keys missing from filterConfigs
     * are ignored.
     */
    fun updateColumnFilters(values: Map<InvoiceSummaryByContactField, FilterMutableItem>) {
        values.forEach { (type, item) ->
            filterConfigs[type]?.value?.value = item.value.value
            filterConfigs[type]?.secondValue?.value = item.secondValue.value
            filterConfigs[type]?.filterType?.value = item.filterType.value
        }
    }

    /**
     * onStart sets Loading before the repository's first emission, and every emission after that
     * replaces printData.
     */
    fun print(
        pageType: PageType,
        printColumnList: List<PrintColumn>,
    ) {
        viewModelScope.launch {
            reportRepository.invoiceSummaryByContactPrint(
                request = InvoiceSummaryByContactPrintRequest(
                    filter = currentRequest(),
                    pageType = pageType,
                    printColumn = printColumnList,
                ),
            ).onStart {
                printData.value = State.Loading
            }.collect {
                printData.value = it
            }
        }
    }

    fun exportExcel() {
        viewModelScope.launch {
            reportRepository.invoiceSummaryByContactExportExcel(
                request = InvoiceSummaryByContactExportExcelRequest(
                    filter = currentRequest(),
                ),
            ).onStart {
                // Set before the repository's first emission, so the UI can show progress right
                // away.
                exportExcelData.value = State.Loading
            }.collect {
                exportExcelData.value = it
            }
        }
    }

    /**
     * Uses the same conversion as reportPaging, so print and export use the filters shown on
     * screen at the time of the call.
     */
    private fun currentRequest(): InvoiceSummaryByContactRequest = filterConfigs.toInvoiceSummaryByContactRequest(
        sourceDetailFilter = filters.value,
        invoiceType = invoiceType.value,
    )

    /**
     * Resets every total to its initial value.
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
