/*
 * Keeps the invoice screens' state in Compose snapshot state: one set of list filters per invoice
 * type, plus an observable result for each repository operation. The current filters of a type are
 * turned into an InvoiceListRequest by the top-level builders at the end. snapshotFlow re-reads
 * them, so any filter edit emits a new request, and flatMapLatest swaps in a fresh paging flow.
 * Each operation method launches in viewModelScope and sets its state to Loading before the first
 * emission. It then stores the Success or Error that the repository flow emits. The clear and set
 * methods reset or change these states between screens.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.EditInvoiceRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.InvoiceDetailResponse
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceItemResponse
import com.garvatia.aino.data.model.InvoiceListPrintRequest
import com.garvatia.aino.data.model.InvoiceListRequest
import com.garvatia.aino.data.model.InvoiceMultiIdBooleanRequest
import com.garvatia.aino.data.model.InvoiceMultiIdRequest
import com.garvatia.aino.data.model.InvoiceOperationDataResponse
import com.garvatia.aino.data.model.InvoiceOrderColumn
import com.garvatia.aino.data.model.InvoiceProductItemResponse
import com.garvatia.aino.data.model.InvoiceProductListDataResponse
import com.garvatia.aino.data.model.InvoiceProductListRequest
import com.garvatia.aino.data.model.InvoiceTransactionSummaryResponse
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferenceListResponse
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.ProductPriceListItemResponse
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.InvoiceRepository
import com.garvatia.aino.kmp.data.repository.ProductRepository
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.columns.InvoiceFilter
import com.garvatia.aino.kmp.ui.model.columns.WasteInvoiceFilter
import com.garvatia.aino.utils.getDateNow
import com.garvatia.aino.utils.toDateString
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filter maps, paging flows and result states live as long as this ViewModel. Switching between
 * invoice types keeps each type's filters instead of rebuilding them.
 */
class InvoiceViewModel(
    val invoiceRepository: InvoiceRepository,
    private val productRepository: ProductRepository
) : ViewModel() {
    /**
     * Only the default for currentInvoiceRequest reads this. Print and Excel export therefore use
     * the filters of whichever type is selected here, while each paging flow is bound to the type
     * it was created with.
     */
    val invoiceType = mutableStateOf(InvoiceType.SALE)

    /**
     * Each of the four main types gets its own independent map, so sale filters never leak into
     * purchase lists. WASTE has a separate map below. Any other type, such as INVENTORY, has no
     * entry, and getValue on it throws NoSuchElementException.
     */
    private val invoiceFilterConfigsByType = mutableMapOf(
        InvoiceType.SALE to createMainInvoiceFilterConfigs(InvoiceType.SALE),
        InvoiceType.PURCHASE to createMainInvoiceFilterConfigs(InvoiceType.PURCHASE),
        InvoiceType.RETURN_FROM_SALE to createMainInvoiceFilterConfigs(InvoiceType.RETURN_FROM_SALE),
        InvoiceType.RETURN_FROM_PURCHASE to createMainInvoiceFilterConfigs(InvoiceType.RETURN_FROM_PURCHASE)
    )

    /**
     * Created once at construction; getFilterConfigs and currentInvoiceRequest route
     * InvoiceType.WASTE here instead of to the per-type map.
     */
    private val wasteFilterConfigs = createWasteInvoiceFilterConfigs()
    /**
     * Holds one paging flow per type. Repeated calls, for example on every recomposition, return
     * the same cached flow instead of starting a new load.
     */
    private val invoicePagingCache = mutableMapOf<InvoiceType, Flow<PagingData<InvoiceItemResponse>>>()

    /**
     * getOrPut builds the pipeline only on the first call for a type. Later calls return the
     * cached flow even if the filters have changed since, because the flow itself reacts to those
     * changes.
     */
    fun getInvoiceDataPaging(type: InvoiceType): Flow<PagingData<InvoiceItemResponse>> {
        return invoicePagingCache.getOrPut(type) {
            // The type is passed explicitly, so this flow ignores invoiceType. The block reads the
            // snapshot filter values of that type, and a changed value produces a new request.
            // flatMapLatest then cancels the previous paging source. cachedIn keeps loaded pages
            // in viewModelScope, so a new collector reuses them.
            snapshotFlow { currentInvoiceRequest(type) }
                .flatMapLatest { request -> invoiceRepository.getInvoiceData(request) }
                .cachedIn(viewModelScope)
        }
    }

    /**
     * Changing the type does not touch any paging flow. It only changes which filters invoicePrint
     * and invoiceExportExcel send.
     */
    fun setInvoiceType(type: InvoiceType) {
        invoiceType.value = type
    }

    /**
     * The order is stored as the enum name string in the OrderColumn filter item. For example,
     * "DUE_DATE_ASC" maps to DUE_DATE_ASC. A missing item, a null value, or an unknown name like
     * "FOO" (valueOf throws, runCatching swallows it) all give DATE_DESC.
     */
    fun getOrderColumn(type: InvoiceType): InvoiceOrderColumn {
        val key: Filter = if (type == InvoiceType.WASTE) WasteInvoiceFilter.OrderColumn else InvoiceFilter.OrderColumn
        val filterItem = getFilterConfigs(type)[key]
        return (filterItem?.value?.value as String?)
            ?.let { runCatching { InvoiceOrderColumn.valueOf(it) }.getOrNull() }
            ?: InvoiceOrderColumn.DATE_DESC
    }

    /**
     * Writing the name into the snapshot state re-triggers the paging flow of that type. If the
     * key is absent, the safe calls make this a no-op.
     */
    fun setOrderColumn(type: InvoiceType, order: InvoiceOrderColumn) {
        val key: Filter = if (type == InvoiceType.WASTE) WasteInvoiceFilter.OrderColumn else InvoiceFilter.OrderColumn
        getFilterConfigs(type)[key]?.value?.value = order.name
    }

    /**
     * Sets up the list of invoices due by today that still have an open balance. Only DueDate,
     * Remaining and the order are changed; other filters keep their values. WASTE returns early
     * because its map has no such keys. INVENTORY returns early because it has no map, so getValue
     * would throw.
     */
    fun applyDueInvoiceFilters(
        type: InvoiceType,
        orderColumn: InvoiceOrderColumn = InvoiceOrderColumn.DUE_DATE_ASC
    ) {
        if (type == InvoiceType.WASTE || type == InvoiceType.INVENTORY) return
        val targetMap = invoiceFilterConfigsByType.getValue(type)
        targetMap[InvoiceFilter.DueDate]?.apply {
            filterType.value = FilterType.LESS_EQUALS_THAN
            // The date goes in as a string, as all filter values are stored. secondValue is
            // cleared so a leftover second bound from an earlier range filter is not sent with the
            // single comparison.
            value.value = getDateNow().toDateString()
            secondValue.value = null
        }
        targetMap[InvoiceFilter.Remaining]?.apply {
            filterType.value = FilterType.GREATER_THAN
            // Stored as the string "0". getMainInvoiceRequest later reads Remaining as a Decimal,
            // so GREATER_THAN "0" keeps only invoices with a balance above zero.
            value.value = "0"
            secondValue.value = null
        }
        // The default DUE_DATE_ASC puts the earliest due invoices first. Like the two filters
        // above, this write re-triggers that type's paging flow.
        targetMap[InvoiceFilter.OrderColumn]?.value?.value = orderColumn.name
    }

    /**
     * Copies value, second value and filter type into the existing items instead of replacing
     * them. The MutableState objects that the paging snapshotFlow and the UI read stay the same,
     * and the caller's map is not shared afterwards. Keys missing from the target map are skipped
     * by the safe calls.
     */
    fun updateFilters(
        type: InvoiceType,
        filterValues: Map<Filter, FilterMutableItem>
    ) {
        val targetMap = getFilterConfigs(type)
        filterValues.forEach { filter ->
            targetMap[filter.key]?.value?.value = filter.value.value.value
            targetMap[filter.key]?.secondValue?.value = filter.value.secondValue.value
            targetMap[filter.key]?.filterType?.value = filter.value.filterType.value
        }
    }

    /**
     * The casts widen the key type to the Filter interface. They work at runtime because generic
     * types are erased and both maps come from mutableStateMapOf. Callers must still index with
     * keys of the matching kind: WasteInvoiceFilter for WASTE, InvoiceFilter otherwise.
     */
    fun getFilterConfigs(type: InvoiceType): MutableMap<Filter, FilterMutableItem> {
        return if (type == InvoiceType.WASTE) {
            wasteFilterConfigs as MutableMap<Filter, FilterMutableItem>
        } else {
            invoiceFilterConfigsByType.getValue(type) as MutableMap<Filter, FilterMutableItem>
        }
    }

    fun invoicePrint(pageType: PageType, printColumnList: List<PrintColumn>, selectedIds: List<Long>) {
        // If this is called again while a request is running, a second coroutine starts, and both
        // write printData; the value from whichever finishes last remains. The filters sent are
        // those of invoiceType.value at call time.
        viewModelScope.launch {
            invoiceRepository.invoiceListPrint(
                InvoiceListPrintRequest(
                    filters = currentInvoiceRequest(),
                    pageType = pageType,
                    printColumnList = printColumnList,
                    selectedIds = selectedIds
                )
            )
                .onStart {
                    // Loading is set before the first emission and lasts until Success or Error.
                    printData.value = State.Loading
                }
                .collect {
                    // Only Success and Error are copied; any other State the repository emits is
                    // dropped, so printData keeps the Loading set in onStart.
                    when (it) {
                        is State.Success -> printData.value = it
                        is State.Error -> printData.value = it
                        else -> Unit
                    }
                }
        }
    }

    /**
     * Uses the same filter snapshot as invoicePrint, but with a null pageType and an empty column
     * list. Only the current filters and selectedIds shape the export; the result goes to
     * exportExcelData.
     */
    fun invoiceExportExcel(selectedIds: List<Long>) {
        viewModelScope.launch {
            invoiceRepository.invoiceListExportExcel(
                InvoiceListPrintRequest(
                    filters = currentInvoiceRequest(),
                    pageType = null,
                    printColumnList = arrayListOf(),
                    selectedIds = selectedIds
                )
            )
                .onStart {
                    exportExcelData.value = State.Loading
                }
                .collect {
                    when (it) {
                        is State.Success -> exportExcelData.value = it
                        is State.Error -> exportExcelData.value = it
                        else -> Unit
                    }
                }
        }
    }

    /**
     * The request is passed through unchanged. Unlike invoicePrint, no list filters are attached;
     * the result is observed in invoicePrintData.
     */
    fun printInvoices(request: com.garvatia.aino.data.model.PrintInvoiceRequest) {
        viewModelScope.launch {
            invoiceRepository.printInvoices(request)
                .onStart {
                    invoicePrintData.value = State.Loading
                }
                .collect {
                    when (it) {
                        is State.Success -> invoicePrintData.value = it
                        is State.Error -> invoicePrintData.value = it
                        else -> Unit
                    }
                }
        }
    }

    /**
     * Same Loading, then Success or Error pattern as printInvoices, but the result goes to
     * invoiceAddressLabelPrintData so the two prints can be observed separately.
     */
    fun printInvoiceAddressLabels(request: com.garvatia.aino.data.model.PrintInvoiceAddressLabelRequest) {
        viewModelScope.launch {
            invoiceRepository.printInvoiceAddressLabels(request)
                .onStart {
                    invoiceAddressLabelPrintData.value = State.Loading
                }
                .collect {
                    when (it) {
                        is State.Success -> invoiceAddressLabelPrintData.value = it
                        is State.Error -> invoiceAddressLabelPrintData.value = it
                        else -> Unit
                    }
                }
        }
    }

    /**
     * Only deleteInvoiceData changes here. Nothing in this method refreshes the invoice paging
     * flow, whose requests change only when filters change.
     */
    fun deleteInvoice(invoiceMultiIdRequest: InvoiceMultiIdRequest) {
        viewModelScope.launch {
            invoiceRepository.deleteInvoice(invoiceMultiIdRequest)
                .onStart {
                    deleteInvoiceData.value = State.Loading
                }
                .collect {
                    when (it) {
                        is State.Success -> {
                            deleteInvoiceData.value = it
                        }

                        is State.Error -> {
                            deleteInvoiceData.value = it
                        }

                        else -> Unit
                    }
                }
        }
    }

    /**
     * Sends the request unchanged; the result string lands in changeInvoiceCheckoutData,
     * independent of the return flag state below.
     */
    fun changeCheckoutInvoice(invoiceMultiIdBooleanRequest: InvoiceMultiIdBooleanRequest) {
        viewModelScope.launch {
            invoiceRepository.changeInvoiceCheckout(invoiceMultiIdBooleanRequest)
                .onStart {
                    changeInvoiceCheckoutData.value = State.Loading
                }
                .collect {
                    when (it) {
                        is State.Success -> {
                            changeInvoiceCheckoutData.value = it
                        }

                        is State.Error -> {
                            changeInvoiceCheckoutData.value = it
                        }

                        else -> Unit
                    }
                }
        }
    }

    /**
     * Same pattern as changeCheckoutInvoice, but writes changeInvoiceReturnData, so both toggles
     * can be pending at once without overwriting each other.
     */
    fun changeReturnInvoice(invoiceMultiIdBooleanRequest: InvoiceMultiIdBooleanRequest) {
        viewModelScope.launch {
            invoiceRepository.changeInvoiceReturn(invoiceMultiIdBooleanRequest)
                .onStart {
                    changeInvoiceReturnData.value = State.Loading
                }
                .collect {
                    when (it) {
                        is State.Success -> {
                            changeInvoiceReturnData.value = it
                        }

                        is State.Error -> {
                            changeInvoiceReturnData.value = it
                        }

                        else -> Unit
                    }
                }
        }
    }

    /**
     * The collector is given this ViewModel and the id, so what it stores can be tied to that
     * invoice. Loading is set on invoiceDetailData before the first emission.
     */
    fun getInvoiceDetail(invoiceId: Long) {
        viewModelScope.launch {
            invoiceRepository.getInvoiceDetail(InvoiceIdRequest(invoiceId))
                .onStart {
                    invoiceDetailData.value = State.Loading
                }
                .collect(InvoiceDetailCollector(this@InvoiceViewModel, invoiceId))
        }
    }

    /**
     * Mirrors getInvoiceDetail for the summary. Its collector also receives the ViewModel and the
     * id; Loading goes to invoiceTransactionSummaryData first.
     */
    fun getInvoiceTransactionSummary(invoiceId: Long) {
        viewModelScope.launch {
            invoiceRepository.getInvoiceTransactionSummary(InvoiceIdRequest(invoiceId))
                .onStart {
                    invoiceTransactionSummaryData.value = State.Loading
                }
                .collect(InvoiceTransactionSummaryCollector(this@InvoiceViewModel, invoiceId))
        }
    }

    /**
     * Only invoiceId is named, so the other request fields take their defaults. The result is a
     * full list in a State, not paging; clearOperationInvoiceProducts resets it.
     */
    fun getInvoiceProductsForOperation(invoiceId: Long) {
        viewModelScope.launch {
            invoiceRepository.getInvoiceProductListForOperation(
                InvoiceProductListRequest(invoiceId = invoiceId)
            )
                .onStart {
                    operationInvoiceProductListData.value = State.Loading
                }
                .collect {
                    when (it) {
                        is State.Success -> operationInvoiceProductListData.value = it
                        is State.Error -> operationInvoiceProductListData.value = it
                        else -> Unit
                    }
                }
        }
    }

    /**
     * Takes no input. A second call while one is in flight starts another collection, and both
     * write invoiceOperationPreferencesData.
     */
    fun getInvoiceOperationPreferences() {
        viewModelScope.launch {
            invoiceRepository.getInvoiceOperationPreferences()
                .onStart {
                    invoiceOperationPreferencesData.value = State.Loading
                }
                .collect {
                    when (it) {
                        is State.Success -> invoiceOperationPreferencesData.value = it
                        is State.Error -> invoiceOperationPreferencesData.value = it
                        else -> Unit
                    }
                }
        }
    }

    /**
     * Emissions go to InvoiceOperationDataCollector with this ViewModel and the id;
     * clearInvoiceOperationData resets the state to Empty.
     */
    fun getInvoiceOperationData(invoiceId: Long) {
        viewModelScope.launch {
            invoiceRepository.getInvoiceOperationData(InvoiceIdRequest(invoiceId))
                .onStart {
                    invoiceOperationData.value = State.Loading
                }
                .collect(InvoiceOperationDataCollector(this@InvoiceViewModel, invoiceId))
        }
    }

    /**
     * The IdResponse stays in addInvoiceData until clearInvoiceOperations resets it, so an
     * observer still sees an old Success until then.
     */
    fun addInvoice(request: AddInvoiceRequest) {
        viewModelScope.launch {
            invoiceRepository.addInvoice(request)
                .onStart {
                    addInvoiceData.value = State.Loading
                }
                .collect {
                    when (it) {
                        is State.Success -> {
                            addInvoiceData.value = it
                        }

                        is State.Error -> {
                            addInvoiceData.value = it
                        }

                        else -> Unit
                    }
                }
        }
    }

    /**
     * Shares its reset with addInvoice through clearInvoiceOperations; the result is kept in
     * editInvoiceData.
     */
    fun editInvoice(request: EditInvoiceRequest) {
        viewModelScope.launch {
            invoiceRepository.editInvoice(request)
                .onStart {
                    editInvoiceData.value = State.Loading
                }
                .collect {
                    when (it) {
                        is State.Success -> {
                            editInvoiceData.value = it
                        }

                        is State.Error -> {
                            editInvoiceData.value = it
                        }

                        else -> Unit
                    }
                }
        }
    }

    /**
     * ProductPriceListCollector stores every emitted state. On Success it also rebuilds
     * productPriceListItems, so the list and the state change together.
     */
    fun getProductPriceList() {
        viewModelScope.launch {
            productRepository.getProductPriceList()
                .onStart {
                    productPriceListData.value = State.Loading
                }
                .collect(ProductPriceListCollector(this@InvoiceViewModel))
        }
    }

    // Each barcode lookup gets its own id, which is passed along with its results.
    private var barcodeProductLookupCounter = 0L

    /**
     * The id is taken before launch, so ids follow call order even when coroutines finish out of
     * order. For example, scan A gets id 1 and scan B gets id 2. If A's Success arrives after B's,
     * the state holds id 1, and an observer comparing ids can tell it is not the latest lookup.
     */
    fun findProductByBarcode(barcode: String, productType: ProductType?) {
        val requestId = ++barcodeProductLookupCounter
        viewModelScope.launch {
            productRepository.findProductByBarcode(barcode, productType)
                .onStart {
                    barcodeProductLookupData.value = BarcodeProductLookupState(
                        id = requestId,
                        barcode = barcode,
                        state = State.Loading
                    )
                }
                .collect {
                    when (it) {
                        is State.Success -> {
                            barcodeProductLookupData.value = BarcodeProductLookupState(
                                id = requestId,
                                barcode = barcode,
                                state = it
                            )
                        }

                        is State.Error -> {
                            barcodeProductLookupData.value = BarcodeProductLookupState(
                                id = requestId,
                                barcode = barcode,
                                state = it
                            )
                        }

                        else -> Unit
                    }
                }
        }
    }

    /**
     * Delegates to getInvoiceDetail, so view and other screens share invoiceDetailData.
     */
    fun loadInvoiceViewDetail(invoiceId: Long) {
        getInvoiceDetail(invoiceId)
    }

    fun loadInvoiceViewTransactionSummary(invoiceId: Long) {
        getInvoiceTransactionSummary(invoiceId)
    }

    /**
     * Returns null when no entry exists for the id. Reading the snapshot map inside composition
     * subscribes the caller to later writes.
     */
    fun getCachedInvoiceDetail(invoiceId: Long): InvoiceDetailResponse? = invoiceDetailCache[invoiceId]

    fun getCachedInvoiceTransactionSummary(invoiceId: Long): InvoiceTransactionSummaryResponse? =
        invoiceTransactionSummaryCache[invoiceId]

    /**
     * Reading the filter values here is what lets snapshotFlow track them. When called with an
     * explicit type, invoiceType is not read, so a type switch does not re-trigger that flow. The
     * result is a plain request object built from the values at this moment.
     */
    private fun currentInvoiceRequest(type: InvoiceType = invoiceType.value): InvoiceListRequest {
        return if (type == InvoiceType.WASTE) {
            wasteFilterConfigs.getWasteInvoiceRequest(type)
        } else {
            invoiceFilterConfigsByType.getValue(type).getMainInvoiceRequest(type)
        }
    }

    /**
     * Drives invoiceProductDataPaging. Null means no invoice is selected, and that flow then emits
     * empty paging data.
     */
    val invoiceProductInvoiceId = mutableStateOf<Long?>(null)

    /**
     * Only the invoice id is set in the request; the first two arguments are null. Each change of
     * invoiceProductInvoiceId re-runs the block, and flatMapLatest cancels the previous product
     * list.
     */
    val invoiceProductDataPaging = snapshotFlow {
        val currentParams = InvoiceProductListRequest(null, null, invoiceProductInvoiceId.value)
        return@snapshotFlow currentParams
    }.flatMapLatest {
        if (it.invoiceId == null) {
            // Avoids a repository call when no invoice is selected and still gives collectors a
            // valid, empty PagingData.
            return@flatMapLatest flowOf(PagingData.empty<InvoiceProductItemResponse>())
        } else {
            return@flatMapLatest invoiceRepository.getInvoiceProductList(it)
        }
    }
        .cachedIn(viewModelScope)

    /**
     * Every result state starts as Empty. Its operation method moves it to Loading and then to
     * Success or Error, and a clear method, where one exists, moves it back.
     */
    val invoiceDetailData: MutableState<State<InvoiceDetailResponse>> = mutableStateOf(State.Empty)
    val invoiceOperationData: MutableState<State<InvoiceOperationDataResponse>> = mutableStateOf(State.Empty)
    val invoiceOperationPreferencesData: MutableState<State<PreferenceListResponse>> = mutableStateOf(State.Empty)
    val operationInvoiceProductListData: MutableState<State<InvoiceProductListDataResponse>> = mutableStateOf(State.Empty)
    val invoiceTransactionSummaryData: MutableState<State<InvoiceTransactionSummaryResponse>> = mutableStateOf(State.Empty)
    /**
     * Keyed by invoice id. Being snapshot maps, changes reach composables that read them through
     * getCachedInvoiceDetail or getCachedInvoiceTransactionSummary.
     */
    internal val invoiceDetailCache = mutableStateMapOf<Long, InvoiceDetailResponse>()
    internal val invoiceTransactionSummaryCache = mutableStateMapOf<Long, InvoiceTransactionSummaryResponse>()
    val printData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    val invoicePrintData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    val invoiceAddressLabelPrintData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    val exportExcelData: MutableState<State<FileResult>> = mutableStateOf(State.Empty)
    val deleteInvoiceData: MutableState<State<String>> = mutableStateOf(State.Empty)
    val changeInvoiceCheckoutData: MutableState<State<String>> = mutableStateOf(State.Empty)
    val changeInvoiceReturnData: MutableState<State<String>> = mutableStateOf(State.Empty)
    val addInvoiceData: MutableState<State<IdResponse>> = mutableStateOf(State.Empty)
    val editInvoiceData: MutableState<State<IdResponse>> = mutableStateOf(State.Empty)
    /**
     * Null until the first lookup. After that it holds a BarcodeProductLookupState with the
     * request id, the barcode and that lookup's state.
     */
    val barcodeProductLookupData: MutableState<BarcodeProductLookupState?> = mutableStateOf(null)
    val productPriceListData: MutableState<State<ProductPriceListDataResponse>> = mutableStateOf(State.Empty)
    /**
     * A snapshot list rebuilt on each successful price list load; it is not cleared on Loading or
     * Error, so the previous items stay visible.
     */
    val productPriceListItems = mutableStateListOf<SimpleListItem>()

    /**
     * Setting the same id again does not re-query the product list. The new request equals the old
     * one, and snapshotFlow only emits changed values.
     */
    fun setInvoiceProductInvoiceId(invoiceId: Long?) {
        invoiceProductInvoiceId.value = invoiceId
    }

    /**
     * An alias for the invoice view screen. It shares invoiceProductInvoiceId, so the view and any
     * other caller select the same product list.
     */
    fun setInvoiceViewInvoiceId(invoiceId: Long?) {
        setInvoiceProductInvoiceId(invoiceId)
    }

    /**
     * Both results are reset together, so an observer that acts on Success will not see the
     * previous add or edit result again.
     */
    fun clearInvoiceOperations() {
        addInvoiceData.value = State.Empty
        editInvoiceData.value = State.Empty
    }

    fun clearOperationInvoiceProducts() {
        operationInvoiceProductListData.value = State.Empty
    }

    fun clearInvoiceOperationData() {
        invoiceOperationData.value = State.Empty
    }

    fun clearInvoiceOperationPreferences() {
        invoiceOperationPreferencesData.value = State.Empty
    }

    fun clearInvoiceDetail() {
        invoiceDetailData.value = State.Empty
    }

    /**
     * Clears first, so a shorter list leaves no stale rows. Each item maps as id, order as text,
     * name; for example, id 7, order 2, name "Retail" becomes SimpleListItem(7, "2", "Retail").
     */
    internal fun setProductPriceListItems(items: List<ProductPriceListItemResponse>) {
        productPriceListItems.clear()
        productPriceListItems.addAll(
            items.map { SimpleListItem(it.id, it.order.toString(), it.name) }
        )
    }

    /**
     * Copies every emitted State into exportExcelData, Loading and Empty included, unlike the when
     * blocks, which keep only Success and Error.
     */
    private class ExportExcelCollector(
        private val viewModel: InvoiceViewModel,
    ) : FlowCollector<State<FileResult>> {
        override suspend fun emit(value: State<FileResult>) {
            viewModel.exportExcelData.value = value
        }
    }

    private class ProductPriceListCollector(
        private val viewModel: InvoiceViewModel,
    ) : FlowCollector<State<ProductPriceListDataResponse>> {
        /**
         * Stores the state before the items are rebuilt, so the Success state and its list are set
         * within the same emission.
         */
        override suspend fun emit(value: State<ProductPriceListDataResponse>) {
            viewModel.productPriceListData.value = value
            if (value is State.Success) {
                // A Success with null data or a null list becomes an empty list through orEmpty,
                // so the items are cleared rather than left unchanged.
                viewModel.setProductPriceListItems(value.data?.productPriceList.orEmpty())
            }
        }
    }
}

// Builds the filter configuration maps for invoices and waste invoices and converts
// mutable filter items into plain filter items keyed by the filter's name.

fun createMainInvoiceFilterConfigs (
    type: InvoiceType
): Map<InvoiceFilter, FilterMutableItem> = mutableStateMapOf(
    InvoiceFilter.OrderColumn to FilterMutableItem(value = mutableStateOf("DATE_DESC")),
    InvoiceFilter.InvoiceType to FilterMutableItem(
        value = mutableStateOf(type.name),
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    InvoiceFilter.Status to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.DocumentNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.InvoiceNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.Date to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.Reference to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
    InvoiceFilter.ContactName to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
    InvoiceFilter.TotalPrice to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.TotalCheckout to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.Remaining to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.DueDate to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    InvoiceFilter.Project to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))
)

/**
 * Unlike the main filters, the type filter holds the fixed string "WASTE". There are no status,
 * reference, contact, checkout, remaining or due date entries; a Description filter is added
 * instead.
 */
fun createWasteInvoiceFilterConfigs (): Map<WasteInvoiceFilter, FilterMutableItem> = mutableStateMapOf(
    WasteInvoiceFilter.OrderColumn to FilterMutableItem(value = mutableStateOf("DATE_DESC")),
    WasteInvoiceFilter.InvoiceType to FilterMutableItem(
        value = mutableStateOf("WASTE"),
        filterType = mutableStateOf(FilterType.EQUALS)
    ),
    WasteInvoiceFilter.DocumentNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    WasteInvoiceFilter.InvoiceNumber to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    WasteInvoiceFilter.Date to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    WasteInvoiceFilter.Description to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS)),
    WasteInvoiceFilter.TotalPrice to FilterMutableItem(filterType = mutableStateOf(FilterType.EQUALS)),
    WasteInvoiceFilter.Project to FilterMutableItem(filterType = mutableStateOf(FilterType.CONTAINS))
)

/**
 * Takes a plain copy of each item's three current values. Reading them inside snapshotFlow
 * registers the reads. Keys become their toString() text, and if two keys gave the same text,
 * mapKeys would keep only the last one.
 */
private fun Map<out Filter, FilterMutableItem>.toFilterItems() : MutableMap<String, FilterItem> {
    return this.mapValues { (_, item) ->
        FilterItem(
            filterType = item.filterType.value,
            value = item.value.value,
            secondValue = item.secondValue.value
        )
    }.mapKeys { it.key.toString() }.toMutableMap()
}

// Builds the InvoiceListRequest from the filter map, reading each filter's value and second value.
fun Map<InvoiceFilter, FilterMutableItem>.getMainInvoiceRequest(type: InvoiceType): InvoiceListRequest {
    // All fields below read from this one copy, so the request reflects a single consistent set of
    // filter values.
    return toFilterItems().let { mapFilterItems ->
        val page: Int? = null
        val size: Int? = null
        // An unknown stored order column falls back to the newest-first date order
        val orderBy = mapFilterItems[InvoiceFilter.OrderColumn.toString()]?.value?.let {
            runCatching { InvoiceOrderColumn.valueOf(it) }.getOrNull()
        } ?: InvoiceOrderColumn.DATE_DESC
        // Status sends a single value and no filter type.
        val status = mapFilterItems.getFilterValue<InvoiceStatus>(InvoiceFilter.Status)

        // Range-capable filters send a value, a second value and a filter type, so a two-value
        // filter type can bound the document number from both sides.
        val documentNumber = mapFilterItems.getFilterValue<Long>(InvoiceFilter.DocumentNumber)
        val documentNumberTo = mapFilterItems.getFilterSecondValue<Long>(InvoiceFilter.DocumentNumber)
        val documentNumberType = mapFilterItems.getFilterType(InvoiceFilter.DocumentNumber)

        val invoiceNumber = mapFilterItems.getFilterValue<Long>(InvoiceFilter.InvoiceNumber)
        val invoiceNumberTo = mapFilterItems.getFilterSecondValue<Long>(InvoiceFilter.InvoiceNumber)
        val invoiceNumberType = mapFilterItems.getFilterType(InvoiceFilter.InvoiceNumber)

        // The date filter is read as LocalDate, unlike DueDate further down, which is read as
        // LocalDateTime.
        val dateFrom = mapFilterItems.getFilterValue<LocalDate>(InvoiceFilter.Date)
        val dateTo = mapFilterItems.getFilterSecondValue<LocalDate>(InvoiceFilter.Date)
        val dateType = mapFilterItems.getFilterType(InvoiceFilter.Date)

        val reference = mapFilterItems.getFilterValue<String>(InvoiceFilter.Reference)
        val referenceType = mapFilterItems.getFilterType(InvoiceFilter.Reference)

        val contactName = mapFilterItems.getFilterValue<String>(InvoiceFilter.ContactName)
        val contactNameType = mapFilterItems.getFilterType(InvoiceFilter.ContactName)

        val totalPriceFrom = mapFilterItems.getFilterValue<Decimal>(InvoiceFilter.TotalPrice)
            ?.toDecimal()

        val totalPriceTo = mapFilterItems.getFilterSecondValue<Decimal>(InvoiceFilter.TotalPrice)
            ?.toDecimal()

        val totalPriceType = mapFilterItems.getFilterType(InvoiceFilter.TotalPrice)

        val totalCheckoutFrom = mapFilterItems.getFilterValue<Decimal>(InvoiceFilter.TotalCheckout)
            ?.toDecimal()

        val totalCheckoutTo = mapFilterItems.getFilterSecondValue<Decimal>(InvoiceFilter.TotalCheckout)
            ?.toDecimal()

        val totalCheckoutType = mapFilterItems.getFilterType(InvoiceFilter.TotalCheckout)

        val remainingFrom = mapFilterItems.getFilterValue<Decimal>(InvoiceFilter.Remaining)
            ?.toDecimal()

        val remainingTo = mapFilterItems.getFilterSecondValue<Decimal>(InvoiceFilter.Remaining)
            ?.toDecimal()

        val remainingType = mapFilterItems.getFilterType(InvoiceFilter.Remaining)

        // DueDate is read as LocalDateTime. applyDueInvoiceFilters fills this field with the
        // toDateString text of today's date.
        val dueDateFrom = mapFilterItems.getFilterValue<LocalDateTime>(InvoiceFilter.DueDate)

        val dueDateTo = mapFilterItems.getFilterSecondValue<LocalDateTime>(InvoiceFilter.DueDate)

        val dueDateType = mapFilterItems.getFilterType(InvoiceFilter.DueDate)

        // Like Reference and ContactName, Project sends a text value with its filter type and no
        // second value.
        val project = mapFilterItems.getFilterValue<String>(InvoiceFilter.Project)

        val projectType = mapFilterItems.getFilterType(InvoiceFilter.Project)

        // The main invoice filters have no description filter, so it is sent as null.
        InvoiceListRequest(
            page = page,
            pageSize = size,
            orderColumn = orderBy,
            type = type,

            status = status,

            documentNumber = documentNumber ,
            secondDocumentNumber = documentNumberTo,
            documentNumberFilterType = documentNumberType,

            invoiceNumber = invoiceNumber ,
            secondInvoiceNumber = invoiceNumberTo,
            invoiceNumberFilterType = invoiceNumberType,

            date = dateFrom,
            secondDate = dateTo,
            dateFilterType = dateType,

            reference = reference,
            referenceFilterType = referenceType,

            contactName = contactName,
            contactNameFilterType = contactNameType,

            description = null,
            descriptionFilterType = null,

            totalPrice = totalPriceFrom,
            secondTotalPrice = totalPriceTo,
            totalPriceFilterType = totalPriceType,

            totalCheckout = totalCheckoutFrom,
            secondTotalCheckout = totalCheckoutTo,
            totalCheckoutFilterType = totalCheckoutType,

            remaining = remainingFrom,
            secondRemaining = remainingTo,
            remainingFilterType = remainingType,

            dueDate = dueDateFrom,
            secondDueDate = dueDateTo,
            dueDateFilterType = dueDateType,

            project = project,
            projectFilterType = projectType,
        )
    }
}

/**
 * The waste-invoice form of getMainInvoiceRequest: waste invoices filter on description instead
 * of status, reference, contact, checkout, remaining and due date, which are sent as null.
 */
fun Map<WasteInvoiceFilter, FilterMutableItem>.getWasteInvoiceRequest(type: InvoiceType): InvoiceListRequest {
    // Same snapshot-then-build approach as getMainInvoiceRequest, reading every field from one
    // copy of the waste filter values.
    return toFilterItems().let { mapFilterItems ->
        val orderBy = mapFilterItems[WasteInvoiceFilter.OrderColumn.toString()]?.value?.let {
            runCatching { InvoiceOrderColumn.valueOf(it) }.getOrNull()
        } ?: InvoiceOrderColumn.DATE_DESC
        // page and pageSize are not passed here, so the InvoiceListRequest constructor defaults
        // apply to them.
        InvoiceListRequest(
            orderColumn = orderBy,
            type = type,
            status = null,
            documentNumber = mapFilterItems.getFilterValue<Long>(WasteInvoiceFilter.DocumentNumber),
            secondDocumentNumber = mapFilterItems.getFilterSecondValue<Long>(WasteInvoiceFilter.DocumentNumber),
            documentNumberFilterType = mapFilterItems.getFilterType(WasteInvoiceFilter.DocumentNumber),
            invoiceNumber = mapFilterItems.getFilterValue<Long>(WasteInvoiceFilter.InvoiceNumber),
            secondInvoiceNumber = mapFilterItems.getFilterSecondValue<Long>(WasteInvoiceFilter.InvoiceNumber),
            invoiceNumberFilterType = mapFilterItems.getFilterType(WasteInvoiceFilter.InvoiceNumber),
            date = mapFilterItems.getFilterValue<LocalDate>(WasteInvoiceFilter.Date),
            secondDate = mapFilterItems.getFilterSecondValue<LocalDate>(WasteInvoiceFilter.Date),
            dateFilterType = mapFilterItems.getFilterType(WasteInvoiceFilter.Date),
            reference = null,
            referenceFilterType = null,
            contactName = null,
            contactNameFilterType = null,
            description = mapFilterItems.getFilterValue<String>(WasteInvoiceFilter.Description),
            descriptionFilterType = mapFilterItems.getFilterType(WasteInvoiceFilter.Description),
            totalPrice = mapFilterItems.getFilterValue<Decimal>(WasteInvoiceFilter.TotalPrice)?.toDecimal(),
            secondTotalPrice = mapFilterItems.getFilterSecondValue<Decimal>(WasteInvoiceFilter.TotalPrice)?.toDecimal(),
            totalPriceFilterType = mapFilterItems.getFilterType(WasteInvoiceFilter.TotalPrice),
            totalCheckout = null,
            secondTotalCheckout = null,
            totalCheckoutFilterType = null,
            remaining = null,
            secondRemaining = null,
            remainingFilterType = null,
            dueDate = null,
            secondDueDate = null,
            dueDateFilterType = null,
            project = mapFilterItems.getFilterValue<String>(WasteInvoiceFilter.Project),
            projectFilterType = mapFilterItems.getFilterType(WasteInvoiceFilter.Project),
        )
    }
}
