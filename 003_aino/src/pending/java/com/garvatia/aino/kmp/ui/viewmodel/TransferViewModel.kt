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
import com.garvatia.aino.data.model.TransferMultiIdRequest
import com.garvatia.aino.data.model.TransferOrderColumn
import com.garvatia.aino.kmp.data.repository.TransferRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.TransferFilter
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class TransferViewModel(
    val transferRepository: TransferRepository
) : ViewModel() {

    val addTransferData = mutableStateOf<State<IdResponse>>(State.Empty)
    val editTransferData = mutableStateOf<State<IdResponse>>(State.Empty)
    val transferDetailData = mutableStateOf<State<OperationTransferRequest>>(State.Empty)
    val transferViewDetailData = mutableStateOf<State<TransferDetailsDataResponse>>(State.Empty)
    private val transferViewDetailCache = mutableStateMapOf<Long, TransferDetailsDataResponse>()

    /**
     * A snapshot map, so adding or replacing an entry also re-triggers the paging flow. It is
     * typed as a read-only Map, but each item's state values can still be set. Text fields default
     * to CONTAINS, and numbers and dates to EQUALS.
     */
    val filterConfigs: Map<TransferFilter, FilterMutableItem> = mutableStateMapOf<TransferFilter, FilterMutableItem>().apply {
        // The list starts sorted by newest date first.
        put(
            TransferFilter.OrderColumn, FilterMutableItem(
                value = mutableStateOf(TransferOrderColumn.DATE_DESC.toString())
            )
        )
        put(TransferFilter.Number, FilterMutableItem(
            condition = mutableStateOf(FilterType.EQUALS)
        ))
        put(TransferFilter.DocumentNumber, FilterMutableItem(
            condition = mutableStateOf(FilterType.EQUALS)
        ))
        put(TransferFilter.Date, FilterMutableItem(
            condition = mutableStateOf(FilterType.EQUALS)
        ))
        put(TransferFilter.Description, FilterMutableItem(
            condition = mutableStateOf(FilterType.CONTAINS)
        ))
        put(TransferFilter.From, FilterMutableItem(
            condition = mutableStateOf(FilterType.CONTAINS)
        ))
        put(TransferFilter.ReferenceFrom, FilterMutableItem(
            condition = mutableStateOf(FilterType.CONTAINS)
        ))
        put(TransferFilter.To, FilterMutableItem(
            condition = mutableStateOf(FilterType.CONTAINS)
        ))
        put(TransferFilter.ReferenceTo, FilterMutableItem(
            condition = mutableStateOf(FilterType.CONTAINS)
        ))
        put(TransferFilter.AmountPrice, FilterMutableItem(
            condition = mutableStateOf(FilterType.EQUALS)
        ))
        put(TransferFilter.Project, FilterMutableItem(
            condition = mutableStateOf(FilterType.CONTAINS)
        ))
    }

    /**
     * snapshotFlow re-runs getTransferRequest whenever any snapshot state it reads changes, and
     * emits only when the built request differs from the last one. flatMapLatest then cancels the
     * previous paging query. cachedIn keeps loaded pages in viewModelScope, so new collectors
     * reuse them instead of refetching.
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

    fun transferPrint(pageType: PageType, printColumnList: List<PrintColumn>, selectedIds: List<Long>) {
        viewModelScope.launch {
            // Reads the filters as they are at call time, so the print matches the list currently
            // shown, together with the chosen ids.
            val filterRequest = getTransferRequest(filterConfigs)
            val transferListPrintRequest = TransferListPrintRequest(
                request = filterRequest,
                pageType = pageType,
                columns = printColumnList,
                ids = selectedIds,
            )
            // onStart sets Loading before the first result arrives. Each call starts its own
            // coroutine, so overlapping calls all write printData, and the last emission wins.
            transferRepository.transferListPrint(transferListPrintRequest).onStart {
                printData.value = State.Loading
            }.collect {
                printData.value = it
            }
        }
    }

    fun transferExportExcel(selectedIds: List<Long>){
        viewModelScope.launch {
            val filterRequest = getTransferRequest(filterConfigs)
            val transferListPrintRequest = TransferListPrintRequest(
                request = filterRequest,
                pageType = null,
                columns = mutableListOf(),
                ids = selectedIds,
            )
            transferRepository.transferListExportExcel(transferListPrintRequest).onStart {
                exportExcelData.value = State.Loading
            }.collect {
                exportExcelData.value = it
            }
        }
    }

    fun deleteTransfer(transferMultiIdRequest: TransferMultiIdRequest) {
        viewModelScope.launch {
            transferRepository.deleteTransfer(transferMultiIdRequest).onStart {
                deleteTransferData.value = State.Loading
            }.collect {
                deleteTransferData.value = it
            }
        }
    }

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

    fun getTransferDetail(transferId: Long) {
        viewModelScope.launch {
            transferRepository.getTransferDetail(transferId).onStart {
                transferDetailData.value = State.Loading
            }.collect {
                transferDetailData.value = it
            }
        }
    }

    /**
     * Writes the same state as getTransferDetail. Whichever call emits last decides what observers
     * see.
     */
    fun getTransferOperationData(transferId: Long) {
        viewModelScope.launch {
            transferRepository.getTransferOperationData(transferId).onStart {
                transferDetailData.value = State.Loading
            }.collect {
                transferDetailData.value = it
            }
        }
    }

    fun getTransferViewDetail(transferId: Long) {
        viewModelScope.launch {
            transferRepository.getTransferViewDetail(transferId).onStart {
                transferViewDetailData.value = State.Loading
            }.collect {
                transferViewDetailData.value = it
                // Only a Success with non-null data is cached. Loading or failure results leave
                // any earlier entry for this id in place. Entries are never removed while the
                // ViewModel lives.
                if (it is State.Success) {
                    it.data?.let { data ->
                        transferViewDetailCache[transferId] = data
                    }
                }
            }
        }
    }

    /**
     * This always fetches again and does not check the cache first.
     */
    fun loadTransferViewDetail(transferId: Long) {
        getTransferViewDetail(transferId)
    }

    /**
     * Returns null until a view detail for this id has loaded successfully once.
     */
    fun getCachedTransferViewDetail(transferId: Long): TransferDetailsDataResponse? {
        return transferViewDetailCache[transferId]
    }

    /**
     * After this, observers see Empty until the next add or edit call.
     */
    fun clearTransferOperations() {
        addTransferData.value = State.Empty
        editTransferData.value = State.Empty
    }

    fun clearTransferDetail() {
        transferDetailData.value = State.Empty
    }
}
