/*
 * Drives the contact screens. Each list or tab has its own Compose state map of filter items, and
 * the extension builders at the bottom turn that map into a typed list request. snapshotFlow,
 * transformLatest and cachedIn then restart a paging stream whenever any state read while building
 * the request changes. Most tab requests also read the shared transactionContactId and
 * contactDetailFilters, which point them at one contact and one date range. One-shot actions
 * launch in viewModelScope and copy each repository State into a matching holder, which is set to
 * Loading as the flow starts.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeListPrintRequest
import com.garvatia.aino.data.model.ContactDraftOrderColumn
import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactListPrintRequest
import com.garvatia.aino.data.model.ContactMergeTransactionsRequest
import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.ContactOrderColumn
import com.garvatia.aino.data.model.ContactOtherAccountItemResponse
import com.garvatia.aino.data.model.ContactOtherAccountListRequest
import com.garvatia.aino.data.model.ContactOtherOrderColumn
import com.garvatia.aino.data.model.ContactProductInvoiceListRequest
import com.garvatia.aino.data.model.ContactProductTradeOrderColumn
import com.garvatia.aino.data.model.ContactTransactionDetailsItemResponse
import com.garvatia.aino.data.model.ContactTransactionOrderColumn
import com.garvatia.aino.data.model.ContactViewExportExcelRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.FilterType
import com.garvatia.aino.data.model.GroupListRequest
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.data.model.IdResponse
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.ProductPriceListDataResponse
import com.garvatia.aino.data.model.ProductPriceListItemResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.data.repository.ChequeRepository
import com.garvatia.aino.kmp.data.repository.ContactRepository
import com.garvatia.aino.kmp.data.repository.GroupRepository
import com.garvatia.aino.kmp.data.repository.InvoiceRepository
import com.garvatia.aino.kmp.ui.model.ContactDetailFilterState
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.columns.ContactDraftFilter
import com.garvatia.aino.kmp.ui.model.columns.ContactFilter
import com.garvatia.aino.kmp.ui.model.columns.ContactOtherFilter
import com.garvatia.aino.kmp.ui.model.columns.ContactProductTradeFilter
import com.garvatia.aino.kmp.ui.model.columns.ContactTransactionFilter
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeFilter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeColumn
import com.garvatia.aino.data.model.ContactListRequest
import com.garvatia.aino.kmp.ui.component.getFilterSecondValue
import com.garvatia.aino.kmp.ui.component.getFilterType
import com.garvatia.aino.kmp.ui.component.getFilterValue
import com.garvatia.aino.kmp.ui.model.FilterItem
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal
import com.garvatia.aino.data.model.ContactTransactionListRequest
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.ContactBalanceType
import com.garvatia.aino.data.model.ContactDraftListRequest
import com.garvatia.aino.data.model.ContactType
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.InventoryType
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.ProductType
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.utils.firstDayTime
import com.garvatia.aino.utils.lastDayTime
import com.garvatia.aino.utils.toDate
import com.garvatia.aino.utils.toDecimalOrNull
import kotlin.reflect.KClass
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import com.garvatia.aino.data.model.ContactOtherListRequest
import com.garvatia.aino.data.model.ContactProductTradeListRequest
import kotlinx.coroutines.flow.FlowCollector

/**
 * contactRepository is public and the invoice and cheque repositories are internal, so helper code
 * in the same module that receives this view model can reach them. groupRepository is only a
 * constructor parameter: it is used once, while the object is built, to create groupDataPaging and
 * is not kept as a property.
 */
class ContactViewModel(
    val contactRepository: ContactRepository,
    internal val invoiceRepository: InvoiceRepository,
    internal val chequeRepository: ChequeRepository,
    groupRepository: GroupRepository,
) : ViewModel() {

    /**
     * Holds the raw price-list response. productPriceListItems below is a flat id and name
     * projection of it, rebuilt by setProductPriceListItems whenever a Success arrives.
     */
    val productPriceListData = mutableStateOf<State<ProductPriceListDataResponse>>(State.Empty)
    /**
     * A SnapshotStateList, so composables reading it recompose when setProductPriceListItems
     * clears and refills it.
     */
    val productPriceListItems = mutableStateListOf<SimpleListItem>()

    /**
     * Result of the last addContact call. It stays at its last value until clearContactOperations
     * resets it to Empty, so a screen that reopens sees the old outcome unless it clears it first.
     */
    val addContactData = mutableStateOf<State<IdResponse>>(State.Empty)

    /**
     * Result of the last editContact call, reset together with addContactData by
     * clearContactOperations.
     */
    val editContactData = mutableStateOf<State<IdResponse>>(State.Empty)

    /**
     * Filled by getContactDetail. contactViewExcelFilePrefix also reads it: it takes the alias and
     * the title, first and last names only while this holds a Success.
     */
    val contactDetailData = mutableStateOf<State<ContactOperationRequest>>(State.Empty)
    val viewTotals = mutableStateOf(ContactViewTotals())

    /**
     * A MutableStateFlow rather than Compose state, so snapshotFlow blocks do not track it. It is
     * internal so that module code outside the class can write it, while the UI only sees the
     * read-only contactItemData view below.
     */
    internal val _contactItemData = MutableStateFlow<State<ContactItemResponse>>(State.Empty)
    val contactItemData: StateFlow<State<ContactItemResponse>> = _contactItemData
    /**
     * The contact id read by every contact-view tab request except the product invoice list.
     * Writing it, normally through setContactViewContactId, makes each of those snapshotFlow
     * blocks build a new request and restart its paging stream. While it is null, the requests are
     * sent with a null contactId.
     */
    val transactionContactId = mutableStateOf<Long?>(null)
    /**
     * Shared project and date range for the contact view. Each tab builder copies projectId,
     * startDate and endDate from it and always pairs the dates with FilterType.BETWEEN. Replacing
     * the whole value is what restarts the tab streams.
     */
    val contactDetailFilters = mutableStateOf(ContactDetailFilterState())
    /**
     * The two private ids below drive only contactProductInvoiceDataPaging. They change only
     * through showContactProductInvoices and clearContactProductInvoices, which write both
     * together.
     */
    private val contactProductInvoiceContactId = mutableStateOf<Long?>(null)
    private val contactProductInvoiceProductId = mutableStateOf<Long?>(null)
    /**
     * Filter state for the transactions tab. Each FilterMutableItem holds its filter type, value
     * and second value as separate mutable states, so changing any one of them inside the map is
     * seen by the snapshotFlow that reads it. OrderColumn keeps the enum constant's name as text.
     * The builder parses that name back with valueOf, so only constant names may be stored there.
     */
    val contactTransactionFilterConfigs: MutableMap<ContactTransactionFilter, FilterMutableItem> = mutableStateMapOf(
            ContactTransactionFilter.OrderColumn to FilterMutableItem(
                value = mutableStateOf(ContactTransactionOrderColumn.DATE_DESC.toString())
            ),
        ContactTransactionFilter.DocumentNumber to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactTransactionFilter.Description to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactTransactionFilter.Debtor to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactTransactionFilter.Creditor to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactTransactionFilter.Balance to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactTransactionFilter.Diagnosis to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactTransactionFilter.Reference to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
    )
    /**
     * A separate map with the same defaults as contactTransactionFilterConfigs. The details tab
     * therefore filters and sorts on its own, even though both maps feed the same
     * getContactTransactionRequest builder.
     */
    val contactTransactionDetailsFilterConfigs: MutableMap<ContactTransactionFilter, FilterMutableItem> = mutableStateMapOf(
        ContactTransactionFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(ContactTransactionOrderColumn.DATE_DESC.toString())
        ),
        ContactTransactionFilter.DocumentNumber to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactTransactionFilter.Description to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactTransactionFilter.Debtor to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactTransactionFilter.Creditor to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactTransactionFilter.Balance to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactTransactionFilter.Diagnosis to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactTransactionFilter.Reference to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
    )
    /**
     * Product trade tab filters. The order defaults to PRODUCT_ASC, the same fallback the builder
     * uses when the entry is missing or its value is null.
     */
    val contactProductTradeFilterConfigs: MutableMap<ContactProductTradeFilter, FilterMutableItem> = mutableStateMapOf(
        ContactProductTradeFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(ContactProductTradeOrderColumn.PRODUCT_ASC.toString())
        ),
        ContactProductTradeFilter.AccountingCode to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactProductTradeFilter.Category to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactProductTradeFilter.Product to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactProductTradeFilter.PurchaseAmount to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactProductTradeFilter.SaleAmount to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactProductTradeFilter.PurchaseTotal to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactProductTradeFilter.SaleTotal to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
    )
    /**
     * Draft tab filters. getContactDraftRequest reads Number as a Long, Amount as a Decimal, and
     * Description, Person and Project as plain text.
     */
    val contactDraftFilterConfigs: MutableMap<ContactDraftFilter, FilterMutableItem> = mutableStateMapOf(
        ContactDraftFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(ContactDraftOrderColumn.DATE_DESC.toString())
        ),
        ContactDraftFilter.Number to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactDraftFilter.Description to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactDraftFilter.Person to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactDraftFilter.Amount to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactDraftFilter.Project to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
    )
    /**
     * Account list for the "other" tab, filled by getContactOtherAccounts. The selected id below
     * feeds contactOtherDataPaging's request as accountId. The name is only stored alongside it
     * for display.
     */
    val contactOtherAccountListData = mutableStateOf<State<List<ContactOtherAccountItemResponse>>>(State.Empty)
    val selectedContactOtherAccountId = mutableStateOf<Long?>(null)
    val selectedContactOtherAccountName = mutableStateOf("")
    /**
     * Filter state for the "other" tab. Its builder reads values straight from the string-keyed
     * map rather than through getFilterValue.
     */
    val contactOtherFilterConfigs: MutableMap<ContactOtherFilter, FilterMutableItem> = mutableStateMapOf(
        ContactOtherFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(ContactOtherOrderColumn.DATE_DESC.toString())
        ),
        ContactOtherFilter.Description to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactOtherFilter.Debtor to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactOtherFilter.Creditor to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactOtherFilter.Balance to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactOtherFilter.Diagnosis to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
    )
    /**
     * Starts as a state map filled with whatever createReceiveChequeFilterConfigs returns for a
     * null argument. It is a state map, so later updates through
     * updateContactReceivedChequeFilters are tracked by contactReceivedChequeDataPaging.
     */
    val contactReceivedChequeFilterConfigs: MutableMap<ReceiveChequeFilter, FilterMutableItem> =
        mutableStateMapOf<ReceiveChequeFilter, FilterMutableItem>().apply { putAll(createReceiveChequeFilterConfigs(null)) }
    /**
     * The payment counterpart of the received-cheque map, filled the same way from
     * createPaymentChequeFilterConfigs.
     */
    val contactPaidChequeFilterConfigs: MutableMap<PaymentChequeFilter, FilterMutableItem> =
        mutableStateMapOf<PaymentChequeFilter, FilterMutableItem>().apply { putAll(createPaymentChequeFilterConfigs(null)) }
    /** The most contacts that may stand pinned at once (the pin_limit text names the same five). */
    val maxPinnedContacts = 5

    /**
     * Read inside contactDataPaging's snapshotFlow block and by contactPrint and
     * contactExportExcel. Toggling it restarts the contact list stream, and the next print or
     * export request carries the new includeHidden flag.
     */
    val includeHiddenContacts = mutableStateOf(false)

    fun setIncludeHiddenContacts(enabled: Boolean) {
        includeHiddenContacts.value = enabled
    }
    /**
     * Filter state for the main contact list. The order defaults to ID_DESC, which is also
     * getContactRequest's fallback. Every other entry starts with only a filter type, so its value
     * and second value stay at whatever FilterMutableItem defaults to.
     */
    val filterConfigs: MutableMap<ContactFilter, FilterMutableItem> = mutableStateMapOf(
        ContactFilter.OrderColumn to FilterMutableItem(
            value = mutableStateOf(ContactOrderColumn.ID_DESC.toString())
        ),
        ContactFilter.GroupId to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactFilter.Search to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactFilter.GroupSearch to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactFilter.ContactType to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactFilter.BalanceType to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactFilter.AccountingCode to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactFilter.GroupName to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactFilter.NickName to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactFilter.Company to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactFilter.Balance to FilterMutableItem(
            filterType = mutableStateOf(FilterType.EQUALS),
        ),
        ContactFilter.Province to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactFilter.City to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactFilter.Mobile to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactFilter.Phone to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactFilter.NationalId to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactFilter.EconomicCode to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
        ContactFilter.RegistrationNumber to FilterMutableItem(
            filterType = mutableStateOf(FilterType.CONTAINS),
        ),
    )
    /**
     * snapshotFlow re-runs this block whenever a state it read changes: the map's entries, each
     * item's mutable states, or includeHiddenContacts. It emits only when the rebuilt request is
     * not equal to the previous one. transformLatest then cancels the stream for the old request
     * before emitting the new one. cachedIn keeps the resulting PagingData alive in
     * viewModelScope, so collectors that come back after recomposition share the loaded pages
     * instead of starting over.
     */
    val contactDataPaging = snapshotFlow {
        filterConfigs.getContactRequest(
            includeHidden = includeHiddenContacts.value
        )
    }.transformLatest { filters ->
        val request = filters

        // emitAll forwards every PagingData the repository produces for this request until
        // transformLatest cancels it because a newer request arrived.
        emitAll(
            contactRepository.getContactData(request)
        )
    }.cachedIn(viewModelScope)
    /**
     * Rebuilt whenever the transaction filter map, transactionContactId or contactDetailFilters
     * change. The emitting is handed to ContactTransactionFlow, which is built around this view
     * model and invoked with the transformLatest collector and the new request. Its work is
     * cancelled whenever a newer request replaces this one.
     */
    val contactTransactionDataPaging = snapshotFlow {
        contactTransactionFilterConfigs.getContactTransactionRequest(
            contactId = transactionContactId.value,
            detailFilters = contactDetailFilters.value
        )
    }.transformLatest { filters ->
        ContactTransactionFlow(this@ContactViewModel)(this, filters)
    }.cachedIn(viewModelScope)
    /**
     * Same request shape as the transactions tab, but built from the details map, so the two tabs
     * keep separate sort orders and filters while sharing the contact and the date range.
     */
    val contactTransactionDetailsDataPaging: Flow<PagingData<ContactTransactionDetailsItemResponse>> = snapshotFlow {
        contactTransactionDetailsFilterConfigs.getContactTransactionRequest(
            contactId = transactionContactId.value,
            detailFilters = contactDetailFilters.value
        )
    }.transformLatest { filters ->
        ContactTransactionDetailsFlow(this@ContactViewModel)(this, filters)
    }.cachedIn(viewModelScope)
    /**
     * Product trade stream. Its request comes from getContactProductTradeRequest and is emitted
     * through ContactProductTradeFlow in the same pattern as the transaction tabs.
     */
    val contactProductTradeDataPaging = snapshotFlow {
        contactProductTradeFilterConfigs.getContactProductTradeRequest(
            contactId = transactionContactId.value,
            detailFilters = contactDetailFilters.value
        )
    }.transformLatest { filters ->
        ContactProductTradeFlow(this@ContactViewModel)(this, filters)
    }.cachedIn(viewModelScope)
    /**
     * Draft stream. getContactDraftRequest runs inside the snapshotFlow block, so an unparsable
     * number or amount typed into a filter turns into a null field rather than stopping the
     * stream.
     */
    val contactDraftDataPaging = snapshotFlow {
        contactDraftFilterConfigs.getContactDraftRequest(
            contactId = transactionContactId.value,
            detailFilters = contactDetailFilters.value
        )
    }.transformLatest { filters ->
        ContactDraftFlow(this@ContactViewModel)(this, filters)
    }.cachedIn(viewModelScope)
    /**
     * Besides the contact and the detail filters, this request reads
     * selectedContactOtherAccountId. Calling updateContactOtherAccount therefore also restarts
     * this stream with the new accountId.
     */
    val contactOtherDataPaging = snapshotFlow {
        contactOtherFilterConfigs.getContactOtherRequest(
            contactId = transactionContactId.value,
            detailFilters = contactDetailFilters.value,
            accountId = selectedContactOtherAccountId.value
        )
    }.transformLatest { filters ->
        contactOtherListLatest(this@ContactViewModel, filters)
    }.cachedIn(viewModelScope)
    /**
     * Built inline instead of from a filter map. Its contact and product ids come only from
     * showContactProductInvoices, and the project and dates come from the shared detail filters.
     * After clearContactProductInvoices the request is rebuilt with both ids null, and it still
     * reaches the repository through contactProductInvoiceListLatest.
     */
    val contactProductInvoiceDataPaging = snapshotFlow {
        ContactProductInvoiceListRequest(
            contactId = contactProductInvoiceContactId.value,
            productId = contactProductInvoiceProductId.value,
            projectId = contactDetailFilters.value.projectId,
            date = contactDetailFilters.value.startDate,
            secondDate = contactDetailFilters.value.endDate,
            dateFilterType = FilterType.BETWEEN
        )
    }.transformLatest { request ->
        contactProductInvoiceListLatest(this@ContactViewModel, request)
    }.cachedIn(viewModelScope)
    /**
     * The direction is fixed to RECEIVE here and passed into the builder, so this map only ever
     * produces received-cheque requests for the current contact and range.
     */
    val contactReceivedChequeDataPaging = snapshotFlow {
        contactReceivedChequeFilterConfigs.getReceiveChequeRequest(
            direction = CashFlowDirection.RECEIVE,
            contactId = transactionContactId.value,
            detailFilters = contactDetailFilters.value
        )
    }.transformLatest { filters ->
        contactChequeDataLatest(this@ContactViewModel, filters)
    }.cachedIn(viewModelScope)
    /**
     * Same shape as the received-cheque stream, with the direction fixed to PAYMENT, its own
     * filter map, and contactChequeDataLatestAgain as the emitter.
     */
    val contactPaidChequeDataPaging = snapshotFlow {
        contactPaidChequeFilterConfigs.getPaymentChequeRequest(
            direction = CashFlowDirection.PAYMENT,
            contactId = transactionContactId.value,
            detailFilters = contactDetailFilters.value
        )
    }.transformLatest { filters ->
        contactChequeDataLatestAgain(this@ContactViewModel, filters)
    }.cachedIn(viewModelScope)

    /**
     * Created once, when the view model is built, with a fixed request. Nothing here is read from
     * snapshot state, so the group list does not react to any filter. Apart from the named
     * groupType, the arguments are positional, so they depend on GroupListRequest's parameter
     * order.
     */
    val groupDataPaging = groupRepository.getGroupData(
        groupListRequest = GroupListRequest(
            null,
            null,
            groupType = GroupType.CONTACT,
            null,
            true,
        )
    ).cachedIn(viewModelScope)

    /**
     * Holds the last print result. It is written only by contactPrint. The export and contact-view
     * holders below follow the same Loading, Success, Error, Empty pattern, each with its own
     * action.
     */
    val printData = mutableStateOf<State<FileResult>>(State.Empty)

    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    val contactViewPrintData = mutableStateOf<State<FileResult>>(State.Empty)

    val contactViewExportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    /**
     * deleteContact and mergeContactTransactions report a String payload. There is no reset method
     * for deleteContactData, while mergeContactTransactionsData has
     * clearMergeContactTransactionsResult.
     */
    val deleteContactData = mutableStateOf<State<String>>(State.Empty)

    val mergeContactTransactionsData = mutableStateOf<State<String>>(State.Empty)

    /**
     * The pin, unpin, show and hide holders carry no payload, only the outcome. clearPinStates and
     * clearVisibilityStates set them back to Empty in pairs.
     */
    val pinContactData = mutableStateOf<State<Unit>>(State.Empty)

    val unpinContactData = mutableStateOf<State<Unit>>(State.Empty)

    val showContactData = mutableStateOf<State<Unit>>(State.Empty)

    val hideContactData = mutableStateOf<State<Unit>>(State.Empty)

    /**
     * The request is built inside the launched coroutine, so it uses the contact filters and the
     * includeHidden flag as they stand when the coroutine starts. selectedIds travels alongside
     * the full filter request, whether or not it is empty.
     */
    fun contactPrint(
        pageType: PageType,
        printColumnList: List<PrintColumn>,
        selectedIds: List<Long>,
    ) {
        viewModelScope.launch {
            val request = ContactListPrintRequest(
                filters = filterConfigs.getContactRequest(
                    includeHidden = includeHiddenContacts.value
                ),
                pageType = pageType,
                printColumnList = printColumnList,
                selectedIds = selectedIds
            )

            // onStart sets Loading before the repository flow starts, so the UI sees a Loading
            // state even if the repository never emits one itself.
            contactRepository.contactListPrint(contactListPrintRequest = request)
                .onStart {
                    printData.value = State.Loading
                }.collect { state ->
                    printData.value = when (state) {
                        is State.Loading -> State.Loading
                        is State.Success -> State.Success(state.data, state.status)
                        is State.Error -> State.Error(state.error)
                        is State.Empty -> State.Empty
                    }
                }
        }
    }

    /**
     * Builds the same filter request as contactPrint, but with a null pageType and an empty column
     * list. The result goes to exportExcelData instead of printData.
     */
    fun contactExportExcel(selectedIds: List<Long>) {
        viewModelScope.launch {
            val request = ContactListPrintRequest(
                filters = filterConfigs.getContactRequest(
                    includeHidden = includeHiddenContacts.value
                ),
                pageType = null,
                printColumnList = mutableListOf(),
                selectedIds = selectedIds
            )

            contactRepository.contactListExportExcel(contactListPrintRequest = request)
                .onStart {
                    exportExcelData.value = State.Loading
                }.collect { state ->
                    exportExcelData.value = when (state) {
                        is State.Loading -> State.Loading
                        is State.Success -> State.Success(state.data, state.status)
                        is State.Error -> State.Error(state.error)
                        is State.Empty -> State.Empty
                    }
                }
        }
    }

    /**
     * Tabs follow the CONTACT_VIEW_TAB_* numbers: 1 transactions, 2 transaction details, 3
     * products, 4 received cheques, 5 paid cheques, 6 drafts, 7 others (ContactViewPrintAction).
     */
    fun contactViewPrint(
        tab: Int,
        pageType: PageType,
        printColumnList: List<PrintColumn>,
    ) {
        // The coroutine body is a ContactViewPrintAction instance built from the tab number, this
        // view model, the page type and the columns. All per-tab choices are made inside it.
        viewModelScope.launch(block = ContactViewPrintAction(tab, this@ContactViewModel, pageType, printColumnList))
    }

    /**
     * Same tab numbers as contactViewPrint (ContactViewExportExcelAction).
     * hiddenChequeColumnIds is used only by tabs 4 and 5.
     */
    fun contactViewExportExcel(
        tab: Int,
        hiddenChequeColumnIds: Set<Int> = emptySet(),
    ) {
        // Like contactViewPrint, this launches a ContactViewExportExcelAction as the coroutine
        // body. The action gets the tab, this view model and the cheque column ids to leave out.
        // With the default empty set, no column is left out beyond what the column helpers always
        // drop.
        viewModelScope.launch(block = ContactViewExportExcelAction(tab, this@ContactViewModel, hiddenChequeColumnIds))
    }

    /**
     * Collects six tab requests into one export: transactions, transaction details, product trade,
     * received and paid cheques, and drafts. All six use the same contact id and detail filters,
     * read once when the coroutine starts. The cheque parts ask for every column after the first,
     * because an empty hidden set is passed to the column helpers.
     */
    fun contactViewAllTabsExportExcel() {
        viewModelScope.launch {
            val request = ContactViewExportExcelRequest(
                transactionFilters = contactTransactionFilterConfigs.getContactTransactionRequest(
                    contactId = transactionContactId.value,
                    detailFilters = contactDetailFilters.value
                ),
                transactionDetailsFilters = contactTransactionDetailsFilterConfigs.getContactTransactionRequest(
                    contactId = transactionContactId.value,
                    detailFilters = contactDetailFilters.value
                ),
                productTradeFilters = contactProductTradeFilterConfigs.getContactProductTradeRequest(
                    contactId = transactionContactId.value,
                    detailFilters = contactDetailFilters.value
                ),
                receivedChequeRequest = ChequeListPrintRequest(
                    filters = contactReceivedChequeFilterConfigs.getReceiveChequeRequest(
                        direction = CashFlowDirection.RECEIVE,
                        contactId = transactionContactId.value,
                        detailFilters = contactDetailFilters.value
                    ),
                    pageType = null,
                    printColumnList = contactReceivedChequeExcelColumns(emptySet()),
                ),
                paidChequeRequest = ChequeListPrintRequest(
                    filters = contactPaidChequeFilterConfigs.getPaymentChequeRequest(
                        direction = CashFlowDirection.PAYMENT,
                        contactId = transactionContactId.value,
                        detailFilters = contactDetailFilters.value
                    ),
                    pageType = null,
                    printColumnList = contactPaidChequeExcelColumns(emptySet()),
                ),
                draftFilters = contactDraftFilterConfigs.getContactDraftRequest(
                    contactId = transactionContactId.value,
                    detailFilters = contactDetailFilters.value
                ),
            )

            // The file prefix is computed right before the repository call, so it reflects
            // whatever contact detail and contact item are loaded at that moment.
            contactRepository.contactViewExportExcel(
                request = request,
                filePrefix = contactViewExcelFilePrefix()
            )
                .onStart { contactViewExportExcelData.value = State.Loading }
                .collect { state ->
                    contactViewExportExcelData.value = when (state) {
                        is State.Loading -> State.Loading
                        is State.Success -> State.Success(state.data, state.status)
                        is State.Error -> State.Error(state.error)
                        is State.Empty -> State.Empty
                    }
                }
        }
    }

    // Builds a file-name-safe prefix from the best available contact name.
    private fun contactViewExcelFilePrefix(): String {
        // The generic cast is unchecked. Any holder that is not a Success, such as Loading, Error
        // or Empty, gives null here and skips straight to the next fallback.
        val contact = (contactDetailData.value as? State.Success<ContactOperationRequest>)?.data
        val item = (contactItemData.value as? State.Success)?.data
        // Tries the fallbacks in order: the detail's alias, the item's nickName, the joined title,
        // first and last names, then the item's company, and finally "contact_view". For example,
        // with a blank alias and nickName, title null, firstName " X " and lastName "Y", it yields
        // "X Y".
        val nickName = contact?.alias.orEmpty().ifBlank { item?.nickName.orEmpty() }
        val fullName = nickName.ifBlank {
            // Each name part is trimmed and blank parts are dropped before joining, so missing
            // parts never leave doubled or trailing spaces between words.
            listOf(contact?.title, contact?.firstName, contact?.lastName)
                .mapNotNull { value -> value?.trim().orEmpty().takeIf(String::isNotBlank) }
                .joinToString(" ")
        }.ifBlank { item?.company.orEmpty() }.ifBlank { "contact_view" }

        // Replaces each run of backslash, slash, colon, asterisk, question mark, double quote,
        // angle brackets, pipe, carriage return, newline or tab with a single underscore, then
        // trims spaces and leading or trailing dots. "A/B: C." becomes "A_B_ C". A name of only
        // dots ends blank and falls back to "contact_view".
        return fullName
            .replace(Regex("""[\\/:*?"<>|\r\n\t]+"""), "_")
            .trim()
            .trim('.')
            .ifBlank { "contact_view" }
    }

    /**
     * The only setter shown for transactionContactId. Every contact-view tab stream and the
     * all-tabs export read the new id from their next request onward.
     */
    fun setContactViewContactId(contactId: Long?) {
        transactionContactId.value = contactId
    }

    /**
     * Both ids are written before returning, and contactProductInvoiceDataPaging's snapshotFlow
     * reads them both when it rebuilds its request.
     */
    fun showContactProductInvoices(contactId: Long, productId: Long) {
        contactProductInvoiceContactId.value = contactId
        contactProductInvoiceProductId.value = productId
    }

    /**
     * Resets both ids to null. The product invoice stream then rebuilds its request with null ids
     * rather than stopping.
     */
    fun clearContactProductInvoices() {
        contactProductInvoiceContactId.value = null
        contactProductInvoiceProductId.value = null
    }

    /**
     * Replaces the whole state object. Every tab stream that reads it rebuilds its request with
     * the new project and dates. getContactOtherAccounts and getContactItem read these filters
     * only when they are called, so their data stays as it was until they are called again.
     */
    fun updateContactDetailFilters(filters: ContactDetailFilterState) {
        contactDetailFilters.value = filters
    }

    /**
     * clear followed by putAll leaves the map holding exactly the given entries. A key missing
     * from filters disappears, and the builder then treats it as unset: the order falls back to
     * DATE_DESC and the values to null. The stored FilterMutableItem objects are the caller's own
     * instances, so later changes to their states still reach the stream.
     */
    fun updateContactTransactionFilters(filters: Map<ContactTransactionFilter, FilterMutableItem>) {
        contactTransactionFilterConfigs.clear()
        contactTransactionFilterConfigs.putAll(filters)
    }

    /**
     * Same replace-all rule as updateContactTransactionFilters, applied only to the details tab's
     * map.
     */
    fun updateContactTransactionDetailsFilters(filters: Map<ContactTransactionFilter, FilterMutableItem>) {
        contactTransactionDetailsFilterConfigs.clear()
        contactTransactionDetailsFilterConfigs.putAll(filters)
    }

    /**
     * Replace-all for the product trade map. A missing OrderColumn entry makes the builder fall
     * back to PRODUCT_ASC.
     */
    fun updateContactProductTradeFilters(filters: Map<ContactProductTradeFilter, FilterMutableItem>) {
        contactProductTradeFilterConfigs.clear()
        contactProductTradeFilterConfigs.putAll(filters)
    }

    /**
     * Replace-all for the draft map. The draft builder then reads whichever entries remain.
     */
    fun updateContactDraftFilters(filters: Map<ContactDraftFilter, FilterMutableItem>) {
        contactDraftFilterConfigs.clear()
        contactDraftFilterConfigs.putAll(filters)
    }

    /**
     * Replace-all for the "other" tab map. The selected account id is held separately and does not
     * change here.
     */
    fun updateContactOtherFilters(filters: Map<ContactOtherFilter, FilterMutableItem>) {
        contactOtherFilterConfigs.clear()
        contactOtherFilterConfigs.putAll(filters)
    }

    /**
     * Replace-all for the received-cheque map. The direction stays fixed by
     * contactReceivedChequeDataPaging whatever the map holds.
     */
    fun updateContactReceivedChequeFilters(filters: Map<ReceiveChequeFilter, FilterMutableItem>) {
        contactReceivedChequeFilterConfigs.clear()
        contactReceivedChequeFilterConfigs.putAll(filters)
    }

    /**
     * Replace-all for the paid-cheque map, with the direction fixed to PAYMENT by its stream.
     */
    fun updateContactPaidChequeFilters(filters: Map<PaymentChequeFilter, FilterMutableItem>) {
        contactPaidChequeFilterConfigs.clear()
        contactPaidChequeFilterConfigs.putAll(filters)
    }

    /**
     * Runs once per call, not reactively. The project and date range are read from
     * contactDetailFilters at call time, so it must be called again after
     * updateContactDetailFilters for the account list to match the new range.
     */
    fun getContactOtherAccounts(contactId: Long?) {
        viewModelScope.launch {
            contactRepository.getContactOtherAccountList(
                ContactOtherAccountListRequest(
                    contactId = contactId,
                    projectId = contactDetailFilters.value.projectId,
                    date = contactDetailFilters.value.startDate,
                    secondDate = contactDetailFilters.value.endDate,
                    dateFilterType = FilterType.BETWEEN
                )
            ).onStart {
                contactOtherAccountListData.value = State.Loading
            }.collect { state ->
                contactOtherAccountListData.value = when (state) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(state.data, state.status)
                    is State.Error -> State.Error(state.error)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    /**
     * Setting a new id restarts contactOtherDataPaging. The name defaults to an empty string and
     * is only stored, so passing a null id with no name clears both the selection and its label.
     */
    fun updateContactOtherAccount(accountId: Long?, accountName: String = "") {
        selectedContactOtherAccountId.value = accountId
        selectedContactOtherAccountName.value = accountName
    }

    /**
     * Sends a single-id request. The outcome lands in pinContactData, where it stays until
     * clearPinStates.
     */
    fun pinContact(contactId: Long) {
        viewModelScope.launch {
            contactRepository.pinContact(
                request = ContactIdRequest(contactId = contactId)
            ).onStart {
                pinContactData.value = State.Loading
            }.collect { state ->
                pinContactData.value = when (state) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(state.data, state.status)
                    is State.Error -> State.Error(state.error)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    /**
     * Mirrors pinContact, but reports into unpinContactData, which clearPinStates also resets.
     */
    fun unpinContact(contactId: Long) {
        viewModelScope.launch {
            contactRepository.unpinContact(
                request = ContactIdRequest(contactId = contactId)
            ).onStart {
                unpinContactData.value = State.Loading
            }.collect { state ->
                unpinContactData.value = when (state) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(state.data, state.status)
                    is State.Error -> State.Error(state.error)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    /**
     * A single id goes through the same batch path as showContacts, so both report into
     * showContactData.
     */
    fun showContact(contactId: Long) {
        showContacts(listOf(contactId))
    }

    /**
     * toContactMultiIdRequest removes duplicate ids before sending. An empty collection still
     * sends a request with an empty list.
     */
    fun showContacts(contactIds: Collection<Long>) {
        viewModelScope.launch {
            contactRepository.showContacts(contactIds.toContactMultiIdRequest())
                .onStart {
                    showContactData.value = State.Loading
                }.collect { state ->
                    showContactData.value = when (state) {
                        is State.Loading -> State.Loading
                        is State.Success -> State.Success(state.data, state.status)
                        is State.Error -> State.Error(state.error)
                        is State.Empty -> State.Empty
                    }
                }
        }
    }

    /**
     * Goes through hideContacts, so single and batch hides share hideContactData.
     */
    fun hideContact(contactId: Long) {
        hideContacts(listOf(contactId))
    }

    /**
     * Same shape as showContacts, reporting into hideContactData. Neither call changes
     * includeHiddenContacts, so the contact list only changes if its stream reloads.
     */
    fun hideContacts(contactIds: Collection<Long>) {
        viewModelScope.launch {
            contactRepository.hideContacts(contactIds.toContactMultiIdRequest())
                .onStart {
                    hideContactData.value = State.Loading
                }.collect { state ->
                    hideContactData.value = when (state) {
                        is State.Loading -> State.Loading
                        is State.Success -> State.Success(state.data, state.status)
                        is State.Error -> State.Error(state.error)
                        is State.Empty -> State.Empty
                    }
                }
        }
    }

    /**
     * Resets both pin holders at once. A screen that shows results from either call should clear
     * them before the next pin or unpin, so that it does not react to the old outcome.
     */
    fun clearPinStates() {
        pinContactData.value = State.Empty
        unpinContactData.value = State.Empty
    }

    fun clearVisibilityStates() {
        showContactData.value = State.Empty
        hideContactData.value = State.Empty
    }

    /**
     * Takes a prebuilt multi-id request, unlike showContacts and hideContacts, so duplicates are
     * passed on exactly as the caller built them.
     */
    fun deleteContact(contactMultiIdRequest: ContactMultiIdRequest) {
        viewModelScope.launch {
            contactRepository.deleteContact(contactMultiIdRequest).onStart {
                deleteContactData.value = State.Loading
            }.collect { state ->
                deleteContactData.value = when (state) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(state.data, state.status)
                    is State.Error -> State.Error(state.error)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    /**
     * The merge outcome stays in mergeContactTransactionsData until
     * clearMergeContactTransactionsResult sets it back to Empty.
     */
    fun mergeContactTransactions(request: ContactMergeTransactionsRequest) {
        viewModelScope.launch {
            contactRepository.mergeContactTransactions(request)
                .onStart {
                    mergeContactTransactionsData.value = State.Loading
                }
                .collect { state ->
                    mergeContactTransactionsData.value = when (state) {
                        is State.Loading -> State.Loading
                        is State.Success -> State.Success(state.data, state.status)
                        is State.Error -> State.Error(state.error)
                        is State.Empty -> State.Empty
                    }
                }
        }
    }

    fun clearMergeContactTransactionsResult() {
        mergeContactTransactionsData.value = State.Empty
    }

    /**
     * On Success, productPriceListItems is refilled before the Success is published, so any UI
     * that reacts to the Success already finds the new items. A null response payload is treated
     * as an empty list, which clears the items.
     */
    fun getProductPriceList() {
        viewModelScope.launch {
            contactRepository.getProductPriceList().onStart {
                productPriceListData.value = State.Loading
            }.collect {
                productPriceListData.value = when (it) {
                    is State.Loading -> State.Loading
                    is State.Success -> {
                        setProductPriceListItems(
                            items = it.data?.productPriceList.orEmpty()
                        )
                        State.Success(it.data, it.status)
                    }

                    is State.Error -> State.Error(it.error)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    /**
     * The outcome goes to addContactData. Loading is set in onStart, and each later state is
     * copied field by field, as in the other one-shot actions.
     */
    fun addContact(contactData: ContactOperationRequest) {
        viewModelScope.launch {
            contactRepository.addContact(contactData).onStart {
                addContactData.value = State.Loading
            }.collect {
                addContactData.value = when (it) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(it.data, it.status)
                    is State.Error -> State.Error(it.error)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    /**
     * Same flow as addContact, but through the repository's editContact, with the result in
     * editContactData.
     */
    fun editContact(contactData: ContactOperationRequest) {
        viewModelScope.launch {
            contactRepository.editContact(contactData).onStart {
                editContactData.value = State.Loading
            }.collect {
                editContactData.value = when (it) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(it.data, it.status)
                    is State.Error -> State.Error(it.error)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    /**
     * Fills contactDetailData. contactViewExcelFilePrefix uses it for the alias and the name parts
     * whenever it holds a Success.
     */
    fun getContactDetail(contactId: Long) {
        viewModelScope.launch {
            contactRepository.getContactDetail(contactId).onStart {
                contactDetailData.value = State.Loading
            }.collect {
                contactDetailData.value = when (it) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(it.data, it.status)
                    is State.Error -> State.Error(it.error)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    /**
     * Loading is shown through showContactOperationDataLoading. Every emitted state is then handed
     * to a ContactOperationDataCollector built around this view model, rather than being mapped
     * inline.
     */
    fun getContactOperationData(contactId: Long) {
        viewModelScope.launch {
            contactRepository.getContactOperationData(contactId).onStart {
                showContactOperationDataLoading()
            }.collect(ContactOperationDataCollector(this@ContactViewModel))
        }
    }

    /**
     * Starts two independent coroutines, so the detail and the item may finish in either order.
     * Only the item request applies the current project and date range, through useDetailFilters.
     */
    fun loadContactViewDetail(contactId: Long) {
        getContactDetail(contactId = contactId)
        getContactItem(contactId = contactId, useDetailFilters = true)
    }

    /**
     * The request is built before launching, so the detail filters are captured at call time. With
     * useDetailFilters false, only the id is sent, and the project and dates stay at
     * ContactIdRequest's defaults.
     */
    fun getContactItem(contactId: Long, useDetailFilters: Boolean = false) {
        val request = if (useDetailFilters) {
            ContactIdRequest(
                contactId = contactId,
                projectId = contactDetailFilters.value.projectId,
                startDate = contactDetailFilters.value.startDate,
                endDate = contactDetailFilters.value.endDate,
            )
        } else {
            ContactIdRequest(contactId = contactId)
        }
        viewModelScope.launch {
            contactRepository.getContactItem(
                request = request
            ).onStart {
                _contactItemData.value = State.Loading
            }.collect {
                // Writes the private MutableStateFlow. Collectors of contactItemData get the new
                // value, but snapshotFlow-based streams do not track it.
                _contactItemData.value = when (it) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(it.data, it.status)
                    is State.Error -> State.Error(it.error)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    fun clearContactDetail() {
        contactDetailData.value = State.Empty
    }

    fun clearContactItem() {
        _contactItemData.value = State.Empty
    }

    /**
     * Clears and then appends one SimpleListItem per response item in the same order. An empty
     * input leaves the list empty, and repeated calls never pile up old entries.
     */
    internal fun setProductPriceListItems(items: List<ProductPriceListItemResponse>) {
        productPriceListItems.clear()
        items.forEach {
            productPriceListItems.add(
                SimpleListItem(
                    id = it.id,
                    name = it.name,
                )
            )
        }
    }

    fun clearContactOperations() {
        addContactData.value = State.Empty
        editContactData.value = State.Empty
    }

    /**
     * A FlowCollector that stores every state unchanged, without rebuilding it case by case. On
     * Success it also refreshes the item list from the payload, treating a null payload as empty.
     */
    private class ProductPriceListCollector(
        private val viewModel: ContactViewModel
    ) : FlowCollector<State<ProductPriceListDataResponse>> {
        override suspend fun emit(value: State<ProductPriceListDataResponse>) {
            viewModel.productPriceListData.value = value
            if (value is State.Success) {
                viewModel.setProductPriceListItems(value.data?.productPriceList.orEmpty())
            }
        }
    }
}

// Build Excel print column lists for received and paid cheques,
// skipping the first entry and any column whose id is in the hidden set.
internal fun contactReceivedChequeExcelColumns(hiddenColumnIds: Set<Int>): MutableList<PrintColumn> =
    ReceiveChequeColumn.entries
        .drop(1)
        .filterNot { it.ordinal in hiddenColumnIds }
        .map { PrintColumn(it.ordinal, "", 0, true) }
        .toMutableList()

/**
 * Matches contactReceivedChequeExcelColumns, but over PaymentChequeColumn. The ids are enum
 * ordinals, and drop(1) runs before filtering, so a hidden id of 0 has no effect. For ordinals 0
 * to 4 with hidden {2}, the columns are 1, 3 and 4.
 */
internal fun contactPaidChequeExcelColumns(hiddenColumnIds: Set<Int>): MutableList<PrintColumn> =
    PaymentChequeColumn.entries
        .drop(1)
        .filterNot { it.ordinal in hiddenColumnIds }
        .map { PrintColumn(it.ordinal, "", 0, true) }
        .toMutableList()

// This file holds a part of the contact view model's top-level code: the tab
// constants, the builder that turns the filter map into a contact list request,
// and the helper that wraps a list of ids into a multi-id request.

private const val CONTACT_VIEW_TAB_TRANSACTIONS = 1
private const val CONTACT_VIEW_TAB_TRANSACTION_DETAILS = 2
private const val CONTACT_VIEW_TAB_PRODUCT_TRADE = 3
private const val CONTACT_VIEW_TAB_RECEIVED_CHEQUES = 4
private const val CONTACT_VIEW_TAB_PAID_CHEQUES = 5
private const val CONTACT_VIEW_TAB_DRAFTS = 6
private const val CONTACT_VIEW_TAB_OTHER = 7

/**
 * Each FilterMutableItem is first copied into a FilterItem holding the current filter type, value
 * and second value. Called inside snapshotFlow, this registers a read on every one of those
 * states. The keys become the filters' toString() names, and all the getFilter lookups below run
 * against that string-keyed map.
 */
fun Map<ContactFilter, FilterMutableItem>.getContactRequest(includeHidden: Boolean = false): ContactListRequest {
    val filter =
        mapValues {
            FilterItem(
                it.value.filterType.value,
                it.value.value.value,
                it.value.secondValue.value
            )
        }.mapKeys { it.key.toString() }.toMutableMap()
    // valueOf throws if the stored text names no ContactOrderColumn constant. A missing entry or a
    // null value falls back to ID_DESC.
    val order =
        filter[ContactFilter.OrderColumn.toString()]?.value?.let { ContactOrderColumn.valueOf(it) }
            ?: ContactOrderColumn.ID_DESC
    // Most fields pair a value with its filter type, and fields that allow ranges also take a
    // second value. Balance is read as a Decimal and passed through toDecimal before being set.
    // includeHidden comes from the argument, not from the map.
    return ContactListRequest(
        groupId = filter.getFilterValue(ContactFilter.GroupId),
        type = filter.getFilterValue(ContactFilter.ContactType),
        balanceType = filter.getFilterValue(ContactFilter.BalanceType),
        includeHidden = includeHidden,
        search = filter.getFilterValue(ContactFilter.Search),
        groupSearch = filter.getFilterValue(ContactFilter.GroupSearch),
        accountingCode = filter.getFilterValue(ContactFilter.AccountingCode),
        secondAccountingCode = filter.getFilterSecondValue(ContactFilter.AccountingCode),
        accountingCodeFilterType = filter.getFilterType(ContactFilter.AccountingCode),
        groupName = filter.getFilterValue(ContactFilter.GroupName),
        groupNameFilterType = filter.getFilterType(ContactFilter.GroupName),
        nickName = filter.getFilterValue(ContactFilter.NickName),
        nickNameFilterType = filter.getFilterType(ContactFilter.NickName),
        company = filter.getFilterValue(ContactFilter.Company),
        companyFilterType = filter.getFilterType(ContactFilter.Company),
        balance = filter.getFilterValue<Decimal>(ContactFilter.Balance)?.toDecimal(),
        secondBalance = filter.getFilterSecondValue<Decimal>(ContactFilter.Balance)?.toDecimal(),
        balanceFilterType = filter.getFilterType(ContactFilter.Balance),
        province = filter.getFilterValue(ContactFilter.Province),
        provinceFilterType = filter.getFilterType(ContactFilter.Province),
        city = filter.getFilterValue(ContactFilter.City),
        cityFilterType = filter.getFilterType(ContactFilter.City),
        mobile = filter.getFilterValue(ContactFilter.Mobile),
        mobileFilterType = filter.getFilterType(ContactFilter.Mobile),
        phone = filter.getFilterValue(ContactFilter.Phone),
        phoneFilterType = filter.getFilterType(ContactFilter.Phone),
        nationalId = filter.getFilterValue(ContactFilter.NationalId),
        nationalIdFilterType = filter.getFilterType(ContactFilter.NationalId),
        economicCode = filter.getFilterValue(ContactFilter.EconomicCode),
        economicCodeFilterType = filter.getFilterType(ContactFilter.EconomicCode),
        registrationNumber = filter.getFilterValue(ContactFilter.RegistrationNumber),
        registrationNumberFilterType = filter.getFilterType(ContactFilter.RegistrationNumber),
        orderColumn = order,
    )
}

/**
 * distinct keeps the first occurrence of each id in its original order: [3, 1, 3] becomes requests
 * for 3 and 1. An empty collection gives an empty list.
 */
fun Collection<Long>.toContactMultiIdRequest(): ContactMultiIdRequest {
    val list = distinct().map { ContactIdRequest(contactId = it) }.toMutableList()
    return ContactMultiIdRequest(list)
}

// Builds the contact transaction list request from the filter map and the detail filters.
fun Map<ContactTransactionFilter, FilterMutableItem>.getContactTransactionRequest(
    contactId: Long?, detailFilters: ContactDetailFilterState
): ContactTransactionListRequest {
    // Two views of the same snapshot: parameters stays keyed by the enum for the order lookup, and
    // filterList is keyed by the filters' toString() names for the getFilter helpers.
    val parameters = mapValues {
        FilterItem(
            it.value.filterType.value,
            it.value.value.value,
            it.value.secondValue.value
        )
    }
    val filterList = parameters.mapKeys { it.key.toString() }.toMutableMap()
    // Unknown order text makes valueOf throw. A missing entry or a null value falls back to
    // DATE_DESC, which is also the map's default.
    val orderColumn = parameters[ContactTransactionFilter.OrderColumn]?.value?.let {
        ContactTransactionOrderColumn.valueOf(it)
    } ?: ContactTransactionOrderColumn.DATE_DESC
    val projectId = detailFilters.projectId
    val startDate = detailFilters.startDate
    val endDate = detailFilters.endDate
    // The date range is always sent as BETWEEN, using the detail filters' start and end dates. The
    // map has no date entry of its own.
    val dateFilterType = FilterType.BETWEEN
    // Document number and reference are read as Long, description and diagnosis as text, and
    // debtor, creditor and balance as Decimal.
    val docNumber = filterList.getFilterValue<Long>(ContactTransactionFilter.DocumentNumber)
    val docNumber2 = filterList.getFilterSecondValue<Long>(ContactTransactionFilter.DocumentNumber)
    val docNumberFilterType = filterList.getFilterType(ContactTransactionFilter.DocumentNumber)
    val description = filterList.getFilterValue<String>(ContactTransactionFilter.Description)
    val descriptionFilterType = filterList.getFilterType(ContactTransactionFilter.Description)
    // price and price2 are the debtor pair, price3 and price4 the creditor pair, and price5 and
    // price6 the balance pair. Each pair has its own filter type: priceFilterType,
    // priceFilterType2 and priceFilterType3.
    val price = filterList.getFilterValue<Decimal>(ContactTransactionFilter.Debtor)?.toDecimal()
    val price2 = filterList.getFilterSecondValue<Decimal>(ContactTransactionFilter.Debtor)?.toDecimal()
    val priceFilterType = filterList.getFilterType(ContactTransactionFilter.Debtor)
    val price3 = filterList.getFilterValue<Decimal>(ContactTransactionFilter.Creditor)?.toDecimal()
    val price4 = filterList.getFilterSecondValue<Decimal>(ContactTransactionFilter.Creditor)?.toDecimal()
    val priceFilterType2 = filterList.getFilterType(ContactTransactionFilter.Creditor)
    val price5 = filterList.getFilterValue<Decimal>(ContactTransactionFilter.Balance)?.toDecimal()
    val price6 = filterList.getFilterSecondValue<Decimal>(ContactTransactionFilter.Balance)?.toDecimal()
    val priceFilterType3 = filterList.getFilterType(ContactTransactionFilter.Balance)
    val note = filterList.getFilterValue<String>(ContactTransactionFilter.Diagnosis)
    val noteFilterType = filterList.getFilterType(ContactTransactionFilter.Diagnosis)
    val reference = filterList.getFilterValue<Long>(ContactTransactionFilter.Reference)
    val reference2 = filterList.getFilterSecondValue<Long>(ContactTransactionFilter.Reference)
    val referenceFilterType = filterList.getFilterType(ContactTransactionFilter.Reference)
    // Each first and second value goes to its matching field, so keep these pairings in step with
    // the locals above if a filter is added or renamed.
    return ContactTransactionListRequest(
        contactId = contactId,
        orderColumn = orderColumn,
        projectId = projectId,
        date = startDate,
        secondDate = endDate,
        dateFilterType = dateFilterType,
        documentNumber = docNumber,
        secondDocumentNumber = docNumber2,
        documentNumberFilterType = docNumberFilterType,
        description = description,
        descriptionFilterType = descriptionFilterType,
        debtor = price,
        secondDebtor = price2,
        debtorFilterType = priceFilterType,
        creditor = price3,
        secondCreditor = price4,
        creditorFilterType = priceFilterType2,
        balance = price5,
        secondBalance = price6,
        balanceFilterType = priceFilterType3,
        diagnosis = note,
        diagnosisFilterType = noteFilterType,
        reference = reference,
        secondReference = reference2,
        referenceFilterType = referenceFilterType
    )
}

// Builds the contact product trade list request from the filter map and the detail filters, in the
// same way as getContactTransactionRequest.
fun Map<ContactProductTradeFilter, FilterMutableItem>.getContactProductTradeRequest(
    contactId: Long?, detailFilters: ContactDetailFilterState
): ContactProductTradeListRequest {
    // Same snapshot step as getContactTransactionRequest: enum keys for the order lookup, string
    // keys for the typed getFilter helpers.
    val parameters = mapValues {
        FilterItem(
            it.value.filterType.value,
            it.value.value.value,
            it.value.secondValue.value
        )
    }
    val filterList = parameters.mapKeys { it.key.toString() }.toMutableMap()
    // PRODUCT_ASC is the fallback when the order entry is missing or null. Unknown text makes
    // valueOf throw.
    val orderColumn = parameters[ContactProductTradeFilter.OrderColumn]?.value?.let {
        ContactProductTradeOrderColumn.valueOf(it)
    } ?: ContactProductTradeOrderColumn.PRODUCT_ASC
    // The accounting code is read as Long, category and product as text, and the four amount and
    // total filters as Decimal values with their second values and filter types.
    return ContactProductTradeListRequest(
        contactId = contactId,
        orderColumn = orderColumn,
        projectId = detailFilters.projectId,
        date = detailFilters.startDate,
        secondDate = detailFilters.endDate,
        dateFilterType = FilterType.BETWEEN,
        accountingCode = filterList.getFilterValue<Long>(ContactProductTradeFilter.AccountingCode),
        secondAccountingCode = filterList.getFilterSecondValue<Long>(ContactProductTradeFilter.AccountingCode),
        accountingCodeFilterType = filterList.getFilterType(ContactProductTradeFilter.AccountingCode),
        category = filterList.getFilterValue<String>(ContactProductTradeFilter.Category),
        categoryFilterType = filterList.getFilterType(ContactProductTradeFilter.Category),
        product = filterList.getFilterValue<String>(ContactProductTradeFilter.Product),
        productFilterType = filterList.getFilterType(ContactProductTradeFilter.Product),
        purchaseAmount = filterList.getFilterValue<Decimal>(ContactProductTradeFilter.PurchaseAmount),
        secondPurchaseAmount = filterList.getFilterSecondValue<Decimal>(ContactProductTradeFilter.PurchaseAmount),
        purchaseAmountFilterType = filterList.getFilterType(ContactProductTradeFilter.PurchaseAmount),
        saleAmount = filterList.getFilterValue<Decimal>(ContactProductTradeFilter.SaleAmount),
        secondSaleAmount = filterList.getFilterSecondValue<Decimal>(ContactProductTradeFilter.SaleAmount),
        saleAmountFilterType = filterList.getFilterType(ContactProductTradeFilter.SaleAmount),
        purchaseTotal = filterList.getFilterValue<Decimal>(ContactProductTradeFilter.PurchaseTotal),
        secondPurchaseTotal = filterList.getFilterSecondValue<Decimal>(ContactProductTradeFilter.PurchaseTotal),
        purchaseTotalFilterType = filterList.getFilterType(ContactProductTradeFilter.PurchaseTotal),
        saleTotal = filterList.getFilterValue<Decimal>(ContactProductTradeFilter.SaleTotal),
        secondSaleTotal = filterList.getFilterSecondValue<Decimal>(ContactProductTradeFilter.SaleTotal),
        saleTotalFilterType = filterList.getFilterType(ContactProductTradeFilter.SaleTotal),
    )
}

// Turns the contact draft filter state into a draft list request, reading each
// filter's value as the type its column needs.
internal fun Map<ContactDraftFilter, FilterMutableItem>.getContactDraftRequest(
    contactId: Long?,
    detailFilters: ContactDetailFilterState,
): ContactDraftListRequest {
    // Destructuring takes each item's filter type, value and second value as they stand, so a call
    // inside snapshotFlow tracks every one of them.
    val parameters = mapValues { (_, e) ->
        FilterItem(e.filterType.value, e.value.value, e.secondValue.value)
    }
    val filters = parameters.mapKeys { it.key.toString() }.toMutableMap()

    // An unknown name makes valueOf throw. A missing or null entry gives DATE_DESC.
    val orderColumn =
        parameters[ContactDraftFilter.OrderColumn]?.value?.let {
            ContactDraftOrderColumn.valueOf(it)
        }
            ?: ContactDraftOrderColumn.DATE_DESC
    
    // numberClass is fixed to Long::class, so only the Long branch runs: "42" gives 42, while "4a"
    // or a null value give null through toLongOrNull. The as? Long cast turns any other result
    // into null.
    val numberClass: KClass<*> = Long::class
    val numberFrom = filters[ContactDraftFilter.Number.toString()]?.value.run {
        when (numberClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            String::class -> this
            Boolean::class -> this?.toBoolean()
            LocalDateTime::class -> {
                this?.toDate()?.let { LocalDateTime(it, firstDayTime) }
            }
            
            LocalDate::class -> this?.toDate()
            ProductType::class -> this?.let { ProductType.valueOf(it) }
            InventoryType::class -> this?.let { InventoryType.valueOf(it) }
            ContactType::class -> this?.let { ContactType.valueOf(it) }
            ContactBalanceType::class -> this?.let { ContactBalanceType.valueOf(it) }
            SourceType::class -> this?.let { SourceType.valueOf(it) }
            GroupType::class -> this?.let { GroupType.valueOf(it) }
            InvoiceType::class -> this?.let { InvoiceType.valueOf(it) }
            InvoiceStatus::class -> this?.let { InvoiceStatus.valueOf(it) }
            CashFlowType::class -> this?.let { CashFlowType.valueOf(it) }
            DocumentStatus::class -> this?.let { DocumentStatus.valueOf(it) }
            ChequeStatus::class -> this?.let { ChequeStatus.valueOf(it) }
            else -> null
        }
    } as? Long
    // The range end is read from secondValue with the same fixed Long type, so "100" becomes 100
    // and non-numeric text becomes null.
    val numberTo = filters[ContactDraftFilter.Number.toString()]?.secondValue.run {
        when (numberClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            LocalDate::class -> this?.toDate()
            LocalDateTime::class -> {
                this?.toDate()?.let { LocalDateTime(it, lastDayTime) }
            }
            
            else -> null
        }
    } as? Long
    // The number filter type is taken directly from the map, whatever the parsed values turned out
    // to be.
    val numberFilterType = filters.getFilterType(ContactDraftFilter.Number)

    // With String::class, the when returns the raw text unchanged. A missing entry gives null, and
    // the as? String cast keeps the text.
    val descriptionClass: KClass<*> = String::class
    val description = filters[ContactDraftFilter.Description.toString()]?.value.run {
        when (descriptionClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            String::class -> this
            Boolean::class -> this?.toBoolean()
            LocalDateTime::class -> {
                this?.toDate()?.let { LocalDateTime(it, firstDayTime) }
            }
            
            LocalDate::class -> this?.toDate()
            ProductType::class -> this?.let { ProductType.valueOf(it) }
            InventoryType::class -> this?.let { InventoryType.valueOf(it) }
            ContactType::class -> this?.let { ContactType.valueOf(it) }
            ContactBalanceType::class -> this?.let { ContactBalanceType.valueOf(it) }
            SourceType::class -> this?.let { SourceType.valueOf(it) }
            GroupType::class -> this?.let { GroupType.valueOf(it) }
            InvoiceType::class -> this?.let { InvoiceType.valueOf(it) }
            InvoiceStatus::class -> this?.let { InvoiceStatus.valueOf(it) }
            CashFlowType::class -> this?.let { CashFlowType.valueOf(it) }
            DocumentStatus::class -> this?.let { DocumentStatus.valueOf(it) }
            ChequeStatus::class -> this?.let { ChequeStatus.valueOf(it) }
            else -> null
        }
    } as? String
    val descriptionFilterType = filters.getFilterType(ContactDraftFilter.Description)

    // Person follows the same raw-text path as description.
    val personClass: KClass<*> = String::class
    val person = filters[ContactDraftFilter.Person.toString()]?.value.run {
        when (personClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            String::class -> this
            Boolean::class -> this?.toBoolean()
            LocalDateTime::class -> {
                this?.toDate()?.let { LocalDateTime(it, firstDayTime) }
            }
            
            LocalDate::class -> this?.toDate()
            ProductType::class -> this?.let { ProductType.valueOf(it) }
            InventoryType::class -> this?.let { InventoryType.valueOf(it) }
            ContactType::class -> this?.let { ContactType.valueOf(it) }
            ContactBalanceType::class -> this?.let { ContactBalanceType.valueOf(it) }
            SourceType::class -> this?.let { SourceType.valueOf(it) }
            GroupType::class -> this?.let { GroupType.valueOf(it) }
            InvoiceType::class -> this?.let { InvoiceType.valueOf(it) }
            InvoiceStatus::class -> this?.let { InvoiceStatus.valueOf(it) }
            CashFlowType::class -> this?.let { CashFlowType.valueOf(it) }
            DocumentStatus::class -> this?.let { DocumentStatus.valueOf(it) }
            ChequeStatus::class -> this?.let { ChequeStatus.valueOf(it) }
            else -> null
        }
    } as? String
    val personFilterType = filters.getFilterType(ContactDraftFilter.Person)

    // With Decimal::class, the text goes through toDecimalOrNull and must come out as a Decimal to
    // pass the as? Decimal cast. Anything else becomes null. The result is passed through
    // toDecimal again when the request is built.
    val amountClass: KClass<*> = Decimal::class
    val amount = filters[ContactDraftFilter.Amount.toString()]?.value.run {
        when (amountClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            String::class -> this
            Boolean::class -> this?.toBoolean()
            LocalDateTime::class -> {
                this?.toDate()?.let { LocalDateTime(it, firstDayTime) }
            }
            
            LocalDate::class -> this?.toDate()
            ProductType::class -> this?.let { ProductType.valueOf(it) }
            InventoryType::class -> this?.let { InventoryType.valueOf(it) }
            ContactType::class -> this?.let { ContactType.valueOf(it) }
            ContactBalanceType::class -> this?.let { ContactBalanceType.valueOf(it) }
            SourceType::class -> this?.let { SourceType.valueOf(it) }
            GroupType::class -> this?.let { GroupType.valueOf(it) }
            InvoiceType::class -> this?.let { InvoiceType.valueOf(it) }
            InvoiceStatus::class -> this?.let { InvoiceStatus.valueOf(it) }
            CashFlowType::class -> this?.let { CashFlowType.valueOf(it) }
            DocumentStatus::class -> this?.let { DocumentStatus.valueOf(it) }
            ChequeStatus::class -> this?.let { ChequeStatus.valueOf(it) }
            else -> null
        }
    } as? Decimal
    // The upper bound of the amount range, read from secondValue through the same Decimal branch.
    val secondAmount = filters[ContactDraftFilter.Amount.toString()]?.secondValue.run {
        when (amountClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            LocalDate::class -> this?.toDate()
            LocalDateTime::class -> {
                this?.toDate()?.let { LocalDateTime(it, lastDayTime) }
            }
            
            else -> null
        }
    } as? Decimal
    val amountFilterType = filters.getFilterType(ContactDraftFilter.Amount)

    // Project here is the text filter from the draft map, separate from detailFilters.projectId,
    // which the request also carries.
    val projectClass: KClass<*> = String::class
    val project = filters[ContactDraftFilter.Project.toString()]?.value.run {
        when (projectClass) {
            Long::class -> this?.toLongOrNull()
            Decimal::class -> this?.toDecimalOrNull()
            String::class -> this
            Boolean::class -> this?.toBoolean()
            LocalDateTime::class -> {
                this?.toDate()?.let { LocalDateTime(it, firstDayTime) }
            }
            
            LocalDate::class -> this?.toDate()
            ProductType::class -> this?.let { ProductType.valueOf(it) }
            InventoryType::class -> this?.let { InventoryType.valueOf(it) }
            ContactType::class -> this?.let { ContactType.valueOf(it) }
            ContactBalanceType::class -> this?.let { ContactBalanceType.valueOf(it) }
            SourceType::class -> this?.let { SourceType.valueOf(it) }
            GroupType::class -> this?.let { GroupType.valueOf(it) }
            InvoiceType::class -> this?.let { InvoiceType.valueOf(it) }
            InvoiceStatus::class -> this?.let { InvoiceStatus.valueOf(it) }
            CashFlowType::class -> this?.let { CashFlowType.valueOf(it) }
            DocumentStatus::class -> this?.let { DocumentStatus.valueOf(it) }
            ChequeStatus::class -> this?.let { ChequeStatus.valueOf(it) }
            else -> null
        }
    } as? String
    val projectFilterType = filters.getFilterType(ContactDraftFilter.Project)
    
    // number and secondNumber carry the parsed Long range, and amount and secondAmount are passed
    // through toDecimal only when they are not null.
    return ContactDraftListRequest(
        contactId = contactId,
        orderColumn = orderColumn,
        projectId = detailFilters.projectId,
        date = detailFilters.startDate,
        secondDate = detailFilters.endDate,
        dateFilterType = FilterType.BETWEEN,
        number = numberFrom,
        secondNumber = numberTo,
        numberFilterType = numberFilterType,
        description = description,
        descriptionFilterType = descriptionFilterType,
        person = person,
        personFilterType = personFilterType,
        amount = amount?.toDecimal(),
        secondAmount = secondAmount?.toDecimal(),
        amountFilterType = amountFilterType,
        project = project,
        projectFilterType = projectFilterType,
    )
}

// Builds the ContactOtherListRequest from the contact-other filter map and the detail filters.
internal fun Map<ContactOtherFilter, FilterMutableItem>.getContactOtherRequest(
    contactId: Long?,
    detailFilters: ContactDetailFilterState,
    accountId: Long?,
): ContactOtherListRequest {
    val filterState = this
    // Builds FilterItem copies with named arguments. The enum-keyed copy serves the order lookup,
    // and the string-keyed map below serves every other read.
    val filter = filterState.mapValues { (_, value) ->
        FilterItem(
            filterType = value.filterType.value,
            value = value.value.value,
            secondValue = value.secondValue.value,
        )
    }

    val map = filter.mapKeys { it.key.toString() }.toMutableMap()

    // A missing or null order entry gives DATE_DESC. Unknown text makes valueOf throw.
    val orderColumn = filter[ContactOtherFilter.OrderColumn]?.value?.let { ContactOtherOrderColumn.valueOf(it) }
        ?: ContactOtherOrderColumn.DATE_DESC

    val projectId = detailFilters.projectId
    val fromDate = detailFilters.startDate
    val toDate = detailFilters.endDate
    // The detail filters' start and end dates are always sent as a BETWEEN range.
    val invoiceDateType = FilterType.BETWEEN

    // Description and diagnosis are passed as raw text from the map, with their filter types read
    // separately through getFilterType.
    val descriptionLike = map[ContactOtherFilter.Description.toString()]?.value
    val descriptionLikeType = map.getFilterType(ContactOtherFilter.Description)

    // Debtor, creditor and balance are read straight from the string-keyed map and go through
    // toDecimalOrNull and then toDecimal. A missing entry or a null value stays null, and the
    // filter is then left empty in the request.
    val debtor = map[ContactOtherFilter.Debtor.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    val debtorType = map.getFilterType(ContactOtherFilter.Debtor)
    val debtor2 = map[ContactOtherFilter.Debtor.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()

    val creditor = map[ContactOtherFilter.Creditor.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    val creditorType = map.getFilterType(ContactOtherFilter.Creditor)
    val creditor2 = map[ContactOtherFilter.Creditor.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()

    val balance = map[ContactOtherFilter.Balance.toString()]?.value?.toDecimalOrNull()?.toDecimal()
    val balanceType = map.getFilterType(ContactOtherFilter.Balance)
    val balance2 = map[ContactOtherFilter.Balance.toString()]?.secondValue?.toDecimalOrNull()?.toDecimal()

    val descriptionMoreType = map[ContactOtherFilter.Diagnosis.toString()]?.value
    val descriptionMoreTypeType = map.getFilterType(ContactOtherFilter.Diagnosis)

    // accountId comes from the parameter, which contactOtherDataPaging fills from
    // selectedContactOtherAccountId. The paired values and filter types are matched field by
    // field.
    return ContactOtherListRequest(
        contactId = contactId,
        accountId = accountId,
        orderColumn = orderColumn,
        projectId = projectId,
        date = fromDate,
        secondDate = toDate,
        dateFilterType = invoiceDateType,
        description = descriptionLike,
        descriptionFilterType = descriptionLikeType,
        debtor = debtor,
        secondDebtor = debtor2,
        debtorFilterType = debtorType,
        creditor = creditor,
        secondCreditor = creditor2,
        creditorFilterType = creditorType,
        balance = balance,
        secondBalance = balance2,
        balanceFilterType = balanceType,
        diagnosis = descriptionMoreType,
        diagnosisFilterType = descriptionMoreTypeType,
    )
}
