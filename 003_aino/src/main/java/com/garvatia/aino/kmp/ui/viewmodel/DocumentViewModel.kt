/*
 * Holds the state behind the document list, detail and edit screens, with one set of
 * Compose-observable filter states for each document status and one for the null "all documents"
 * case. List and transaction paging flows are built lazily, one per status or document id, and
 * kept in maps. The list flow asks the repository again whenever that status's filter states
 * change. Every one-shot operation launches in viewModelScope, sets its own MutableState to
 * Loading on start and then publishes each State the repository emits. Print and export read their
 * filters from documentType, so setDocumentType must match the shown list before they are called.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentListPrintRequest
import com.garvatia.aino.data.model.DocumentListRequest
import com.garvatia.aino.data.model.DocumentLockRequest
import com.garvatia.aino.data.model.DocumentMultiIdRequest
import com.garvatia.aino.data.model.DocumentOrderColumn
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.DocumentTransactionListRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.TransactionItemResponse
import com.garvatia.aino.kmp.data.repository.DocumentRepository
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.DocumentFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import androidx.compose.runtime.mutableStateMapOf
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

class DocumentViewModel(
    val documentRepository: DocumentRepository
) : ViewModel() {
    /**
     * Selects which filter set currentDocumentRequest uses when called without an argument, as
     * documentPrint and documentExportExcel do. It starts as null, which picks the unfiltered "all
     * documents" set.
     */
    val documentType = mutableStateOf<DocumentStatus?>(null)

    val addDocumentData = mutableStateOf<State<IdResponse>>(State.Empty)
    val editDocumentData = mutableStateOf<State<IdResponse>>(State.Empty)

    val documentDetailData =
        mutableStateOf<State<OperationDocumentRequest>>(State.Empty)

    val documentViewDetailData =
        mutableStateOf<State<DocumentItemResponse>>(State.Empty)

    /**
     * These five keys are the only valid types. getValue in getFilterConfigs and
     * currentDocumentRequest throws NoSuchElementException for any other DocumentStatus. Each
     * entry is a separate state map, so filters set on one tab do not leak into another.
     */
    private val documentFilterConfigsByType = mutableMapOf(
        null to createDocumentFilterConfigs(null),
        DocumentStatus.CONFIRMED to createDocumentFilterConfigs(DocumentStatus.CONFIRMED),
        DocumentStatus.DRAFT to createDocumentFilterConfigs(DocumentStatus.DRAFT),
        DocumentStatus.AUTOMATIC to createDocumentFilterConfigs(DocumentStatus.AUTOMATIC),
        DocumentStatus.MANUAL to createDocumentFilterConfigs(DocumentStatus.MANUAL),
    )

    /**
     * One flow per status, so returning to a tab reuses its cached pages instead of starting a new
     * paging source.
     */
    private val documentPagingCache =
        mutableMapOf<DocumentStatus?, Flow<PagingData<DocumentItemResponse>>>()
    /**
     * The class body only reads this map, through getCachedDocumentViewDetail. Being internal, it
     * can be filled from elsewhere in the module.
     */
    internal val documentViewDetailCache =
        mutableMapOf<Long, DocumentItemResponse>()
    /**
     * Keyed by document id and never cleared here, so each document's transaction flow lives as
     * long as the view model.
     */
    private val documentTransactionPagingCache =
        mutableMapOf<Long, Flow<PagingData<TransactionItemResponse>>>()

    val printData =
        mutableStateOf<State<FileResult>>(
            State.Empty
        )

    val accountingDocumentPrintData =
        mutableStateOf<State<FileResult>>(
            State.Empty
        )

    val exportExcelData =
        mutableStateOf<State<FileResult>>(
            State.Empty
        )

    val deleteDocumentData = mutableStateOf<State<String>>(State.Empty)

    val changeDocumentLockData = mutableStateOf<State<String>>(State.Empty)

    /**
     * getOrPut builds the flow only on the first call for a type; later calls return the same
     * cached instance.
     */
    fun getDocumentDataPaging(type: DocumentStatus?): Flow<PagingData<DocumentItemResponse>> {
        return documentPagingCache.getOrPut(type) {
            // Reloads the paging data whenever the filters of this document type change
            snapshotFlow {
                // The explicit type is passed here because using documentType would make every
                // cached flow follow the selected tab rather than its own status. snapshotFlow
                // tracks the state reads made in this call and skips a result equal to the
                // previous one. flatMapLatest cancels the old repository flow when a new request
                // arrives.
                currentDocumentRequest(type)
            }
                .flatMapLatest { documentRequest ->
                    documentRepository.getDocumentData(documentRequest)
                }
                .cachedIn(viewModelScope)
        }
    }

    /**
     * Unlike the list flow, this one has no filter input, so it is built once per id and never
     * reloads on its own.
     */
    fun getDocumentTransactionDataPaging(documentId: Long): Flow<PagingData<TransactionItemResponse>> {
        return documentTransactionPagingCache.getOrPut(documentId) {
            documentRepository
                .getDocumentTransactionData(
                    DocumentTransactionListRequest(documentId)
                )
                .cachedIn(viewModelScope)
        }
    }

    fun setDocumentType(type: DocumentStatus?) {
        documentType.value = type
    }

    /**
     * The stored value is a String name. A missing entry, a null, a non-String value or an unknown
     * name such as "FOO" (runCatching swallows the valueOf failure) all fall back to DATE_DESC.
     */
    fun getOrderColumn(type: DocumentStatus?): DocumentOrderColumn {
        return getFilterConfigs(type)[DocumentFilter.OrderColumn]
            ?.value
            ?.value
            ?.let { value ->
                runCatching { DocumentOrderColumn.valueOf(value as String) }.getOrNull()
            }
            ?: DocumentOrderColumn.DATE_DESC
    }

    fun setOrderColumn(type: DocumentStatus?, order: DocumentOrderColumn) {
        // Writing the existing state holder, rather than replacing the entry, triggers the
        // snapshotFlow in getDocumentDataPaging, which reloads the list for this type.
        getFilterConfigs(type)[DocumentFilter.OrderColumn]?.value?.value = order.name
    }

    /**
     * Copies values into the held state objects instead of storing the caller's items, so
     * observers of the original states see the change. Keys that have no entry for this type are
     * skipped.
     */
    fun updateFilters(type: DocumentStatus?, filterValues: Map<Filter, FilterMutableItem>) {
        val target = getFilterConfigs(type)
        filterValues.forEach { (key, filterValue) ->
            target[key]?.value?.value = filterValue.value.value
            target[key]?.secondValue?.value = filterValue.secondValue.value
            target[key]?.filterType?.value = filterValue.filterType.value
        }
    }

    /**
     * The stored maps are keyed by DocumentFilter but are exposed here under the Filter key type
     * that updateFilters and the UI use.
     */
    @Suppress("UNCHECKED_CAST")
    fun getFilterConfigs(type: DocumentStatus?): Map<Filter, FilterMutableItem> =
        documentFilterConfigsByType.getValue(type) as MutableMap<Filter, FilterMutableItem>

    fun documentPrint(
        pageType: PageType,
        printColumnList: List<PrintColumn>,
        selectedIds: List<Long>
    ) {
        // The filters come from the currently selected documentType, not from a type parameter,
        // and are combined with the caller's selected ids and columns.
        viewModelScope.launch {
            documentRepository.documentListPrint(
                DocumentListPrintRequest(
                    filters = currentDocumentRequest(),
                    pageType = pageType,
                    printColumnList = printColumnList,
                    selectedIds = selectedIds
                )
            )
                .onStart { printData.onStart() }
                .collect {
                    printData.onCollect(it)
                }
        }
    }

    /**
     * The caller builds the request, so no filter state is read here.
     */
    fun printAccountingDocuments(request: PrintAccountingDocumentRequest) {
        viewModelScope.launch {
            documentRepository.printAccountingDocuments(request)
                .onStart { accountingDocumentPrintData.onStart() }
                .collect {
                    accountingDocumentPrintData.onCollect(response = it)
                }
        }
    }

    fun documentExportExcel(selectedIds: List<Long>) {
        viewModelScope.launch {
            // It reuses the print request shape with no page type and no columns, so only the
            // filters and selectedIds carry information.
            documentRepository.documentListExportExcel(
                DocumentListPrintRequest(
                    filters = currentDocumentRequest(),
                    pageType = null,
                    printColumnList = mutableListOf(),
                    selectedIds = selectedIds
                )
            )
                .onStart { exportExcelData.onStart() }
                .collect {
                    exportExcelData.onCollect(it)
                }
        }
    }

    fun deleteDocument(documentMultiIdRequest: DocumentMultiIdRequest) {
        viewModelScope.launch {
            documentRepository.deleteDocument(documentMultiIdRequest = documentMultiIdRequest)
                .onStart { deleteDocumentData.onStart() }
                .collect {
                    deleteDocumentData.onCollect(response = it)
                }
        }
    }

    fun changeDocumentLock(documentMultiIdBooleanRequest: DocumentLockRequest) {
        viewModelScope.launch {
            // Collected by a dedicated collector that receives both the request and this view
            // model, rather than by the plain onCollect used elsewhere.
            documentRepository.changeDocumentLock(documentMultiIdBooleanRequest = documentMultiIdBooleanRequest)
                .onStart { changeDocumentLockData.onStart() }
                .collect(ChangeDocumentLockStateCollector(documentMultiIdBooleanRequest, this@DocumentViewModel))
        }
    }

    fun addDocument(operationDocumentRequest: OperationDocumentRequest) {
        viewModelScope.launch {
            documentRepository.addDocument(operationDocumentRequest = operationDocumentRequest)
                .onStart { addDocumentData.onStart() }
                .collect {
                    addDocumentData.onCollect(response = it)
                }
        }
    }

    fun editDocument(operationDocumentRequest: OperationDocumentRequest) {
        viewModelScope.launch {
            documentRepository.editDocument(operationDocumentRequest = operationDocumentRequest)
                .onStart { editDocumentData.onStart() }
                .collect {
                    editDocumentData.onCollect(response = it)
                }
        }
    }

    /**
     * This shares documentDetailData with getDocumentOperationData. If both run at once, whichever
     * emits last decides what the screen shows.
     */
    fun getDocumentDetail(documentId: Long) {
        viewModelScope.launch {
            documentRepository.getDocumentDetail(documentId)
                .onStart { documentDetailData.onStart() }
                .collect {
                    documentDetailData.onCollect(it)
                }
        }
    }

    fun getDocumentOperationData(documentId: Long) {
        viewModelScope.launch {
            documentRepository.getDocumentOperationData(documentId)
                .onStart { documentDetailData.onStart() }
                .collect {
                    documentDetailData.onCollect(it)
                }
        }
    }

    fun loadDocumentViewDetail(documentId: Long) {
        viewModelScope.launch {
            // Results go through a collector that receives this view model and the id, instead of
            // being written straight to documentViewDetailData.
            documentRepository.getDocumentViewDetail(documentId)
                .onStart { documentViewDetailData.onStart() }
                .collect(DocumentViewDetailCollector(this@DocumentViewModel, documentId))
        }
    }

    /**
     * Returns null when the id was never stored. It does not start a load.
     */
    fun getCachedDocumentViewDetail(documentId: Long): DocumentItemResponse? {
        return documentViewDetailCache[documentId]
    }

    /**
     * Resetting to Empty stops an observer from reacting again to the previous add or edit result.
     */
    fun clearDocumentOperations() {
        addDocumentData.value = State.Empty
        editDocumentData.value = State.Empty
    }

    fun clearDocumentDetail() {
        documentDetailData.value = State.Empty
    }

    fun clearDocumentViewDetail() {
        documentViewDetailData.value = State.Empty
    }

    /**
     * The default argument is evaluated at each call, so it picks up the current documentType.
     */
    private fun currentDocumentRequest(type: DocumentStatus? = documentType.value): DocumentListRequest {
        return documentFilterConfigsByType.getValue(type).getDocumentRequest()
    }
}

/**
 * Turns a filter state map into a DocumentListRequest by snapshotting each item's type, value and
 * second value. For example, Number "12" with EQUALS becomes number = 12L with that filter type,
 * while "abc" becomes null.
 */
fun Map<DocumentFilter, FilterMutableItem>.getDocumentRequest(): DocumentListRequest {
    val parameters = this.mapValues { (_, value) ->
        FilterItem(
            value.filterType.value,
            value.value.value,
            value.secondValue.value
        )
    }
    // Filter values are looked up by the filter's string key
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()

    // Order and status are read with the enum key from parameters. The other filters are read by
    // string key from filters. DocumentStatus.valueOf throws for any name outside that enum.
    return DocumentListRequest(
        null,
        null,
        orderColumn =
            parameters[DocumentFilter.OrderColumn]?.value?.let { DocumentOrderColumn.valueOf(it) }
                ?: DocumentOrderColumn.DATE_DESC,
        status = parameters[DocumentFilter.Status]?.value?.let { DocumentStatus.valueOf(it) },
        lock = filters[DocumentFilter.Lock.toString()]?.value?.toBoolean(),
        number = filters[DocumentFilter.Number.toString()]?.value?.toLongOrNull(),
        secondNumber = filters[DocumentFilter.Number.toString()]?.secondValue?.toLongOrNull(),
        numberFilterType = filters.getFilterType(DocumentFilter.Number),
        reference = filters[DocumentFilter.Reference.toString()]?.value?.toLongOrNull(),
        secondReference = filters[DocumentFilter.Reference.toString()]?.secondValue?.toLongOrNull(),
        referenceFilterType = filters.getFilterType(DocumentFilter.Reference),
        date = filters[DocumentFilter.Date.toString()]?.value?.toDate(),
        secondDate = filters[DocumentFilter.Date.toString()]?.secondValue?.toDate(),
        dateFilterType = filters.getFilterType(DocumentFilter.Date),
        description = filters[DocumentFilter.Description.toString()]?.value,
        descriptionFilterType = filters.getFilterType(DocumentFilter.Description),
        amountPrice = filters[DocumentFilter.AmountPrice.toString()]?.value?.toDecimalOrNull()?.toDecimal(),
        secondAmountPrice = filters[DocumentFilter.AmountPrice.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal(),
        amountPriceFilterType = filters.getFilterType(DocumentFilter.AmountPrice),
        project = filters[DocumentFilter.Project.toString()]?.value,
        projectFilterType = filters.getFilterType(DocumentFilter.Project)
    )
}

/**
 * Every set starts ordered by DATE_DESC, with Status fixed to the given status under EQUALS. For
 * example, DRAFT gives Status "DRAFT", while null leaves Status empty. Text-like filters default
 * to CONTAINS and the rest to EQUALS. mutableStateMapOf makes adding or removing entries
 * observable as well.
 */
private fun createDocumentFilterConfigs(status: DocumentStatus?): Map<DocumentFilter, FilterMutableItem> =
    mutableStateMapOf(
        DocumentFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(DocumentOrderColumn.DATE_DESC.name)
        ),
        DocumentFilter.Status to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
            value = mutableStateOf(status?.name)
        ),
        DocumentFilter.Lock to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        DocumentFilter.Number to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        DocumentFilter.Reference to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        DocumentFilter.Date to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        DocumentFilter.Description to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        DocumentFilter.AmountPrice to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        DocumentFilter.Project to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
    )

/**
 * Marks a request as pending until its first result arrives.
 */
private fun <T> MutableState<State<T>>.onStart() {
    // The Loading state stays until the first collected State replaces it.
    value = State.Loading
}

/**
 * Publishes each state the repository emits; the latest emission wins.
 */
private fun <T> MutableState<State<T>>.onCollect(response: State<T>) {
    // Each emission overwrites the previous one, so the last State emitted before the flow
    // completes is what remains.
    value = response
}
