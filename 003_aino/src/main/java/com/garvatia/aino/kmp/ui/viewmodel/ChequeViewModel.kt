/*
 * Holds screen state for cheque lists and cheque actions: a selected cash-flow direction, a
 * selected status for each direction, and one set of editable filter states for each direction and
 * status. getChequeDataPaging builds a tab's filter states into a ChequeListRequest through
 * currentRequest and the getPaymentChequeRequest or getReceiveChequeRequest extensions. It queries
 * the repository again whenever a filter state read during that build changes. Print and Excel
 * export build the same kind of request for the currently selected tab and publish the
 * repository's states into printData and exportExcelData. Each cheque action sends one request and
 * writes its progress into its own State holder, starting with Loading.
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
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeDetailRequest
import com.garvatia.aino.data.model.ChequeDetailsDataResponse
import com.garvatia.aino.data.model.ChequeDocumentListRequest
import com.garvatia.aino.data.model.ChequeIdRequest
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ChequeListPrintRequest
import com.garvatia.aino.data.model.ChequeListRequest
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PassPaidChequeRequest
import com.garvatia.aino.data.model.PassReceivedChequeRequest
import com.garvatia.aino.data.model.PassReceivingChequeRequest
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.ReceivingChequeRequest
import com.garvatia.aino.data.model.ReturnPaidChequeRequest
import com.garvatia.aino.data.model.ReturnReceivedChequeRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ChequeRepository
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeFilter
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import com.garvatia.aino.data.model.ChequeOrderColumn
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.ContactDetailFilterState
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.toDecimal
import kotlinx.datetime.LocalDate
import com.garvatia.aino.data.model.FilterType

/**
 * Everything lives in memory for the view model's lifetime. No method here clears the paging
 * caches or the detail cache, so their entries stay until the view model is gone.
 */
class ChequeViewModel(
    internal val chequeRepository: ChequeRepository,
) : ViewModel() {

    /**
     * Starts on RECEIVE. Only currentRequest's default reads it, so it decides which tab print and
     * export use. getChequeDataPaging never reads it.
     */
    val chequeDirection: MutableState<CashFlowDirection> = mutableStateOf(CashFlowDirection.RECEIVE)

    /**
     * Null means no status is chosen, which leaves the request's type null. Both directions are
     * keyed up front, and the when expressions over direction list only PAYMENT and RECEIVE, so
     * getValue here finds every direction.
     */
    private val chequeTypeByDirection = mutableStateMapOf<CashFlowDirection, MutableState<ChequeStatus?>>(
        CashFlowDirection.PAYMENT to mutableStateOf(null),
        CashFlowDirection.RECEIVE to mutableStateOf(null)
    )

    /**
     * Built once at construction. Only null, OVERDUE and COLLECTED are keys, so a payment tab with
     * any other status makes getValue throw NoSuchElementException in getFilterConfigs and
     * currentRequest.
     */
    private val paymentFilterConfigsByType = mutableMapOf<ChequeStatus?, Map<PaymentChequeFilter, FilterMutableItem>>(
        null to createPaymentChequeFilterConfigs(null),
        ChequeStatus.OVERDUE to createPaymentChequeFilterConfigs(ChequeStatus.OVERDUE),
        ChequeStatus.COLLECTED to createPaymentChequeFilterConfigs(ChequeStatus.COLLECTED),
    )

    /**
     * Null plus six statuses, each with its own state objects, so editing one tab's filters leaves
     * every other tab untouched. A status outside these keys throws from getValue, as on the
     * payment side.
     */
    private val receiveFilterConfigsByType = mutableMapOf<ChequeStatus?, Map<ReceiveChequeFilter, FilterMutableItem>>(
        null to createReceiveChequeFilterConfigs(null),
        ChequeStatus.REGULAR to createReceiveChequeFilterConfigs(ChequeStatus.REGULAR),
        ChequeStatus.OVERDUE to createReceiveChequeFilterConfigs(ChequeStatus.OVERDUE),
        ChequeStatus.IN_COLLECTION to createReceiveChequeFilterConfigs(ChequeStatus.IN_COLLECTION),
        ChequeStatus.COLLECTED to createReceiveChequeFilterConfigs(ChequeStatus.COLLECTED),
        ChequeStatus.RETURNED to createReceiveChequeFilterConfigs(ChequeStatus.RETURNED),
        ChequeStatus.SPENT to createReceiveChequeFilterConfigs(ChequeStatus.SPENT),
    )

    /**
     * Direction and type are passed explicitly, so the returned flow stays tied to that tab even
     * when chequeDirection or the selected type changes later.
     */
    fun getChequeDataPaging(
        direction: CashFlowDirection,
        type: ChequeStatus?,
    ): Flow<PagingData<ChequeItemResponse>> {
        val filterKey = ChequeTabKey(direction, type)
        // getOrPut makes repeated calls with the same key return the very same flow, so
        // recomposition reuses the pager and its cached pages instead of starting a new query. The
        // cache is declared at the bottom of the class but is only touched from methods, which run
        // after all initializers.
        return chequePagingCache.getOrPut(filterKey) {
            // snapshotFlow records every snapshot state read while the request is built, meaning
            // each filter's filterType, value and secondValue. It reruns the block when any of
            // them changes and emits only when the new request is not equal to the last.
            // flatMapLatest then cancels the old repository flow and pages from the new request.
            // Example: typing into the Number filter of the RECEIVE/null tab yields a request
            // carrying that number, and paging restarts.
            snapshotFlow {
                currentRequest(direction, type)
            }
                .flatMapLatest { request ->
                    chequeRepository.getChequeData(request)
                }
                .cachedIn(viewModelScope)
        }
    }

    /**
     * Uses one fixed request per cheque id with no state tracking, so this flow never queries
     * again on its own. Entries stay in chequeDocumentPagingCache for the view model's lifetime.
     */
    fun getChequeDocumentDataPaging(
        chequeId: Long,
    ): Flow<PagingData<DocumentItemResponse>> = chequeDocumentPagingCache.getOrPut(chequeId) {
        chequeRepository.getChequeDocumentData(
            ChequeDocumentListRequest(chequeId)
        )
            .cachedIn(viewModelScope)
    }

    fun setChequeDirection(direction: CashFlowDirection) {
        chequeDirection.value = direction
    }

    /**
     * Returns the live state object, not its value, so callers can observe or write it. A write
     * changes currentRequest's default type and therefore the tab that print and export use.
     */
    fun getChequeTypeState(direction: CashFlowDirection): MutableState<ChequeStatus?> {
        return chequeTypeByDirection.getValue(direction)
    }

    fun setChequeType(direction: CashFlowDirection, type: ChequeStatus?) {
        getChequeTypeState(direction).value = type
    }

    /**
     * The default type is read at call time from the given direction's selected status. The cast
     * returns the same SnapshotStateMap held in the config maps, so changing an item's states
     * through it is exactly what getChequeDataPaging's snapshotFlow observes.
     */
    fun getFilterConfigs(
        direction: CashFlowDirection,
        type: ChequeStatus? = getChequeTypeState(direction).value,
    ): Map<Filter, FilterMutableItem> {
        return when (direction) {
            CashFlowDirection.RECEIVE -> receiveFilterConfigsByType.getValue(type) as MutableMap<Filter, FilterMutableItem>
            CashFlowDirection.PAYMENT -> paymentFilterConfigsByType.getValue(type) as MutableMap<Filter, FilterMutableItem>
        }
    }

    /**
     * Both hold Empty until the first print or export. After that each keeps the last state
     * emitted until another call replaces it.
     */
    val printData = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * The request comes from the current direction and its selected status, so the printout
     * follows whichever tab is selected now. Loading is set in onStart, before the repository's
     * first emission. Each call launches its own coroutine, and overlapping calls all write
     * printData.
     */
    fun chequePrint(pageType: PageType, printColumnList: List<PrintColumn>) {
        viewModelScope.launch {
            val request = currentRequest()
            val chequeListPrintRequest = ChequeListPrintRequest(
                filters = request,
                pageType = pageType,
                printColumnList = printColumnList
            )
            chequeRepository
                .chequeListPrint(chequeListPrintRequest)
                .onStart { printData.value = State.Loading }
                .collect {
                    // Each emitted state replaces the previous one, so the last emission is what
                    // stays visible.
                    printData.value = it
                }
        }
    }

    /**
     * Builds the same request as chequePrint but with no page type and an empty column list;
     * results go to exportExcelData.
     */
    fun chequeExportExcel() {
        viewModelScope.launch {
            val request = currentRequest()
            val chequeListPrintRequest = ChequeListPrintRequest(
                filters = request,
                pageType = null,
                printColumnList = mutableListOf()
            )
            chequeRepository
                .chequeListExportExcel(chequeListPrintRequest)
                .onStart { exportExcelData.value = State.Loading }
                .collect {
                    exportExcelData.value = it
                }
        }
    }

    /**
     * Each action has its own holder, so each caller can watch only its own result. Each starts
     * Empty, becomes Loading when its call begins, then holds whatever the repository emits.
     * Nothing in this class sets them back to Empty.
     */
    val passReceivedChequeData = mutableStateOf<State<String>>(State.Empty)
    val passReceivingChequeData = mutableStateOf<State<String>>(State.Empty)
    val normalReceivedChequeData = mutableStateOf<State<String>>(State.Empty)
    val returnReceivedChequeData = mutableStateOf<State<String>>(State.Empty)
    val setReceivingChequeData = mutableStateOf<State<String>>(State.Empty)
    val passPaidChequeData = mutableStateOf<State<String>>(State.Empty)
    val normalPaidChequeData = mutableStateOf<State<String>>(State.Empty)
    val returnPaidChequeData = mutableStateOf<State<String>>(State.Empty)
    val chequeDetailData = mutableStateOf<State<ChequeDetailsDataResponse>>(State.Empty)
    /**
     * Keyed by cheque id. No method in this class writes it; being internal, it can be written
     * from elsewhere in the module, and getCachedChequeDetail reads it.
     */
    internal val chequeDetailCache = mutableStateMapOf<Long, ChequeDetailsDataResponse>()

    /**
     * Sets Loading first, then passes every emission to a ChequeDetailCollector built with this
     * view model and the id.
     */
    fun getChequeDetail(chequeId: Long) {
        viewModelScope.launch {
            chequeRepository
                .getChequeDetail(ChequeDetailRequest(chequeId = chequeId))
                .onStart { chequeDetailData.value = State.Loading }
                .collect(ChequeDetailCollector(this@ChequeViewModel, chequeId))
        }
    }

    fun loadChequeViewDetail(chequeId: Long) {
        getChequeDetail(chequeId)
    }

    /**
     * Resets only the displayed detail state; chequeDetailCache keeps its entries.
     */
    fun clearChequeDetail() {
        chequeDetailData.value = State.Empty
    }

    /**
     * The request constructor takes date before sourceId, the reverse of this method's parameter
     * order, since the arguments are positional.
     */
    fun passReceivedCheque(
        chequeId: Long,
        sourceId: Long,
        date: LocalDateTime,
        wagePrice: Decimal,
        reference: String,
    ) {
        viewModelScope.launch {
            chequeRepository
                .passReceivedCheque(
                    PassReceivedChequeRequest(chequeId, date, sourceId, wagePrice, reference)
                )
                .onStart { passReceivedChequeData.value = State.Loading }
                .collect { passReceivedChequeData.value = it }
        }
    }

    /**
     * Unlike passReceivedCheque, no source id is sent.
     */
    fun passReceivingCheque(
        chequeId: Long,
        date: LocalDateTime,
        wagePrice: Decimal,
        reference: String,
    ) {
        viewModelScope.launch {
            chequeRepository
                .passReceivingCheque(
                    PassReceivingChequeRequest(chequeId, date, wagePrice, reference)
                )
                .onStart { passReceivingChequeData.value = State.Loading }
                .collect { passReceivingChequeData.value = it }
        }
    }

    /**
     * Sends only the id; the result lands in normalReceivedChequeData.
     */
    fun normalReceivedCheque(chequeId: Long) {
        viewModelScope.launch {
            chequeRepository
                .normalReceivedCheque(ChequeIdRequest(chequeId))
                .onStart { normalReceivedChequeData.value = State.Loading }
                .collect { normalReceivedChequeData.value = it }
        }
    }

    fun returnReceivedCheque(chequeId: Long, date: LocalDateTime, description: String) {
        viewModelScope.launch {
            chequeRepository
                .returnReceivedCheque(
                    ReturnReceivedChequeRequest(chequeId, date, description),
                )
                .onStart { returnReceivedChequeData.value = State.Loading }
                .collect { returnReceivedChequeData.value = it }
        }
    }

    /**
     * The named arguments send chequeId as receivedChequeId.
     */
    fun setReceivingCheque(
        chequeId: Long,
        bankId: Long,
        date: LocalDateTime,
        reference: String,
    ) {
        viewModelScope.launch {
            chequeRepository
                .setReceivingCheque(
                    ReceivingChequeRequest(
                        receivedChequeId = chequeId,
                        bankId = bankId,
                        date = date,
                        reference = reference,
                    ),
                )
                .onStart { setReceivingChequeData.value = State.Loading }
                .collect { setReceivingChequeData.value = it }
        }
    }

    fun passPaidCheque(chequeId: Long, date: LocalDateTime) {
        viewModelScope.launch {
            chequeRepository
                .passPaidCheque(PassPaidChequeRequest(chequeId, date))
                .onStart { passPaidChequeData.value = State.Loading }
                .collect { passPaidChequeData.value = it }
        }
    }

    fun normalPaidCheque(chequeId: Long) {
        viewModelScope.launch {
            chequeRepository
                .normalPaidCheque(ChequeIdRequest(chequeId))
                .onStart { normalPaidChequeData.value = State.Loading }
                .collect { normalPaidChequeData.value = it }
        }
    }

    /**
     * contactId and accountId may be null and are passed to the request unchanged.
     */
    fun returnPaidCheque(
        chequeId: Long,
        date: LocalDateTime,
        description: String,
        contactId: Long?,
        accountId: Long?,
    ) {
        viewModelScope.launch {
            chequeRepository
                .returnPaidCheque(
                    ReturnPaidChequeRequest(chequeId, date, description, contactId, accountId),
                )
                .onStart { returnPaidChequeData.value = State.Loading }
                .collect { returnPaidChequeData.value = it }
        }
    }

    /**
     * Returns null for an id not in the cache and does not start a load.
     */
    fun getCachedChequeDetail(chequeId: Long): ChequeDetailsDataResponse? =
        chequeDetailCache[chequeId]

    /**
     * Defaults are evaluated left to right, so type is the selected status of whichever direction
     * is in effect. Inside snapshotFlow both arguments are given, so neither default is read. When
     * called from print or export, it reads chequeDirection and the selected type once.
     */
    private fun currentRequest(
        direction: CashFlowDirection = chequeDirection.value,
        type: ChequeStatus? = getChequeTypeState(direction).value,
    ): ChequeListRequest {
        return when (direction) {
            CashFlowDirection.PAYMENT -> {
                paymentFilterConfigsByType.getValue(type).getPaymentChequeRequest(direction)
            }

            CashFlowDirection.RECEIVE -> {
                receiveFilterConfigsByType.getValue(type).getReceiveChequeRequest(direction)
            }
        }
    }

    /**
     * Neither cache is cleared, so one flow per tab key and per visited cheque id stays alive with
     * the view model.
     */
    private val chequePagingCache = mutableMapOf<ChequeTabKey, Flow<PagingData<ChequeItemResponse>>>()
    private val chequeDocumentPagingCache = mutableMapOf<Long, Flow<PagingData<DocumentItemResponse>>>()

}

/**
 * contactId and detailFilters default to null, which leaves contactId and projectId null in the
 * request.
 */
fun Map<PaymentChequeFilter, FilterMutableItem>.getPaymentChequeRequest(
    direction: CashFlowDirection,
    contactId: Long? = null,
    detailFilters: ContactDetailFilterState? = null,
): ChequeListRequest {
    // Reading each state's value here is what lets a surrounding snapshotFlow observe the filters.
    // The FilterItem copies are plain values that later edits do not change.
    val filterItems = mapValues {
        FilterItem(
            filterType = it.value.filterType.value,
            value = it.value.value.value,
            secondValue = it.value.secondValue.value
        )
    }
    // Holds the same items keyed by each filter's toString(). The getFilter* helpers are called on
    // this string-keyed map with the filter itself.
    val fl = filterItems.mapKeys { it.key.toString() }.toMutableMap()
    // A missing entry or null value falls back to FOLLOW_UP_PRIORITY_DESC. A text that is not a
    // constant name makes valueOf throw IllegalArgumentException. The default configs store
    // FOLLOW_UP_PRIORITY_DESC.toString(), which valueOf reads back as long as that toString gives
    // the constant's name.
    val orderColumn = filterItems[PaymentChequeFilter.OrderColumn]?.value?.let {
        ChequeOrderColumn.valueOf(it)
    } ?: ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC
    // branch and branchFilterType are always null here, since the payment configs have no Branch
    // filter.
    return ChequeListRequest(
        direction = direction,
        orderColumn = orderColumn,
        contactId = contactId,
        projectId = detailFilters?.projectId,
        type = filterItems[PaymentChequeFilter.Type]?.value?.let {
            // The Type filter is parsed as ChequeStatus too. An unknown name throws, and a missing
            // entry leaves type null.
            ChequeStatus.valueOf(it)
        },
        status = filterItems[PaymentChequeFilter.Status]?.value?.let {
            // Status has no default value in the configs, so status stays null until a value is
            // set, and an unknown name throws. Example: the untouched OVERDUE payment tab gives
            // type OVERDUE, status null and orderColumn FOLLOW_UP_PRIORITY_DESC.
            ChequeStatus.valueOf(it)
        },
        number = fl.getFilterValue<String>(PaymentChequeFilter.Number),
        numberFilterType = fl.getFilterType(PaymentChequeFilter.Number),
        sayyadNumber = fl.getFilterValue<String>(PaymentChequeFilter.SayyadNumber),
        sayyadNumberFilterType = fl.getFilterType(PaymentChequeFilter.SayyadNumber),
        date = fl.getFilterValue<LocalDate>(PaymentChequeFilter.Date),
        secondDate = fl.getFilterSecondValue<LocalDate>(PaymentChequeFilter.Date),
        dateFilterType = fl.getFilterType(PaymentChequeFilter.Date),
        amountPrice = fl.getFilterValue<Decimal>(PaymentChequeFilter.AmountPrice)?.toDecimal(),
        secondAmountPrice = fl.getFilterSecondValue<Decimal>(PaymentChequeFilter.AmountPrice)
            ?.toDecimal(),
        amountPriceFilterType = fl.getFilterType(PaymentChequeFilter.AmountPrice),
        contactName = fl.getFilterValue<String>(PaymentChequeFilter.ContactName),
        contactNameFilterType = fl.getFilterType(PaymentChequeFilter.ContactName),
        bank = fl.getFilterValue<String>(PaymentChequeFilter.Bank),
        bankFilterType = fl.getFilterType(PaymentChequeFilter.Bank),
        branch = null,
        branchFilterType = null,
        recordDate = fl.getFilterValue<LocalDateTime>(PaymentChequeFilter.RecordDate),
        secondRecordDate = fl.getFilterSecondValue<LocalDateTime>(PaymentChequeFilter.RecordDate),
        recordDateFilterType = fl.getFilterType(PaymentChequeFilter.RecordDate),
        project = fl.getFilterValue<String>(PaymentChequeFilter.Project),
        projectFilterType = fl.getFilterType(PaymentChequeFilter.Project),
    )
}

/**
 * The received-cheque form of getPaymentChequeRequest; it also sends the Branch filter.
 */
fun Map<ReceiveChequeFilter, FilterMutableItem>.getReceiveChequeRequest(
    direction: CashFlowDirection,
    contactId: Long? = null,
    detailFilters: ContactDetailFilterState? = null,
): ChequeListRequest {
    // Reading each state's value here registers the reads for snapshotFlow, as on the payment
    // side.
    val filterItems = mapValues {
        FilterItem(
            filterType = it.value.filterType.value,
            value = it.value.value.value,
            secondValue = it.value.secondValue.value
        )
    }
    val fl = filterItems.mapKeys { it.key.toString() }.toMutableMap()
    // Uses the same fallback and throwing rules as the payment ordering: a missing entry or null
    // value gives FOLLOW_UP_PRIORITY_DESC, and an unknown name throws.
    val orderColumn = filterItems[ReceiveChequeFilter.OrderColumn]?.value?.let {
        ChequeOrderColumn.valueOf(it)
    } ?: ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC
    return ChequeListRequest(
        direction = direction,
        orderColumn = orderColumn,
        contactId = contactId,
        projectId = detailFilters?.projectId,
        type = filterItems[ReceiveChequeFilter.Type]?.value?.let {
            // Example: the RETURNED tab's default configs give type RETURNED, while the null tab's
            // null Type value leaves type null.
            ChequeStatus.valueOf(it)
        },
        status = filterItems[ReceiveChequeFilter.Status]?.value?.let {
            // Status starts with no value, so it is null unless set; a name that is not a
            // ChequeStatus constant throws.
            ChequeStatus.valueOf(it)
        },
        number = fl.getFilterValue<String>(ReceiveChequeFilter.Number),
        numberFilterType = fl.getFilterType(ReceiveChequeFilter.Number),
        sayyadNumber = fl.getFilterValue<String>(ReceiveChequeFilter.SayyadNumber),
        sayyadNumberFilterType = fl.getFilterType(ReceiveChequeFilter.SayyadNumber),
        date = fl.getFilterValue<LocalDate>(ReceiveChequeFilter.Date),
        secondDate = fl.getFilterSecondValue<LocalDate>(ReceiveChequeFilter.Date),
        dateFilterType = fl.getFilterType(ReceiveChequeFilter.Date),
        amountPrice = fl.getFilterValue<Decimal>(ReceiveChequeFilter.AmountPrice)?.toDecimal(),
        secondAmountPrice = fl.getFilterSecondValue<Decimal>(ReceiveChequeFilter.AmountPrice)
            ?.toDecimal(),
        amountPriceFilterType = fl.getFilterType(ReceiveChequeFilter.AmountPrice),
        contactName = fl.getFilterValue<String>(ReceiveChequeFilter.ContactName),
        contactNameFilterType = fl.getFilterType(ReceiveChequeFilter.ContactName),
        bank = fl.getFilterValue<String>(ReceiveChequeFilter.Bank),
        bankFilterType = fl.getFilterType(ReceiveChequeFilter.Bank),
        branch = fl.getFilterValue<String>(ReceiveChequeFilter.Branch),
        branchFilterType = fl.getFilterType(ReceiveChequeFilter.Branch),
        recordDate = fl.getFilterValue<LocalDateTime>(ReceiveChequeFilter.RecordDate),
        secondRecordDate = fl.getFilterSecondValue<LocalDateTime>(ReceiveChequeFilter.RecordDate),
        recordDateFilterType = fl.getFilterType(ReceiveChequeFilter.RecordDate),
        project = fl.getFilterValue<String>(ReceiveChequeFilter.Project),
        projectFilterType = fl.getFilterType(ReceiveChequeFilter.Project),
    )
}

// Top-level functions that build the filter configuration maps for payment and receive cheques.
fun createPaymentChequeFilterConfigs(
    type: ChequeStatus?
): Map<PaymentChequeFilter, FilterMutableItem> = mutableStateMapOf(
    PaymentChequeFilter.OrderColumn to FilterMutableItem(
        value = mutableStateOf(ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC.toString())
    ),
    PaymentChequeFilter.Type to FilterMutableItem(
        value = mutableStateOf(type?.name),
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.Number to FilterMutableItem(
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.SayyadNumber to FilterMutableItem(
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.Date to FilterMutableItem(
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.AmountPrice to FilterMutableItem(
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.ContactName to FilterMutableItem(
        filterType = mutableStateOf(FilterType.CONTAINS)
    ),
    PaymentChequeFilter.Bank to FilterMutableItem(
        filterType = mutableStateOf(FilterType.CONTAINS)
    ),
    PaymentChequeFilter.Status to FilterMutableItem(
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.RecordDate to FilterMutableItem(
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    PaymentChequeFilter.Project to FilterMutableItem(
        filterType = mutableStateOf(FilterType.CONTAINS)
    )
)

/**
 * The receive counterpart of createPaymentChequeFilterConfigs, with one extra entry, Branch,
 * matched with CONTAINS. Each call makes new state objects, so tabs never share a filter. The Type
 * value is the status name, which getReceiveChequeRequest turns back into the same ChequeStatus
 * with valueOf; it is null for the tab with no status.
 */
fun createReceiveChequeFilterConfigs(
    type: ChequeStatus?
): Map<ReceiveChequeFilter, FilterMutableItem> = mutableStateMapOf(
    ReceiveChequeFilter.OrderColumn to FilterMutableItem(
        value = mutableStateOf(ChequeOrderColumn.FOLLOW_UP_PRIORITY_DESC.toString())
    ),
    ReceiveChequeFilter.Type to FilterMutableItem(
        value = mutableStateOf(type?.name),
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.Number to FilterMutableItem(
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.SayyadNumber to FilterMutableItem(
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.Date to FilterMutableItem(
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.AmountPrice to FilterMutableItem(
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.ContactName to FilterMutableItem(
        filterType = mutableStateOf(FilterType.CONTAINS)
    ),
    ReceiveChequeFilter.Bank to FilterMutableItem(
        filterType = mutableStateOf(FilterType.CONTAINS)
    ),
    ReceiveChequeFilter.Branch to FilterMutableItem(
        filterType = mutableStateOf(FilterType.CONTAINS)
    ),
    ReceiveChequeFilter.Status to FilterMutableItem(
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.RecordDate to FilterMutableItem(
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    ReceiveChequeFilter.Project to FilterMutableItem(
        filterType = mutableStateOf(FilterType.CONTAINS)
    )
)
