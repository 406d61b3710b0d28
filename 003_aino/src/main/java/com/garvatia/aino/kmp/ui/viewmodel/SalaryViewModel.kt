/*
 * Holds the screen state for salary documents. Each repository call is launched in viewModelScope,
 * and every State it emits is written into a dedicated Compose MutableState, which starts as
 * State.Empty and usually passes through State.Loading. The filter map drives the paged list:
 * getSalaryRequest reads every filter state inside snapshotFlow, so any edit rebuilds the request
 * and flatMapLatest switches to a new repository paging flow. Printing and Excel export of the
 * whole list take a one-off snapshot of the same filters. Loads of settings, default settings and
 * details each keep a Job, so a new request or a clear cancels the previous one before its results
 * land.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.data.model.SalaryDetailsDataResponse
import com.garvatia.aino.data.model.SalaryItemResponse
import com.garvatia.aino.data.model.SalaryListPrintRequest
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.data.model.SalaryOrderColumn
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.SalaryRepository
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.SalaryFilter
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.data.model.SalaryListRequest
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull
import kotlinx.coroutines.flow.FlowCollector

/**
 * The opt-in covers flatMapLatest, which kotlinx.coroutines marks as experimental.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SalaryViewModel(val salaryRepository: SalaryRepository) : ViewModel() {
    /**
     * Each operation has its own result, held as Compose state so that a composable reading .value
     * recomposes when a new State arrives.
     */
    val salarySettingsData: MutableState<State<SalarySettingsResponse>> = mutableStateOf(State.Empty)
    val saveSalarySettingsData: MutableState<State<SalarySettingsResponse>> = mutableStateOf(State.Empty)
    val defaultSalarySettingsData: MutableState<State<SalarySettingsResponse>> = mutableStateOf(State.Empty)
    val addSalaryData: MutableState<State<IdResponse>> = mutableStateOf(State.Empty)
    val editSalaryData: MutableState<State<IdResponse>> = mutableStateOf(State.Empty)
    /**
     * Shared by getSalaryDetail and getSalaryOperationData, so whichever of them ran last owns
     * this value.
     */
    val salaryDetailData: MutableState<State<OperationSalaryRequest>> = mutableStateOf(State.Empty)
    val salaryViewDetailData: MutableState<State<SalaryDetailsDataResponse>> = mutableStateOf(State.Empty)
    /**
     * Keyed by salary id. As a SnapshotStateMap, it makes composables that read it recompose when
     * an entry is added or replaced.
     */
    internal val salaryViewDetailCache: SnapshotStateMap<Long, SalaryDetailsDataResponse>
    val filterConfigs: Map<SalaryFilter, FilterMutableItem>
    /**
     * Paged list that follows filterConfigs. cachedIn keeps the loaded pages in viewModelScope, so
     * a new collector receives them without starting over.
     */
    val salaryDataPaging: Flow<PagingData<SalaryItemResponse>>
    /**
     * Shared by printSalaries, salaryPrint and the non-Excel path of exportSalaryDetail, so the
     * last of them to emit decides what is shown.
     */
    val printData: MutableState<State<FileResult>>
    val exportExcelData: MutableState<State<FileResult>>
    val deleteSalaryData: MutableState<State<String>>
    /**
     * Handles of in-flight loads. Cancelling one before a relaunch or a clear stops an older
     * response from overwriting newer state.
     */
    private var settingsJob: Job? = null
    private var defaultSettingsJob: Job? = null
    private var detailJob: Job? = null

    init {
        this.salaryViewDetailCache = mutableStateMapOf()
        // Every filter key starts with its own mutable states. OrderColumn starts with the name of
        // DATE_DESC as its value, Description and Project start as CONTAINS, and the other keys
        // start as EQUALS. A key missing here would leave its request fields null in
        // getSalaryRequest.
        this.filterConfigs = mutableStateMapOf(SalaryFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(SalaryOrderColumn.DATE_DESC.toString())), SalaryFilter.Number to FilterMutableItem(
            mutableStateOf(
                FilterType.EQUALS
            )
        ), SalaryFilter.DocumentNumber to FilterMutableItem(mutableStateOf(FilterType.EQUALS)), SalaryFilter.Date to FilterMutableItem(
            mutableStateOf(FilterType.EQUALS)
        ), SalaryFilter.Description to FilterMutableItem(mutableStateOf(FilterType.CONTAINS)),
            SalaryFilter.AmountPrice to FilterMutableItem(
                mutableStateOf(FilterType.EQUALS)
            ),
            SalaryFilter.Project to FilterMutableItem(mutableStateOf(FilterType.CONTAINS)))
        // Reloads the paged list whenever any filter value changes
        this.salaryDataPaging = snapshotFlow { this.filterConfigs.getSalaryRequest() }
            .flatMapLatest { request -> this.salaryRepository.getSalaryData(request) }
            .cachedIn(this.viewModelScope)
        this.printData = mutableStateOf(State.Empty)
        this.exportExcelData = mutableStateOf(State.Empty)
        this.deleteSalaryData = mutableStateOf(State.Empty)
    }

    /**
     * Cancels any earlier load and shows Loading at once, then forwards every State the repository
     * emits.
     */
    fun getSalarySettings() {
        this.settingsJob?.cancel()
        this.salarySettingsData.value = State.Loading
        this.settingsJob = this.viewModelScope.launch {
            salaryRepository.getSalarySettings().collect { salarySettingsData.value = it }
        }
    }

    /**
     * Also resets the default settings, so a settings screen opened later starts from Empty for
     * all three settings states.
     */
    fun clearSalarySettings() {
        this.settingsJob?.cancel()
        this.salarySettingsData.value = State.Empty
        this.saveSalarySettingsData.value = State.Empty
        this.clearDefaultSalarySettings()
    }

    fun getDefaultSalarySettings() {
        this.defaultSettingsJob?.cancel()
        this.defaultSalarySettingsData.value = State.Loading
        this.defaultSettingsJob = this.viewModelScope.launch {
            salaryRepository.getDefaultSalarySettings().collect { defaultSalarySettingsData.value = it }
        }
    }

    fun clearDefaultSalarySettings() {
        this.defaultSettingsJob?.cancel()
        this.defaultSalarySettingsData.value = State.Empty
    }

    /**
     * No job is kept, so a second call runs alongside the first, and each emission from either
     * call overwrites saveSalarySettingsData.
     */
    fun saveSalarySettings(settings: SalarySettingsResponse) {
        this.viewModelScope.launch {
            salaryRepository.saveSalarySettings(settings).collect { saveSalarySettingsData.value = it }
        }
    }

    fun printSalaries(request: PrintSalaryRequest) {
        this.viewModelScope.launch {
            salaryRepository.printSalaries(request).collect { printData.value = it }
        }
    }

    /**
     * Loading is set on whichever state the excel flag selects before the export runs.
     * ExportSalaryDetailLambda is then built from the arguments and invoked with the launched
     * coroutine's scope. The defaults are an A4 page and an empty column list.
     */
    fun exportSalaryDetail(id: Long, excel: Boolean, pageType: PageType = PageType.A4, columns: List<PrintColumn> = ArrayList()) {
        this.viewModelScope.launch {
            // Excel output and printable output report into separate states
            val target = if (excel) exportExcelData else printData
            target.value = State.Loading
            ExportSalaryDetailLambda(id, pageType, columns, excel, this@SalaryViewModel)(this)
        }
    }

    /**
     * The filters are read once, at launch, so editing filters afterwards does not change a print
     * that was already requested. selectedIds travels alongside the filters.
     */
    fun salaryPrint(pageType: PageType, printColumnList: List<PrintColumn>, selectedIds: List<Long>) {
        this.viewModelScope.launch {
            val filters = filterConfigs.getSalaryRequest()
            val salaryListPrintRequest = SalaryListPrintRequest(
                filters = filters,
                pageType = pageType,
                printColumnList = printColumnList,
                selectedIds = selectedIds
            )
            salaryRepository.salaryListPrint(salaryListPrintRequest)
                .onStart { printData.value = State.Loading }
                .collect { printData.value = it }
        }
    }

    /**
     * Builds the same request shape as salaryPrint, but with no page type and no columns, and
     * reports into exportExcelData.
     */
    fun salaryExportExcel(selectedIds: List<Long>) {
        this.viewModelScope.launch {
            val filters = filterConfigs.getSalaryRequest()
            val salaryListPrintRequest = SalaryListPrintRequest(
                filters = filters,
                pageType = null,
                printColumnList = ArrayList(),
                selectedIds = selectedIds
            )
            salaryRepository.salaryListExportExcel(salaryListPrintRequest)
                .onStart { exportExcelData.value = State.Loading }
                .collect { exportExcelData.value = it }
        }
    }

    /**
     * onStart sets Loading only when collection begins, just before the repository flow runs.
     */
    fun deleteSalary(salaryMultiIdRequest: SalaryMultiIdRequest) {
        this.viewModelScope.launch {
            salaryRepository.deleteSalary(salaryMultiIdRequest)
                .onStart { deleteSalaryData.value = State.Loading }
                .collect { deleteSalaryData.value = it }
        }
    }

    fun addSalary(operationSalaryRequest: OperationSalaryRequest) {
        this.viewModelScope.launch {
            salaryRepository.addSalary(operationSalaryRequest)
                .onStart { addSalaryData.value = State.Loading }
                .collect { addSalaryData.value = it }
        }
    }

    fun editSalary(operationSalaryRequest: OperationSalaryRequest) {
        this.viewModelScope.launch {
            salaryRepository.editSalary(operationSalaryRequest)
                .onStart { editSalaryData.value = State.Loading }
                .collect { editSalaryData.value = it }
        }
    }

    /**
     * Loading is set synchronously so the UI switches at once, and set again in onStart when
     * collection begins. This method shares detailJob with getSalaryOperationData, so calling
     * either one cancels the other.
     */
    fun getSalaryDetail(salaryId: Long) {
        this.detailJob?.cancel()
        this.salaryDetailData.value = State.Loading
        this.detailJob = this.viewModelScope.launch {
            salaryRepository.getSalaryDetail(salaryId)
                .onStart { salaryDetailData.value = State.Loading }
                .collect { salaryDetailData.value = it }
        }
    }

    /**
     * Follows the same steps as getSalaryDetail, but reads from the repository's
     * getSalaryOperationData into the same state.
     */
    fun getSalaryOperationData(salaryId: Long) {
        this.detailJob?.cancel()
        this.salaryDetailData.value = State.Loading
        this.detailJob = this.viewModelScope.launch {
            salaryRepository.getSalaryOperationData(salaryId)
                .onStart { salaryDetailData.value = State.Loading }
                .collect { salaryDetailData.value = it }
        }
    }

    /**
     * Unlike the other detail loads, this keeps no job, so repeated calls for different ids run
     * concurrently. Each emission goes to a SalaryViewDetailCollector built with this view model
     * and the id.
     */
    fun getSalaryViewDetail(salaryId: Long) {
        this.viewModelScope.launch {
            salaryRepository.getSalaryViewDetail(salaryId)
                .onStart { salaryViewDetailData.value = State.Loading }
                .collect(SalaryViewDetailCollector(this@SalaryViewModel, salaryId))
        }
    }

    /**
     * Forwards to getSalaryViewDetail unchanged.
     */
    fun loadSalaryViewDetail(salaryId: Long) {
        getSalaryViewDetail(salaryId)
    }

    /**
     * Returns null for an id that has no entry in the cache.
     */
    fun getCachedSalaryViewDetail(salaryId: Long): SalaryDetailsDataResponse? {
        return this.salaryViewDetailCache.get(salaryId)
    }

    /**
     * Cancels nothing, because add and edit runs keep no job, so a run still in flight can write a
     * new State after this reset.
     */
    fun clearSalaryOperations() {
        this.addSalaryData.value = State.Empty
        this.editSalaryData.value = State.Empty
    }

    /**
     * Cancelling first stops an outstanding detail or operation-data load from replacing Empty
     * afterwards.
     */
    fun clearSalaryDetail() {
        this.detailJob?.cancel()
        this.salaryDetailData.value = State.Empty
    }

    /**
     * Writes every emitted export State straight into exportExcelData of the given view model.
     */
    private class ExportExcelCollector(
        private val viewModel: SalaryViewModel
    ) : FlowCollector<State<FileResult>> {

        override suspend fun emit(value: State<FileResult>) {
            viewModel.exportExcelData.value = value
        }
    }
}

/**
 * Builds the list request from the current filter states. When this runs inside snapshotFlow,
 * every state read here is tracked, which is how salaryDataPaging reacts to filter edits.
 */
fun Map<SalaryFilter, FilterMutableItem>.getSalaryRequest(): SalaryListRequest {
    // Snapshot the current state of every mutable filter
    val parameters = mapValues {
        // Reading the three states copies their current values into a FilterItem, so later edits
        // do not change the request being built.
        FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value)
    }
    // Filters are looked up by the string form of their key
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()
    // A null order value falls back to DATE_DESC. A non-null string that is not the name of a
    // SalaryOrderColumn constant makes valueOf throw IllegalArgumentException.
    val column = parameters[SalaryFilter.OrderColumn]?.value?.let { SalaryOrderColumn.valueOf(it) }
        ?: SalaryOrderColumn.DATE_DESC
    // The first two arguments are null. Numeric filters use toLongOrNull, so text such as "12a"
    // gives null instead of failing. Value and secondValue are converted separately, so "10" and
    // "20" become 10 and 20. Description and Project pass their raw text, and a filter key absent
    // from the map yields null fields.
    return SalaryListRequest(
        null,
        null,
        column,
        filters[SalaryFilter.Number.toString()]?.value?.toLongOrNull(),
        filters[SalaryFilter.Number.toString()]?.secondValue?.toLongOrNull(),
        filters.getFilterType(SalaryFilter.Number),
        filters[SalaryFilter.DocumentNumber.toString()]?.value?.toLongOrNull(),
        filters[SalaryFilter.DocumentNumber.toString()]?.secondValue?.toLongOrNull(),
        filters.getFilterType(SalaryFilter.DocumentNumber),
        filters[SalaryFilter.Date.toString()]?.value?.toDate(),
        filters[SalaryFilter.Date.toString()]?.secondValue?.toDate(),
        filters.getFilterType(SalaryFilter.Date),
        filters[SalaryFilter.Description.toString()]?.value,
        filters.getFilterType(SalaryFilter.Description),
        filters[SalaryFilter.AmountPrice.toString()]?.value?.toDecimalOrNull()?.toDecimal(),
        filters[SalaryFilter.AmountPrice.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal(),
        filters.getFilterType(SalaryFilter.AmountPrice),
        filters[SalaryFilter.Project.toString()]?.value,
        filters.getFilterType(SalaryFilter.Project),
    )
}
