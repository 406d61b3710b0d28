/*
 * Keeps editable filter maps in Compose snapshot state and turns them, through the two extension
 * functions at the end, into request objects for the repository. Both paged lists are built from
 * snapshotFlow, so changing any filter state they read restarts the query. One-shot operations
 * each launch in viewModelScope, set their own state holder to Loading when the flow starts, then
 * store every value it emits; the clear methods reset holders to Empty. The transaction list, its
 * print and its Excel export all build the same request from sourceTransactionFilterConfigs,
 * transactionSourceId and sourceDetailFilters, so they stay consistent with what is shown.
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
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.SourceIdRequest
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.SourceTransactionItemResponse
import com.garvatia.aino.data.model.SourceTransactionListPrintRequest
import com.garvatia.aino.data.model.SourceTransactionOrderColumn
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.SourceRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.columns.SourceFilter
import com.garvatia.aino.kmp.ui.model.columns.SourceTransactionFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.SourceListRequest
import com.garvatia.aino.data.model.SourceTransactionListRequest
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal

class SourceViewModel(
    val sourceRepository: SourceRepository
) : ViewModel() {

    /**
     * Snapshot state map read inside snapshotFlow at sourceDataPaging, so editing an entry or any
     * MutableState inside an item produces a new request. getSourceRequest reads only the Name and
     * SourceType keys.
     */
    val filterConfigs: MutableMap<SourceFilter, FilterMutableItem> = mutableStateMapOf<SourceFilter, FilterMutableItem>().apply {
        put(SourceFilter.Name, FilterMutableItem(mutableStateOf(FilterType.CONTAINS)))
        put(SourceFilter.SourceType, FilterMutableItem(mutableStateOf(FilterType.EQUALS)))
    }

    /**
     * OrderColumn holds an enum constant name as a string. getSourceTransactionRequest parses it
     * back with valueOf, so any other string there makes valueOf throw IllegalArgumentException
     * when the request is built.
     */
    val sourceTransactionFilterConfigs: MutableMap<SourceTransactionFilter, FilterMutableItem> = mutableStateMapOf<SourceTransactionFilter, FilterMutableItem>().apply {
        put(SourceTransactionFilter.OrderColumn, FilterMutableItem(value = mutableStateOf(SourceTransactionOrderColumn.DATE_DESC.toString())))
        put(SourceTransactionFilter.DocumentNumber, FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)))
        put(SourceTransactionFilter.Description, FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)))
        put(SourceTransactionFilter.Debtor, FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)))
        put(SourceTransactionFilter.Creditor, FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)))
        put(SourceTransactionFilter.Balance, FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)))
        put(SourceTransactionFilter.Diagnosis, FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)))
        put(SourceTransactionFilter.Reference, FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)))
    }

    /**
     * snapshotFlow re-runs the block when any state it read changes and emits only if the new
     * request differs from the last one. transformLatest cancels the previous repository paging
     * flow before starting the new one, and cachedIn keeps the loaded pages in viewModelScope so a
     * new collector reuses them.
     */
    val sourceDataPaging: Flow<PagingData<SourceItemResponse>> = snapshotFlow { filterConfigs.getSourceRequest() }
        .transformLatest { emitAll(sourceRepository.getSourceData(it)) }
        .cachedIn(viewModelScope)

    /**
     * A null id is passed unchanged into the transaction request.
     */
    val transactionSourceId: MutableState<Long?> = mutableStateOf<Long?>(null)
    /**
     * Its projectId, startDate and endDate feed the transaction list, print and export requests,
     * and getSourceItem when useDetailFilters is true.
     */
    val sourceDetailFilters: MutableState<SourceDetailFilterState> = mutableStateOf(SourceDetailFilterState())

    /**
     * Reads all three inputs inside snapshotFlow, so a new source id, new detail filters or a
     * filter edit each restart the transaction list.
     */
    val sourceTransactionDataPaging: Flow<PagingData<SourceTransactionItemResponse>> = snapshotFlow { sourceTransactionFilterConfigs.getSourceTransactionRequest(transactionSourceId.value, sourceDetailFilters.value) }
        .transformLatest { emitAll(sourceRepository.getSourceTransactionList(it)) }
        .cachedIn(viewModelScope)

    /**
     * Private mutable flow exposed read-only through defaultSource. Only loadDefaultSource and
     * clearDefaultSource write it.
     */
    private val _defaultSource = MutableStateFlow<State<SourceItemResponse>>(State.Empty)
    val defaultSource: StateFlow<State<SourceItemResponse>> = _defaultSource

    private val _sourceItemData = MutableStateFlow<State<SourceItemResponse>>(State.Empty)
    val sourceItemData: StateFlow<State<SourceItemResponse>> = _sourceItemData

    /**
     * Plain Compose state holders, each written only by its matching operation, or by a clear
     * method for add, edit and detail.
     */
    val addSourceData = mutableStateOf<State<IdResponse>>(State.Empty)
    val editSourceData = mutableStateOf<State<IdResponse>>(State.Empty)
    val sourceDetailData = mutableStateOf<State<SourceOperationRequest>>(State.Empty)
    val deleteSourceData = mutableStateOf<State<String>>(State.Empty)
    val sourceViewPrintData = mutableStateOf<State<FileResult>>(State.Empty)
    val sourceViewExportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * After this, readers see Empty instead of the last add or edit result.
     */
    fun clearSourceOperations() {
        addSourceData.value = State.Empty
        editSourceData.value = State.Empty
    }

    fun clearSourceDetail() {
        sourceDetailData.value = State.Empty
    }

    fun clearSourceItem() {
        _sourceItemData.value = State.Empty
    }

    fun setSourceTransactionSourceId(sourceId: Long?) {
        transactionSourceId.value = sourceId
    }

    fun updateSourceDetailFilters(filters: SourceDetailFilterState) {
        sourceDetailFilters.value = filters
    }

    /**
     * clear then putAll replaces the whole map, so keys missing from filters are dropped. If
     * OrderColumn is absent, ordering falls back to DATE_DESC. The caller's FilterMutableItem
     * objects are stored as they are, so later edits to them also reach the list.
     */
    fun updateSourceTransactionFilters(filters: Map<SourceTransactionFilter, FilterMutableItem>) {
        sourceTransactionFilterConfigs.clear()
        sourceTransactionFilterConfigs.putAll(filters)
    }

    fun addSource(request: SourceOperationRequest) {
        viewModelScope.launch {
            sourceRepository.addSource(request)
                .onStart { addSourceData.value = State.Loading }
                .collect { addSourceData.value = it }
        }
    }

    fun editSource(request: SourceOperationRequest) {
        viewModelScope.launch {
            sourceRepository.editSource(request)
                .onStart { editSourceData.value = State.Loading }
                .collect { editSourceData.value = it }
        }
    }

    /**
     * getSourceOperationData writes the same holder. If both run, the value that lands last wins.
     */
    fun getSourceDetail(sourceId: Long) {
        viewModelScope.launch {
            sourceRepository.getSourceDetail(sourceId)
                .onStart { sourceDetailData.value = State.Loading }
                .collect { sourceDetailData.value = it }
        }
    }

    fun getSourceOperationData(sourceId: Long) {
        viewModelScope.launch {
            sourceRepository.getSourceOperationData(sourceId)
                .onStart { sourceDetailData.value = State.Loading }
                .collect { sourceDetailData.value = it }
        }
    }

    /**
     * Starts two independent coroutines. Because getSourceItem reads sourceDetailFilters at call
     * time, updateSourceDetailFilters must be called first for the new range to apply.
     */
    fun loadSourceViewDetail(sourceId: Long) {
        getSourceDetail(sourceId)
        getSourceItem(sourceId, useDetailFilters = true)
    }

    fun getSourceItem(sourceId: Long, useDetailFilters: Boolean = false) {
        // The request is built before launch, so filter changes made after this call do not affect
        // this load.
        val request = if (useDetailFilters) {
            SourceIdRequest(
                id = sourceId,
                projectId = sourceDetailFilters.value.projectId,
                startDate = sourceDetailFilters.value.startDate,
                endDate = sourceDetailFilters.value.endDate
            )
        } else {
            // Without detail filters, only the id is set and projectId and the dates take the
            // request's defaults.
            SourceIdRequest(id = sourceId)
        }
        
        viewModelScope.launch {
            sourceRepository.getSourceItem(request)
                .onStart { _sourceItemData.value = State.Loading }
                .collect { _sourceItemData.value = it }
        }
    }

    fun deleteSource(sourceIdRequest: SourceIdRequest) {
        viewModelScope.launch {
            sourceRepository.deleteSource(sourceIdRequest)
                .onStart { deleteSourceData.value = State.Loading }
                .collect { deleteSourceData.value = it }
        }
    }

    fun loadDefaultSource(type: SourceType) {
        viewModelScope.launch {
            sourceRepository.getDefaultSource(type)
                .onStart { _defaultSource.value = State.Loading }
                .collect { _defaultSource.value = it }
        }
    }

    /**
     * Only tab 1 does anything. For any other tab the coroutine ends at once and
     * sourceViewPrintData keeps its previous value.
     */
    fun sourceViewPrint(tab: Int, pageType: PageType, printColumnList: List<PrintColumn>) {
        viewModelScope.launch {
            if (tab == 1) {
                // Filters are taken from the current state at print time, the same way the paged
                // transaction list builds its request.
                val sourceTransactionListPrintRequest = SourceTransactionListPrintRequest(
                    filters = sourceTransactionFilterConfigs.getSourceTransactionRequest(transactionSourceId.value, sourceDetailFilters.value),
                    pageType = pageType,
                    printColumnList = printColumnList
                )
                sourceRepository.sourceTransactionListPrint(sourceTransactionListPrintRequest)
                    .onStart { sourceViewPrintData.value = State.Loading }
                    .collect { sourceViewPrintData.value = it }
            }
        }
    }

    /**
     * As with printing, only tab 1 exports, and the request is the same one the transaction list
     * uses.
     */
    fun sourceViewExportExcel(tab: Int) {
        viewModelScope.launch {
            if (tab == 1) {
                val sourceTransactionListExportExcelRequest = sourceTransactionFilterConfigs.getSourceTransactionRequest(transactionSourceId.value, sourceDetailFilters.value)
                sourceRepository.sourceTransactionListExportExcel(sourceTransactionListExportExcelRequest)
                    .onStart { sourceViewExportExcelData.value = State.Loading }
                    .collect { sourceViewExportExcelData.value = it }
            }
        }
    }

    fun clearDefaultSource() {
        _defaultSource.value = State.Empty
    }
}

/**
 * Copies each item's current filterType, value and secondValue into a FilterItem. When called from
 * snapshotFlow, these reads are what make later edits emit a new request.
 */
fun Map<SourceFilter, FilterMutableItem>.getSourceRequest(): SourceListRequest {
    // The helper lookups below run on this copy, whose keys are the filter keys' toString values.
    val filters = mapValues { item ->
        FilterItem(
            filterType = item.value.filterType.value,
            value = item.value.value.value,
            secondValue = item.value.secondValue.value
        )
    }.mapKeys { it.key.toString() }.toMutableMap()

    // The first two constructor arguments are passed as null. Only the name and sourceType filters
    // come from the map.
    return SourceListRequest(
        null,
        null,
        name = filters.getFilterValue<String>(SourceFilter.Name),
        sourceType = filters.getFilterValue<SourceType>(SourceFilter.SourceType),
    )
}

/**
 * Builds the transaction query from three sources: the filter map, the selected source id and the
 * detail date/project range. Shared by the paged list, print and export.
 */
internal fun Map<SourceTransactionFilter, FilterMutableItem>.getSourceTransactionRequest(
    sourceId: Long?,
    detailFilters: SourceDetailFilterState,
): SourceTransactionListRequest {
    // This map keeps the enum keys so OrderColumn can be looked up directly. filters below is the
    // string-keyed copy used by the getFilter helpers.
    val parameters = mapValues { item ->
        FilterItem(
            filterType = item.value.filterType.value,
            value = item.value.value.value,
            secondValue = item.value.secondValue.value
        )
    }
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()

    // A missing key or a null value gives DATE_DESC. For example, a map without OrderColumn after
    // updateSourceTransactionFilters still sorts by DATE_DESC.
    val column = parameters[SourceTransactionFilter.OrderColumn]?.value?.let {
        SourceTransactionOrderColumn.valueOf(it)
    } ?: SourceTransactionOrderColumn.DATE_DESC

    // The date filter is always BETWEEN, using startDate and endDate from detailFilters. Every
    // other column sends its value, second value and filter type as read from the map, so range
    // types such as BETWEEN can use both values. The debtor, creditor and balance values are read
    // as Decimal and passed through toDecimal.
    return SourceTransactionListRequest(
        sourceId = sourceId,
        orderColumn = column,
        projectId = detailFilters.projectId,
        date = detailFilters.startDate,
        secondDate = detailFilters.endDate,
        dateFilterType = FilterType.BETWEEN,
        documentNumber = filters.getFilterValue<Long>(SourceTransactionFilter.DocumentNumber),
        secondDocumentNumber = filters.getFilterSecondValue<Long>(SourceTransactionFilter.DocumentNumber),
        documentNumberFilterType = filters.getFilterType(SourceTransactionFilter.DocumentNumber),
        description = filters.getFilterValue<String>(SourceTransactionFilter.Description),
        descriptionFilterType = filters.getFilterType(SourceTransactionFilter.Description),
        debtor = filters.getFilterValue<Decimal>(SourceTransactionFilter.Debtor)?.toDecimal(),
        secondDebtor = filters.getFilterSecondValue<Decimal>(SourceTransactionFilter.Debtor)?.toDecimal(),
        debtorFilterType = filters.getFilterType(SourceTransactionFilter.Debtor),
        creditor = filters.getFilterValue<Decimal>(SourceTransactionFilter.Creditor)?.toDecimal(),
        secondCreditor = filters.getFilterSecondValue<Decimal>(SourceTransactionFilter.Creditor)?.toDecimal(),
        creditorFilterType = filters.getFilterType(SourceTransactionFilter.Creditor),
        balance = filters.getFilterValue<Decimal>(SourceTransactionFilter.Balance)?.toDecimal(),
        secondBalance = filters.getFilterSecondValue<Decimal>(SourceTransactionFilter.Balance)?.toDecimal(),
        balanceFilterType = filters.getFilterType(SourceTransactionFilter.Balance),
        diagnosis = filters.getFilterValue<String>(SourceTransactionFilter.Diagnosis),
        diagnosisFilterType = filters.getFilterType(SourceTransactionFilter.Diagnosis),
        reference = filters.getFilterValue<Long>(SourceTransactionFilter.Reference),
        secondReference = filters.getFilterSecondValue<Long>(SourceTransactionFilter.Reference),
        referenceFilterType = filters.getFilterType(SourceTransactionFilter.Reference)
    )
}
