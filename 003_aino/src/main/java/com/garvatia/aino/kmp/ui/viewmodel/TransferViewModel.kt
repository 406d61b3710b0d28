/*
 * Holds the state behind the transfer screens and forwards user actions to TransferRepository.
 * Each action launches a coroutine in viewModelScope, sets its state holder to Loading when the
 * repository flow starts, then writes every emitted State into it. Filters live in a snapshot
 * state map. The paged list, print and Excel export all build their request from that map through
 * getTransferRequest, so they use the same criteria. Successful view-detail loads are also kept in
 * a per-id cache.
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
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.TransferDetailsDataResponse
import com.garvatia.aino.data.model.TransferItemResponse
import com.garvatia.aino.data.model.TransferListPrintRequest
import com.garvatia.aino.data.model.TransferListRequest
import com.garvatia.aino.data.model.TransferMultiIdRequest
import com.garvatia.aino.data.model.TransferOrderColumn
import com.garvatia.aino.kmp.data.repository.TransferRepository
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import com.garvatia.aino.kmp.ui.model.columns.TransferFilter
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class TransferViewModel(
    val transferRepository: TransferRepository
) : ViewModel() {

    /**
     * clearTransferOperations resets this and editTransferData together.
     */
    val addTransferData = mutableStateOf<State<IdResponse>>(State.Empty)
    val editTransferData = mutableStateOf<State<IdResponse>>(State.Empty)
    /**
     * Both getTransferDetail and getTransferOperationData write here, so it shows whichever of the
     * two last emitted.
     */
    val transferDetailData = mutableStateOf<State<OperationTransferRequest>>(State.Empty)
    val transferViewDetailData = mutableStateOf<State<TransferDetailsDataResponse>>(State.Empty)
    /**
     * Keyed by transfer id; an entry is written only when a view-detail load succeeds with
     * non-null data, and nothing in this class removes entries.
     */
    private val transferViewDetailCache = mutableStateMapOf<Long, TransferDetailsDataResponse>()

    /**
     * Typed as a read-only Map but backed by a snapshot state map whose items hold mutableStateOf
     * fields, so UI edits to a filter's value or type are seen by the snapshotFlow below.
     * OrderColumn starts with the DATE_DESC name as its value; the other entries set only their
     * starting filter type.
     */
    val filterConfigs: Map<TransferFilter, FilterMutableItem> = mutableStateMapOf<TransferFilter, FilterMutableItem>().apply {
        put(
            TransferFilter.OrderColumn, FilterMutableItem(
                value = mutableStateOf(TransferOrderColumn.DATE_DESC.toString())
            )
        )
        put(TransferFilter.Number, FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS)
        ))
        put(TransferFilter.DocumentNumber, FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS)
        ))
        put(TransferFilter.Date, FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS)
        ))
        put(TransferFilter.Description, FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS)
        ))
        put(TransferFilter.From, FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS)
        ))
        put(TransferFilter.ReferenceFrom, FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS)
        ))
        put(TransferFilter.To, FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS)
        ))
        put(TransferFilter.ReferenceTo, FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS)
        ))
        put(TransferFilter.AmountPrice, FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS)
        ))
        put(TransferFilter.Project, FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS)
        ))
    }

    /**
     * snapshotFlow re-runs the block whenever a state it read changes and skips a result equal to
     * the previous one. flatMapLatest cancels the old paging stream for each new request, and
     * cachedIn keeps loaded pages for the lifetime of viewModelScope.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val transferDataPaging: Flow<PagingData<TransferItemResponse>> = snapshotFlow {
        getTransferRequest(filterConfigs)
    }.flatMapLatest { transferRequest ->
            transferRepository.getTransferData(transferRequest)
        }.cachedIn(viewModelScope)

    val printData = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    val deleteTransferData = mutableStateOf<State<String>>(State.Empty)

    /**
     * The filter request is taken when the call runs, so the print reflects the filters currently
     * applied to the list.
     */
    fun transferPrint(pageType: PageType, printColumnList: List<PrintColumn>, selectedIds: List<Long>) {
        viewModelScope.launch {
            val filterRequest = getTransferRequest(filterConfigs)
            val transferListPrintRequest = TransferListPrintRequest(
                filters = filterRequest,
                pageType = pageType,
                printColumnList = printColumnList,
                selectedIds = selectedIds,
            )
            // onStart sets Loading before the first repository emission; each later emission
            // replaces it. Calling again launches another coroutine that also writes printData.
            transferRepository.transferListPrint(transferListPrintRequest).onStart {
                printData.value = State.Loading
            }.collect {
                printData.value = it
            }
        }
    }

    /**
     * Reuses the print request type with no page type and an empty column list, so only the
     * filters and selectedIds shape the export.
     */
    fun transferExportExcel(selectedIds: List<Long>){
        viewModelScope.launch {
            val filterRequest = getTransferRequest(filterConfigs)
            val transferListPrintRequest = TransferListPrintRequest(
                filters = filterRequest,
                pageType = null,
                printColumnList = mutableListOf(),
                selectedIds = selectedIds,
            )
            transferRepository.transferListExportExcel(transferListPrintRequest).onStart {
                exportExcelData.value = State.Loading
            }.collect {
                exportExcelData.value = it
            }
        }
    }

    /**
     * deleteTransferData receives Loading, then each State the repository emits for the delete.
     */
    fun deleteTransfer(transferMultiIdRequest: TransferMultiIdRequest) {
        viewModelScope.launch {
            transferRepository.deleteTransfer(transferMultiIdRequest).onStart {
                deleteTransferData.value = State.Loading
            }.collect {
                deleteTransferData.value = it
            }
        }
    }

    /**
     * addTransferData stays at its last State until clearTransferOperations resets it.
     */
    fun addTransfer(operationTransferRequest: OperationTransferRequest) {
        viewModelScope.launch {
            transferRepository.addTransfer(operationTransferRequest).onStart {
                addTransferData.value = State.Loading
            }.collect {
                addTransferData.value = it
            }
        }
    }

    fun editTransfer(operationTransferRequest: OperationTransferRequest) {
        viewModelScope.launch {
            transferRepository.editTransfer(operationTransferRequest).onStart {
                editTransferData.value = State.Loading
            }.collect {
                editTransferData.value = it
            }
        }
    }

    /**
     * Shares transferDetailData with getTransferOperationData; the two differ only in which
     * repository call fills it.
     */
    fun getTransferDetail(transferId: Long) {
        viewModelScope.launch {
            transferRepository.getTransferDetail(transferId).onStart {
                transferDetailData.value = State.Loading
            }.collect {
                transferDetailData.value = it
            }
        }
    }

    fun getTransferOperationData(transferId: Long) {
        viewModelScope.launch {
            transferRepository.getTransferOperationData(transferId).onStart {
                transferDetailData.value = State.Loading
            }.collect {
                transferDetailData.value = it
            }
        }
    }

    /**
     * Updates transferViewDetailData for the screen and, on success, the per-id cache.
     */
    fun getTransferViewDetail(transferId: Long) {
        viewModelScope.launch {
            transferRepository.getTransferViewDetail(transferId).onStart {
                transferViewDetailData.value = State.Loading
            }.collect {
                transferViewDetailData.value = it
                // Only Success with non-null data reaches the cache, so Loading or failure states
                // leave an earlier cached entry for the same id in place.
                if (it is State.Success) {
                    it.data?.let { data ->
                        transferViewDetailCache[transferId] = data
                    }
                }
            }
        }
    }

    /**
     * Delegates directly, with the same state and cache effects as getTransferViewDetail.
     */
    fun loadTransferViewDetail(transferId: Long) {
        getTransferViewDetail(transferId)
    }

    /**
     * Returns null until a load for this id has succeeded with data; it does not trigger a load.
     */
    fun getCachedTransferViewDetail(transferId: Long): TransferDetailsDataResponse? {
        return transferViewDetailCache[transferId]
    }

    /**
     * transferDetailData and transferViewDetailData are not touched here; clearTransferDetail
     * resets the former.
     */
    fun clearTransferOperations() {
        addTransferData.value = State.Empty
        editTransferData.value = State.Empty
    }

    fun clearTransferDetail() {
        transferDetailData.value = State.Empty
    }
}

/**
 * Builds the transfer list request from the current filter values. A missing or unknown order
 * falls back to DATE_DESC; a filter without a value sends null.
 */
fun getTransferRequest(filterConfigs: Map<TransferFilter, FilterMutableItem>): TransferListRequest {
    // Reads every filter's three state fields into plain FilterItem values. When called inside
    // snapshotFlow, these reads are what subscribe the paging flow to filter edits. Keys become
    // the TransferFilter's toString form.
    val filters = filterConfigs.mapValues {
        FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value)
    }.mapKeys { it.key.toString() }
    // For example, a value of "DATE_DESC" maps to that constant, while "foo" makes valueOf throw;
    // runCatching turns that into null and the fallback applies.
    val orderColumn = filters.getFilterValue<String>(TransferFilter.OrderColumn)
        ?.let { runCatching { TransferOrderColumn.valueOf(it) }.getOrNull() }
        ?: TransferOrderColumn.DATE_DESC
    // Number, DocumentNumber, Date and AmountPrice also send their second value for two-value
    // filter types; the text filters send a single value and a filter type.
    return TransferListRequest(
        orderColumn = orderColumn,
        number = filters.getFilterValue<Long>(TransferFilter.Number),
        secondNumber = filters.getFilterSecondValue<Long>(TransferFilter.Number),
        numberFilterType = filters.getFilterType(TransferFilter.Number),
        documentNumber = filters.getFilterValue<Long>(TransferFilter.DocumentNumber),
        secondDocumentNumber = filters.getFilterSecondValue<Long>(TransferFilter.DocumentNumber),
        documentNumberFilterType = filters.getFilterType(TransferFilter.DocumentNumber),
        date = filters.getFilterValue<LocalDate>(TransferFilter.Date),
        secondDate = filters.getFilterSecondValue<LocalDate>(TransferFilter.Date),
        dateFilterType = filters.getFilterType(TransferFilter.Date),
        description = filters.getFilterValue<String>(TransferFilter.Description),
        descriptionFilterType = filters.getFilterType(TransferFilter.Description),
        from = filters.getFilterValue<String>(TransferFilter.From),
        fromFilterType = filters.getFilterType(TransferFilter.From),
        referenceFrom = filters.getFilterValue<String>(TransferFilter.ReferenceFrom),
        referenceFromFilterType = filters.getFilterType(TransferFilter.ReferenceFrom),
        to = filters.getFilterValue<String>(TransferFilter.To),
        toFilterType = filters.getFilterType(TransferFilter.To),
        referenceTo = filters.getFilterValue<String>(TransferFilter.ReferenceTo),
        referenceToFilterType = filters.getFilterType(TransferFilter.ReferenceTo),
        amountPrice = filters.getFilterValue<Decimal>(TransferFilter.AmountPrice),
        secondAmountPrice = filters.getFilterSecondValue<Decimal>(TransferFilter.AmountPrice),
        amountPriceFilterType = filters.getFilterType(TransferFilter.AmountPrice),
        project = filters.getFilterValue<String>(TransferFilter.Project),
        projectFilterType = filters.getFilterType(TransferFilter.Project),
    )
}
