/*
 * Holds the state behind the cash-flow screens: the selected direction, type and list type, three
 * sets of editable filters, paged lists, and one observable State per server operation. Each list
 * tab gets a paged flow that rebuilds its request from that tab's filter map whenever any filter
 * state it reads changes. A separate transaction list follows the ids set by setCashFlowViewData.
 * Add, edit, delete, print and export calls launch in viewModelScope, set their State to Loading
 * on start, then copy in each value the repository flow emits. The extension functions at the end
 * turn a filter map into the positional CashFlowListRequest the repository takes.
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
import com.garvatia.aino.data.model.AddPaymentRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CashFlowDetailRequest
import com.garvatia.aino.data.model.CashFlowDetailsDataResponse
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowItemResponse
import com.garvatia.aino.data.model.CashFlowListPrintRequest
import com.garvatia.aino.data.model.CashFlowListRequest
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowOrderColumn
import com.garvatia.aino.data.model.CashFlowTransactionListItem
import com.garvatia.aino.data.model.CashFlowTransactionListRequest
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.EditPaymentRequest
import com.garvatia.aino.data.model.EditReceiveRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.CashFlowRepository
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.columns.ContactCashFlowFilter
import com.garvatia.aino.kmp.ui.model.columns.OtherCashFlowFilter
import com.garvatia.aino.kmp.ui.model.columns.SourceCashFlowFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull

/**
 * All data calls go through cashFlowRepository. The public MutableState fields are Compose state,
 * so UI that reads them updates when the setters or the coroutines below write to them.
 */
class CashFlowViewModel(
    internal val cashFlowRepository: CashFlowRepository
) : ViewModel() {

    /**
     * These three selections decide which filter map and which direction print, export and delete
     * use. The paged lists do not read them, because getCashFlowDataPaging takes its own
     * arguments, so changing them never reloads an existing paged flow.
     */
    val cashFlowDirection: MutableState<CashFlowDirection> = mutableStateOf(CashFlowDirection.RECEIVE)
    val cashFlowType: MutableState<CashFlowType> = mutableStateOf(CashFlowType.CONTACT)
    val cashFlowListType: MutableState<CashFlowListType> = mutableStateOf(CashFlowListType.ALL)

    /**
     * Filters for the ALL list when the type is CONTACT. Each item keeps its filter type, value
     * and second value in separate MutableState objects, which the paged flow reads. OrderColumn
     * holds a CashFlowOrderColumn constant name, and setCashFlowType overwrites Type.
     */
    val contactFilterConfigs: MutableMap<ContactCashFlowFilter, FilterMutableItem> = mutableStateMapOf(
        ContactCashFlowFilter.OrderColumn to FilterMutableItem(value = mutableStateOf("DATE_DESC")),
        ContactCashFlowFilter.Type to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
            value = mutableStateOf("CONTACT")
        ),
        ContactCashFlowFilter.Number to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ContactCashFlowFilter.DocumentNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ContactCashFlowFilter.Date to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ContactCashFlowFilter.Description to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ContactCashFlowFilter.AmountPrice to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        ContactCashFlowFilter.Project to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        ContactCashFlowFilter.InvoiceNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS))
    )

    /**
     * Filters for the ALL list when the type is anything but CONTACT: the same keys as the contact
     * map except InvoiceNumber. Type starts as "CONTACT" here too until setCashFlowType writes it.
     */
    val otherFilterConfigs: MutableMap<OtherCashFlowFilter, FilterMutableItem> = mutableStateMapOf(
        OtherCashFlowFilter.OrderColumn to FilterMutableItem(value = mutableStateOf("DATE_DESC")),
        OtherCashFlowFilter.Type to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
            value = mutableStateOf("CONTACT")
        ),
        OtherCashFlowFilter.Number to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        OtherCashFlowFilter.DocumentNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        OtherCashFlowFilter.Date to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        OtherCashFlowFilter.Description to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        OtherCashFlowFilter.AmountPrice to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        OtherCashFlowFilter.Project to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))
    )

    /**
     * Filters for the ITEMS list, whatever the type. Compared with the other map it adds
     * AccountName and ContactName; like it, it has no InvoiceNumber.
     */
    val sourceFilterConfigs: MutableMap<SourceCashFlowFilter, FilterMutableItem> = mutableStateMapOf(
        SourceCashFlowFilter.OrderColumn to FilterMutableItem(value = mutableStateOf("DATE_DESC")),
        SourceCashFlowFilter.Type to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
            value = mutableStateOf("CONTACT")
        ),
        SourceCashFlowFilter.Number to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        SourceCashFlowFilter.DocumentNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        SourceCashFlowFilter.Date to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        SourceCashFlowFilter.AccountName to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        SourceCashFlowFilter.ContactName to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        SourceCashFlowFilter.Description to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
        SourceCashFlowFilter.AmountPrice to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
        SourceCashFlowFilter.Project to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))
    )

    /**
     * Holds one paged flow per tab key. A flow is built on first request and then reused, so a tab
     * keeps its cached pages across switches. This private map has entries added by getOrPut and
     * none removed.
     */
    private val cashFlowPagingCache: MutableMap<CashFlowTabKey, Flow<PagingData<CashFlowItemResponse>>> =
        mutableMapOf()
    private val cashFlowViewDirection = mutableStateOf(CashFlowDirection.RECEIVE)
    /**
     * Both ids start null, which keeps the transaction list empty until setCashFlowViewData
     * supplies at least one.
     */
    private val cashFlowViewCashFlowId = mutableStateOf<Long?>(null)
    private val cashFlowViewInvoiceId = mutableStateOf<Long?>(null)

    /**
     * Only the two ids are read inside snapshotFlow, so only a change to either id reloads this
     * list.
     */
    val cashFlowTransactionDataPaging: Flow<PagingData<CashFlowTransactionListItem>> =
        snapshotFlow {
            CashFlowTransactionListRequest(
                null,
                null,
                cashFlowViewCashFlowId.value,
                cashFlowViewInvoiceId.value
            )
        }
            .flatMapLatest { request ->
                if (request.cashFlowId == null && request.invoiceId == null) {
                    // With no id there is nothing to query, so an empty paging stream is emitted
                    // and the repository is not called.
                    flowOf(PagingData.empty())
                } else {
                    // When either id changes, flatMapLatest stops collecting the load for the
                    // previous ids. cachedIn keeps the latest pages in viewModelScope so that a
                    // new collector does not restart the load.
                    cashFlowRepository.getCashFlowTransactionList(request)
                }
            }
            .cachedIn(viewModelScope)

    /**
     * Each of these holds the latest result of one operation and starts at State.Empty. The
     * matching function sets Loading when its flow starts and then stores each emitted value.
     */
    val printData = mutableStateOf<State<FileResult>>(State.Empty)
    val cashFlowReceiptPrintData = mutableStateOf<State<FileResult>>(State.Empty)
    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)
    val deleteCashFlowData = mutableStateOf<State<String>>(State.Empty)
    val addReceiveData = mutableStateOf<State<IdResponse>>(State.Empty)
    val editReceiveData = mutableStateOf<State<String>>(State.Empty)
    val addPaymentData = mutableStateOf<State<IdResponse>>(State.Empty)
    val editPaymentData = mutableStateOf<State<String>>(State.Empty)
    /**
     * Both getCashFlowDetail and getCashFlowOperationData write Loading here. Overlapping calls
     * therefore share this one state.
     */
    val cashFlowDetailData = mutableStateOf<State<CashFlowDetailsDataResponse>>(State.Empty)
    /**
     * Detail responses keyed by cash-flow id and read through getCachedCashFlowDetail. Because it
     * is snapshot state, UI reading an entry updates when that entry is written.
     */
    internal val cashFlowDetailCache = mutableStateMapOf<Long, CashFlowDetailsDataResponse>()

    fun getCashFlowDataPaging(
        direction: CashFlowDirection,
        type: CashFlowType,
        listType: CashFlowListType
    ): Flow<PagingData<CashFlowItemResponse>> {
        // Looks the flow up by a CashFlowTabKey built from the three arguments, and creates it
        // only when the map has no entry for that key.
        val key = CashFlowTabKey(direction, type, listType)
        return cashFlowPagingCache.getOrPut(key) {
            // snapshotFlow records every state read while the request is built. Through
            // toFilterItems, that is each item's filter type, value and second value in the map
            // chosen for this tab. Editing any of them re-runs the block, and flatMapLatest
            // restarts the repository load with the new request. Only this tab's map is read, so
            // another tab's filters do not affect this flow.
            snapshotFlow { currentCashFlowRequest(direction, type, listType) }
                .flatMapLatest { cashFlowRequest ->
                    cashFlowRepository.getCashFlowData(direction, cashFlowRequest)
                }
                .cachedIn(viewModelScope)
        }
    }

    fun setCashFlowDirection(direction: CashFlowDirection) {
        // Affects only later print, export and delete calls; no paged flow reads this state.
        cashFlowDirection.value = direction
    }

    fun setCashFlowType(type: CashFlowType) {
        cashFlowType.value = type
        // The type name is written into the Type item of all three maps, whichever list is shown.
        // Because the paged flows read every item of their map, this write also re-runs the
        // request builder of each flow built over these maps.
        contactFilterConfigs[ContactCashFlowFilter.Type]?.value?.value = type.name
        otherFilterConfigs[OtherCashFlowFilter.Type]?.value?.value = type.name
        sourceFilterConfigs[SourceCashFlowFilter.Type]?.value?.value = type.name
    }

    fun setCashFlowListType(type: CashFlowListType) {
        cashFlowListType.value = type
    }

    fun setCashFlowViewData(
        direction: CashFlowDirection,
        type: CashFlowType?,
        cashFlowId: Long?,
        invoiceId: Long? = null
    ) {
        // Setting both ids to null empties the transaction list. Setting either id starts a load
        // for that pair.
        cashFlowViewDirection.value = direction
        cashFlowViewCashFlowId.value = cashFlowId
        cashFlowViewInvoiceId.value = invoiceId
    }

    fun getCashFlowDetail(cashFlowId: Long) {
        viewModelScope.launch {
            // Each call starts its own collection, and later calls do not cancel earlier ones.
            // Emissions go to CashFlowDetailCollector together with this view model and the id.
            cashFlowRepository.getCashFlowDetail(CashFlowDetailRequest(cashFlowId))
                .onStart { cashFlowDetailData.value = State.Loading }
                .collect(CashFlowDetailCollector(this@CashFlowViewModel, cashFlowId))
        }
    }

    fun getCashFlowOperationData(cashFlowId: Long) {
        viewModelScope.launch {
            // Unlike getCashFlowDetail, results go straight into cashFlowDetailData without the
            // collector, so this path never writes cashFlowDetailCache.
            cashFlowRepository.getCashFlowOperationData(CashFlowDetailRequest(cashFlowId))
                .onStart { cashFlowDetailData.value = State.Loading }
                .collect { cashFlowDetailData.value = it }
        }
    }

    fun loadCashFlowViewDetail(cashFlowId: Long) {
        getCashFlowDetail(cashFlowId)
    }

    fun getCachedCashFlowDetail(cashFlowId: Long): CashFlowDetailsDataResponse? {
        // Returns null for an id with no entry. It never starts a load itself.
        return cashFlowDetailCache[cashFlowId]
    }

    fun clearOperationCashFlowState() {
        // Only the four add and edit states are reset. Print, receipt print, export, delete and
        // detail keep their last value.
        addReceiveData.value = State.Empty
        editReceiveData.value = State.Empty
        addPaymentData.value = State.Empty
        editPaymentData.value = State.Empty
    }

    fun addReceive(request: AddReceiveRequest) {
        viewModelScope.launch {
            // Loading is set when collection starts, before the repository flow produces anything,
            // and every later emission replaces it. The edit and payment functions below follow
            // the same order on their own states.
            cashFlowRepository.addReceive(request)
                .onStart { addReceiveData.value = State.Loading }
                .collect { addReceiveData.value = it }
        }
    }

    fun editReceive(request: EditReceiveRequest) {
        viewModelScope.launch {
            cashFlowRepository.editReceive(request)
                .onStart { editReceiveData.value = State.Loading }
                .collect { editReceiveData.value = it }
        }
    }

    fun addPayment(request: AddPaymentRequest) {
        viewModelScope.launch {
            cashFlowRepository.addPayment(request)
                .onStart { addPaymentData.value = State.Loading }
                .collect { addPaymentData.value = it }
        }
    }

    fun editPayment(request: EditPaymentRequest) {
        viewModelScope.launch {
            cashFlowRepository.editPayment(request)
                .onStart { editPaymentData.value = State.Loading }
                .collect { editPaymentData.value = it }
        }
    }

    fun getOrderColumn(type: CashFlowType, listType: CashFlowListType): CashFlowOrderColumn {
        val orderKey = when (listType) {
            // For ALL the map depends on whether the type is CONTACT; for ITEMS the source map is
            // used whatever the type. This is the same choice getFilterConfigs makes.
            CashFlowListType.ALL -> if (type == CashFlowType.CONTACT) ContactCashFlowFilter.OrderColumn else OtherCashFlowFilter.OrderColumn
            CashFlowListType.ITEMS -> SourceCashFlowFilter.OrderColumn
        }
        // A missing item, a null value, or a string that names no CashFlowOrderColumn constant all
        // fall back to DATE_DESC. In the last case valueOf throws and runCatching turns that into
        // null.
        val value = getFilterConfigs(type, listType)[orderKey]?.value?.value as String?
        return value?.let { runCatching { CashFlowOrderColumn.valueOf(it) }.getOrNull() }
            ?: CashFlowOrderColumn.DATE_DESC
    }

    fun setOrderColumn(type: CashFlowType, listType: CashFlowListType, order: CashFlowOrderColumn) {
        val orderKey = when (listType) {
            CashFlowListType.ALL -> if (type == CashFlowType.CONTACT) ContactCashFlowFilter.OrderColumn else OtherCashFlowFilter.OrderColumn
            CashFlowListType.ITEMS -> SourceCashFlowFilter.OrderColumn
        }
        // Stores the constant's name, which getOrderColumn and the request builders parse back
        // with valueOf. Writing it re-runs the paged flow of that tab.
        getFilterConfigs(type, listType)[orderKey]?.value?.value = order.name
    }

    fun updateFilters(
        type: CashFlowType,
        listType: CashFlowListType,
        filterValues: Map<Filter, FilterMutableItem>
    ) {
        // A key the target map lacks finds no item and is skipped, so this never adds entries;
        // only existing items change.
        val target = getFilterConfigs(type, listType)
        filterValues.forEach { (name, filterValue) ->
            target[name]?.value?.value = filterValue.value.value
            // The three values are copied one by one into the target's own states rather than
            // sharing the items passed in. Later edits to the caller's items therefore do not
            // reach the view model's filters.
            target[name]?.secondValue?.value = filterValue.secondValue.value
            target[name]?.filterType?.value = filterValue.filterType.value
        }
    }

    /**
     * The cast only changes the static key type; the same map object is returned and nothing is
     * copied. Writes through its items therefore change the view model's filters and reload that
     * tab.
     */
    @Suppress("UNCHECKED_CAST")
    fun getFilterConfigs(type: CashFlowType, listType: CashFlowListType): Map<Filter, FilterMutableItem> {
        return when (listType) {
            CashFlowListType.ALL -> if (type == CashFlowType.CONTACT) {
                contactFilterConfigs as MutableMap<Filter, FilterMutableItem>
            } else {
                otherFilterConfigs as MutableMap<Filter, FilterMutableItem>
            }
            CashFlowListType.ITEMS -> sourceFilterConfigs as MutableMap<Filter, FilterMutableItem>
        }
    }

    fun cashFlowPrint(pageType: PageType, printColumnList: List<PrintColumn>, selectedIds: List<Long>) {
        viewModelScope.launch {
            // The request is rebuilt from the current selections and filters when the coroutine
            // runs, so it reflects what the filters hold at that moment.
            val payload = currentCashFlowPayload()
            val request = CashFlowListPrintRequest(
                payload.request,
                pageType,
                printColumnList,
                selectedIds
            )
            cashFlowRepository.cashFlowListPrint(payload.direction, request)
                .onStart { printData.value = State.Loading }
                .collect { printData.value = it }
        }
    }

    fun printCashFlowReceipts(request: PrintCashFlowReceiptRequest) {
        viewModelScope.launch {
            cashFlowRepository.printCashFlowReceipts(request)
                .onStart { cashFlowReceiptPrintData.value = State.Loading }
                .collect { cashFlowReceiptPrintData.value = it }
        }
    }

    fun cashFlowExportExcel(selectedIds: List<Long>) {
        viewModelScope.launch {
            val payload = currentCashFlowPayload()
            // Export reuses the print request shape with no page type and an empty column list;
            // only the filters and selected ids vary.
            val request = CashFlowListPrintRequest(
                payload.request,
                null,
                ArrayList(),
                selectedIds
            )
            cashFlowRepository.cashFlowListExportExcel(payload.direction, request)
                .onStart { exportExcelData.value = State.Loading }
                .collect { exportExcelData.value = it }
        }
    }

    fun deleteCashFlow(ids: List<Long>) {
        viewModelScope.launch {
            // Read when the coroutine starts, so the delete is sent under whichever direction is
            // selected at that point.
            val direction = cashFlowDirection.value
            cashFlowRepository.deleteCashFlow(direction, ids)
                .onStart { deleteCashFlowData.value = State.Loading }
                .collect { deleteCashFlowData.value = it }
        }
    }

    /**
     * Reads all three selection states at one point, so print and export get a direction and a
     * request built from the same combination. CashFlowPayload carries the pair.
     */
    private fun currentCashFlowPayload(): CashFlowPayload {
        val direction = cashFlowDirection.value
        val type = cashFlowType.value
        val listType = cashFlowListType.value
        val request = currentCashFlowRequest(direction, type, listType)
        return CashFlowPayload(direction, request)
    }

    private fun currentCashFlowRequest(
        direction: CashFlowDirection,
        type: CashFlowType,
        listType: CashFlowListType
    ): CashFlowListRequest {
        // The map choice matches getFilterConfigs. For example, ITEMS with CONTACT still uses the
        // source map, while ALL with CONTACT uses the contact map.
        return when (listType) {
            CashFlowListType.ALL -> {
                if (type == CashFlowType.CONTACT) {
                    contactFilterConfigs.getContactCashFlowRequest(type, listType, direction)
                } else {
                    otherFilterConfigs.getOtherCashFlowRequest(type, listType, direction)
                }
            }

            CashFlowListType.ITEMS -> {
                sourceFilterConfigs.getSourceCashFlowRequest(type, listType, direction)
            }
        }
    }
}

// Snapshots the current values of the mutable filter items and keys the result by the filter's string form.
private fun Map<out Filter, FilterMutableItem>.toFilterItems() = mapValues {
    // Reading filterType, value and secondValue here is what lets snapshotFlow track every item.
    // Keys become strings, so the lookups below use each filter's toString(); if two keys gave the
    // same string, mapKeys would keep the later entry.
    FilterItem(it.value.filterType.value, it.value.value.value, it.value.secondValue.value)
}.mapKeys { it.key.toString() }.toMutableMap()

// Builds the contact cash-flow list request from the filter map, reading each filter's value and second value.
fun Map<ContactCashFlowFilter, FilterMutableItem>.getContactCashFlowRequest(
    type: CashFlowType,
    listType: CashFlowListType = CashFlowListType.ALL,
    direction: CashFlowDirection = CashFlowDirection.RECEIVE,
): CashFlowListRequest {
    // Works on a plain copy of the current values, so later edits to the items do not change this
    // request.
    val filters = toFilterItems()
    // Same fallback as getOrderColumn: no value, or a name that is not a constant, gives
    // DATE_DESC.
    val orderColumn = filters[ContactCashFlowFilter.OrderColumn.toString()]?.value?.let {
        runCatching { CashFlowOrderColumn.valueOf(it) }.getOrNull()
    } ?: CashFlowOrderColumn.DATE_DESC
    // Text that is not a whole number, such as "12a", or one outside the Long range becomes null.
    // That bound is then sent as null rather than throwing.
    val numberFrom = filters[ContactCashFlowFilter.Number.toString()]?.value?.toLongOrNull()
    val numberTo = filters[ContactCashFlowFilter.Number.toString()]?.secondValue?.toLongOrNull()
    val numberComparison = filters.getFilterType(ContactCashFlowFilter.Number)
    val documentNumberFrom =
        filters[ContactCashFlowFilter.DocumentNumber.toString()]?.value?.toLongOrNull()
    val documentNumberTo =
        filters[ContactCashFlowFilter.DocumentNumber.toString()]?.secondValue?.toLongOrNull()
    val documentNumberComparison = filters.getFilterType(ContactCashFlowFilter.DocumentNumber)
    val dateFrom = filters[ContactCashFlowFilter.Date.toString()]?.value?.toDate()
    val dateTo = filters[ContactCashFlowFilter.Date.toString()]?.secondValue?.toDate()
    val dateComparison = filters.getFilterType(ContactCashFlowFilter.Date)
    val descriptionValue = filters[ContactCashFlowFilter.Description.toString()]?.value
    val descriptionComparison = filters.getFilterType(ContactCashFlowFilter.Description)
    val amountPriceFrom = filters[ContactCashFlowFilter.AmountPrice.toString()]?.value
        ?.toDecimalOrNull()?.toDecimal()
    val amountPriceTo = filters[ContactCashFlowFilter.AmountPrice.toString()]?.secondValue
        ?.toDecimalOrNull()?.toDecimal()
    val amountPriceComparison = filters.getFilterType(ContactCashFlowFilter.AmountPrice)
    // The project value is passed on as its raw string, with no parsing.
    val projectId = filters[ContactCashFlowFilter.Project.toString()]?.value
    val projectComparison = filters.getFilterType(ContactCashFlowFilter.Project)
    val invoiceNumberFrom =
        filters[ContactCashFlowFilter.InvoiceNumber.toString()]?.value?.toLongOrNull()
    val invoiceNumberTo =
        filters[ContactCashFlowFilter.InvoiceNumber.toString()]?.secondValue?.toLongOrNull()
    val invoiceNumberComparison = filters.getFilterType(ContactCashFlowFilter.InvoiceNumber)
    // Arguments are positional. The four nulls after the date comparison sit where
    // getSourceCashFlowRequest passes account name and contact name with their comparisons. The
    // last three carry the invoice number range, which only this contact builder fills.
    return CashFlowListRequest(
        null,
        null,
        orderColumn,
        type,
        listType,
        direction,
        numberFrom,
        numberTo,
        numberComparison,
        documentNumberFrom,
        documentNumberTo,
        documentNumberComparison,
        dateFrom,
        dateTo,
        dateComparison,
        null,
        null,
        null,
        null,
        descriptionValue,
        descriptionComparison,
        amountPriceFrom,
        amountPriceTo,
        amountPriceComparison,
        projectId,
        projectComparison,
        invoiceNumberFrom,
        invoiceNumberTo,
        invoiceNumberComparison,
    )
}

/**
 * Follows the same steps as the contact builder for the other map, but converts each snapshot item
 * inline when building the request. The three invoice number slots are always null.
 */
fun Map<OtherCashFlowFilter, FilterMutableItem>.getOtherCashFlowRequest(
    type: CashFlowType,
    listType: CashFlowListType = CashFlowListType.ALL,
    direction: CashFlowDirection = CashFlowDirection.RECEIVE
): CashFlowListRequest {
    val filters = toFilterItems()
    val orderColumn = filters[OtherCashFlowFilter.OrderColumn.toString()]?.value?.let {
        runCatching { CashFlowOrderColumn.valueOf(it) }.getOrNull()
    } ?: CashFlowOrderColumn.DATE_DESC
    // Each of these is the snapshot item, or null when the map has no such key; the safe calls
    // below then send null for every field of a missing item.
    val number = filters[OtherCashFlowFilter.Number.toString()]
    val documentNumber = filters[OtherCashFlowFilter.DocumentNumber.toString()]
    val date = filters[OtherCashFlowFilter.Date.toString()]
    val description = filters[OtherCashFlowFilter.Description.toString()]
    val amount = filters[OtherCashFlowFilter.AmountPrice.toString()]
    val project = filters[OtherCashFlowFilter.Project.toString()]
    // Arguments follow the request's constructor order; fields this list does not filter on stay null.
    return CashFlowListRequest(
        null,
        null,
        orderColumn,
        type,
        listType,
        direction,
        number?.value?.toLongOrNull(),
        number?.secondValue?.toLongOrNull(),
        filters.getFilterType(OtherCashFlowFilter.Number),
        documentNumber?.value?.toLongOrNull(),
        documentNumber?.secondValue?.toLongOrNull(),
        filters.getFilterType(OtherCashFlowFilter.DocumentNumber),
        date?.value?.toDate(),
        date?.secondValue?.toDate(),
        filters.getFilterType(OtherCashFlowFilter.Date),
        null,
        null,
        null,
        null,
        description?.value,
        filters.getFilterType(OtherCashFlowFilter.Description),
        amount?.value?.toDecimalOrNull()?.toDecimal(),
        amount?.secondValue?.toDecimalOrNull()?.toDecimal(),
        filters.getFilterType(OtherCashFlowFilter.AmountPrice),
        project?.value,
        filters.getFilterType(OtherCashFlowFilter.Project),
        null,
        null,
        null
    )
}

/**
 * The item-list form of getOtherCashFlowRequest: it also sends the account and contact name
 * filters, and no invoice number.
 */
fun Map<SourceCashFlowFilter, FilterMutableItem>.getSourceCashFlowRequest(
    type: CashFlowType,
    listType: CashFlowListType = CashFlowListType.ITEMS,
    direction: CashFlowDirection = CashFlowDirection.RECEIVE
): CashFlowListRequest {
    val filters = toFilterItems()
    val orderColumn = filters[SourceCashFlowFilter.OrderColumn.toString()]?.value?.let {
        runCatching { CashFlowOrderColumn.valueOf(it) }.getOrNull()
    } ?: CashFlowOrderColumn.DATE_DESC
    // Number and document number bounds parse as in the contact builder, so non-numeric text for
    // either bound becomes null.
    val number = filters[SourceCashFlowFilter.Number.toString()]
    val documentNumber = filters[SourceCashFlowFilter.DocumentNumber.toString()]
    val date = filters[SourceCashFlowFilter.Date.toString()]
    val amount = filters[SourceCashFlowFilter.AmountPrice.toString()]
    // AccountName and ContactName fill the four slots the other two builders leave null. The
    // default list type here is ITEMS, while the other builders default to ALL.
    return CashFlowListRequest(
        null,
        null,
        orderColumn,
        type,
        listType,
        direction,
        number?.value?.toLongOrNull(),
        number?.secondValue?.toLongOrNull(),
        filters.getFilterType(SourceCashFlowFilter.Number),
        documentNumber?.value?.toLongOrNull(),
        documentNumber?.secondValue?.toLongOrNull(),
        filters.getFilterType(SourceCashFlowFilter.DocumentNumber),
        date?.value?.toDate(),
        date?.secondValue?.toDate(),
        filters.getFilterType(SourceCashFlowFilter.Date),
        filters[SourceCashFlowFilter.AccountName.toString()]?.value,
        filters.getFilterType(SourceCashFlowFilter.AccountName),
        filters[SourceCashFlowFilter.ContactName.toString()]?.value,
        filters.getFilterType(SourceCashFlowFilter.ContactName),
        filters[SourceCashFlowFilter.Description.toString()]?.value,
        filters.getFilterType(SourceCashFlowFilter.Description),
        amount?.value?.toDecimalOrNull()?.toDecimal(),
        amount?.secondValue?.toDecimalOrNull()?.toDecimal(),
        filters.getFilterType(SourceCashFlowFilter.AmountPrice),
        filters[SourceCashFlowFilter.Project.toString()]?.value,
        filters.getFilterType(SourceCashFlowFilter.Project),
        null,
        null,
        null
    )
}
