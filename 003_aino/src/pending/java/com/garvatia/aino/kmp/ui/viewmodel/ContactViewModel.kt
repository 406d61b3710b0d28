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
import com.garvatia.aino.data.model.ContactViewPrintRequest
import com.garvatia.aino.data.model.ContactViewPrintRequestType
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

/**
 * Screen state for the contact list, the contact view tabs and contact add/edit. Each one-shot
 * operation writes to its own State holder. Each paged list is a snapshotFlow over the filter
 * state it reads, so changing that state re-queries the list on its own.
 */
class ContactViewModel(
    val contactRepository: ContactRepository,
    private val invoiceRepository: InvoiceRepository,
    private val chequeRepository: ChequeRepository,
    groupRepository: GroupRepository,
) : ViewModel() {

    val productPriceListData = mutableStateOf<State<ProductPriceListDataResponse>>(State.Empty)
    val productPriceListItems = mutableStateListOf<SimpleListItem>()

    val addContactData = mutableStateOf<State<IdResponse>>(State.Empty)

    val editContactData = mutableStateOf<State<IdResponse>>(State.Empty)

    val contactDetailData = mutableStateOf<State<ContactOperationRequest>>(State.Empty)
    val viewTotals = mutableStateOf(ContactViewTotals())

    /**
     * This is a StateFlow, unlike the neighbouring mutableStateOf holders. It is read through
     * `.value` in contactViewExcelFilePrefix, so the Success data there is whatever was last
     * emitted.
     */
    private val _contactItemData = MutableStateFlow<State<ContactItemResponse>>(State.Empty)
    val contactItemData: StateFlow<State<ContactItemResponse>> = _contactItemData
    /**
     * Every contact view tab keys on this id: transactions, transaction details, products, drafts,
     * others and both cheque lists. Changing it refreshes each of those flows that is being
     * collected, and it also changes the next print or export.
     */
    val transactionContactId = mutableStateOf<Long?>(null)
    /**
     * Project and date range shared by every contact view tab and by getContactItem when
     * useDetailFilters is true. Replacing the value re-queries all of them at once.
     */
    val contactDetailFilters = mutableStateOf(ContactDetailFilterState())
    /**
     * These two ids feed only the product invoice list. They are kept apart from
     * transactionContactId so the invoice list can point at a contact/product pair without moving
     * the other tabs.
     */
    private val contactProductInvoiceContactId = mutableStateOf<Long?>(null)
    private val contactProductInvoiceProductId = mutableStateOf<Long?>(null)
    /**
     * Default ordering is newest first. The text filters start as CONTAINS and the exact fields as
     * EQUALS. These defaults apply only until updateContactTransactionFilters replaces the whole
     * map.
     */
    val contactTransactionFilterConfigs: MutableMap<ContactTransactionFilter, FilterMutableItem> = mutableStateMapOf(
            ContactTransactionFilter.OrderColumn to FilterMutableItem(
                filterItem = mutableStateOf(ContactTransactionOrderColumn.DATE_DESC.toString())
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
     * A separate map with the same defaults as contactTransactionFilterConfigs. The details list
     * can then be filtered and sorted on its own while sharing the contact id and detail filters.
     */
    val contactTransactionDetailsFilterConfigs: MutableMap<ContactTransactionFilter, FilterMutableItem> = mutableStateMapOf(
        ContactTransactionFilter.OrderColumn to FilterMutableItem(
            filterItem = mutableStateOf(ContactTransactionOrderColumn.DATE_DESC.toString())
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
    val contactProductTradeFilterConfigs: MutableMap<ContactProductTradeFilter, FilterMutableItem> = mutableStateMapOf(
        ContactProductTradeFilter.OrderColumn to FilterMutableItem(
            filterItem = mutableStateOf(ContactProductTradeOrderColumn.PRODUCT_ASC.toString())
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
    val contactDraftFilterConfigs: MutableMap<ContactDraftFilter, FilterMutableItem> = mutableStateMapOf(
        ContactDraftFilter.OrderColumn to FilterMutableItem(
            filterItem = mutableStateOf(ContactDraftOrderColumn.DATE_DESC.toString())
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
    val contactOtherAccountListData = mutableStateOf<State<List<ContactOtherAccountItemResponse>>>(State.Empty)
    val selectedContactOtherAccountId = mutableStateOf<Long?>(null)
    val selectedContactOtherAccountName = mutableStateOf("")
    /**
     * The selected other account is not in this map. It comes from selectedContactOtherAccountId
     * and is passed to getContactOtherRequest alongside it.
     */
    val contactOtherFilterConfigs: MutableMap<ContactOtherFilter, FilterMutableItem> = mutableStateMapOf(
        ContactOtherFilter.OrderColumn to FilterMutableItem(
            filterItem = mutableStateOf(ContactOtherOrderColumn.DATE_DESC.toString())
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
    val contactReceivedChequeFilterConfigs = createReceiveChequeFilterConfigs(null)
    val contactPaidChequeFilterConfigs = createPaymentChequeFilterConfigs(null)
    /**
     * This flag is read inside the contact list snapshotFlow and by contactPrint and
     * contactExportExcel. Toggling it re-queries the list, and the next print or export uses the
     * new value.
     */
    val includeHiddenContacts = mutableStateOf(false)
    val filterConfigs: MutableMap<ContactFilter, FilterMutableItem> = mutableStateMapOf(
        ContactFilter.OrderColumn to FilterMutableItem(
            filterItem = mutableStateOf(ContactOrderColumn.ID_DESC.toString())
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
     * snapshotFlow re-runs this block whenever snapshot state read while building the request
     * changes, and emits only when the new request is not equal to the previous one.
     * transformLatest cancels the paging flow of the old request, so a stale query cannot keep
     * emitting into the list. cachedIn keeps loaded pages in viewModelScope, so a new collector
     * does not reload from scratch.
     */
    val contactDataPaging = snapshotFlow {
        getContactRequest(
            filters = filterConfigs,
            includeHidden = includeHiddenContacts.value
        )
    }.transformLatest { filters ->
        val request = filters

        emitAll(
            contactRepository.getContactData(request)
        )
    }.cachedIn(viewModelScope)
    /**
     * The request is built from three sources: the transaction filter map, transactionContactId
     * and contactDetailFilters. A change to any one of them restarts the paging with a fresh
     * request.
     */
    val contactTransactionDataPaging = snapshotFlow {
        getContactTransactionRequest(
            filters = contactTransactionFilterConfigs,
            contactId = transactionContactId.value,
            contactDetailFilters = contactDetailFilters.value
        )
    }.transformLatest { filters ->
        val request = filters

        emitAll(
            contactRepository.getContactTransactionData(
                request = request
            )
        )
    }.cachedIn(viewModelScope)
    /**
     * Same request builder as the transactions list but fed with the details map. The two lists
     * can therefore differ in filters and ordering while showing the same contact.
     */
    val contactTransactionDetailsDataPaging: Flow<PagingData<ContactTransactionDetailsItemResponse>> = snapshotFlow {
        getContactTransactionRequest(
            filters = contactTransactionDetailsFilterConfigs,
            contactId = transactionContactId.value,
            contactDetailFilters = contactDetailFilters.value
        )
    }.transformLatest { filters ->
        emitAll(contactRepository.getContactTransactionDetailsData(filters))
    }.cachedIn(viewModelScope)
    val contactProductTradeDataPaging = snapshotFlow {
        getContactProductTradeRequest(
            filters = contactProductTradeFilterConfigs,
            contactId = transactionContactId.value,
            contactDetailFilters = contactDetailFilters.value
        )
    }.transformLatest { filters ->
        emitAll(
            contactRepository.getContactProductTradeData(
                request = filters
            )
        )
    }.cachedIn(viewModelScope)
    val contactDraftDataPaging = snapshotFlow {
        getContactDraftRequest(
            filters = contactDraftFilterConfigs,
            contactId = transactionContactId.value,
            contactDetailFilters = contactDetailFilters.value
        )
    }.transformLatest { filters ->
        emitAll(contactRepository.getContactDraftData(filters))
    }.cachedIn(viewModelScope)
    /**
     * Unlike the other tabs, this request also carries selectedContactOtherAccountId. Picking a
     * different account re-queries, but changing only selectedContactOtherAccountName does not.
     */
    val contactOtherDataPaging = snapshotFlow {
        getContactOtherRequest(
            filters = contactOtherFilterConfigs,
            contactId = transactionContactId.value,
            contactDetailFilters = contactDetailFilters.value,
            otherAccountId = selectedContactOtherAccountId.value
        )
    }.transformLatest { filters ->
        emitAll(contactRepository.getContactOtherData(filters))
    }.cachedIn(viewModelScope)
    /**
     * The request is built inline rather than from a filter map. It has no column filters, only
     * contact, product, project and a date range applied with BETWEEN. The same construction is
     * repeated for print tab 4 and must stay in step with it.
     */
    val contactProductInvoiceDataPaging = snapshotFlow {
        ContactProductInvoiceListRequest(
            contactId = contactProductInvoiceContactId.value,
            productId = contactProductInvoiceProductId.value,
            projectId = contactDetailFilters.value.projectId,
            startDate = contactDetailFilters.value.startDate,
            endDate = contactDetailFilters.value.endDate,
            rangeFilterType = FilterType.BETWEEN
        )
    }.transformLatest { request ->
        emitAll(contactRepository.getContactProductInvoiceData(request))
    }.cachedIn(viewModelScope)
    /**
     * Direction is fixed here rather than taken from the filter map. This keeps the received list
     * on RECEIVE whatever filters are stored.
     */
    val contactReceivedChequeDataPaging = snapshotFlow {
        getReceiveChequeRequest(
            filters = contactReceivedChequeFilterConfigs,
            cashFlowDirection = CashFlowDirection.RECEIVE,
            contactId = transactionContactId.value,
            contactDetailFilters = contactDetailFilters.value
        )
    }.transformLatest { filters ->
        emitAll(chequeRepository.getReceiveChequeData(filters))
    }.cachedIn(viewModelScope)
    val contactPaidChequeDataPaging = snapshotFlow {
        getPaymentChequeRequest(
            filters = contactPaidChequeFilterConfigs,
            cashFlowDirection = CashFlowDirection.PAYMENT,
            contactId = transactionContactId.value,
            contactDetailFilters = contactDetailFilters.value
        )
    }.transformLatest { filters ->
        emitAll(chequeRepository.getPaymentChequeData(filters))
    }.cachedIn(viewModelScope)

    /**
     * Built once when the view model is created, from no snapshot state. It never re-queries by
     * itself and only serves the loaded group pages.
     */
    val groupDataPaging = groupRepository.getGroupData(
        request = GroupListRequest(
            null,
            null,
            groupType = GroupType.CONTACT,
            null,
            true,
        )
    ).cachedIn(viewModelScope)

    val printData = mutableStateOf<State<FileResult>>(State.Empty)

    val exportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    val contactViewPrintData = mutableStateOf<State<FileResult>>(State.Empty)

    val contactViewExportExcelData = mutableStateOf<State<FileResult>>(State.Empty)

    val deleteContactData = mutableStateOf<State<String>>(State.Empty)

    val mergeContactTransactionsData = mutableStateOf<State<String>>(State.Empty)

    val pinContactData = mutableStateOf<State<Unit>>(State.Empty)

    val unpinContactData = mutableStateOf<State<Unit>>(State.Empty)

    val showContactData = mutableStateOf<State<Unit>>(State.Empty)

    val hideContactData = mutableStateOf<State<Unit>>(State.Empty)

    /**
     * Prints the contact list with the same filters and hidden flag as the on-screen list, plus
     * the chosen page type, columns and selected ids.
     */
    fun contactPrint(
        pageType: PageType,
        printColumnList: List<PrintColumn>,
        selectedIds: List<Long>,
    ) {
        // viewModelScope runs on the main dispatcher with immediate dispatch. The request below is
        // built before the first suspension, so it reflects the filters at the moment of the call.
        viewModelScope.launch {
            val request = ContactListPrintRequest(
                contactListRequest = getContactRequest(
                    filters = filterConfigs,
                    includeHidden = includeHiddenContacts.value
                ),
                pageType = pageType,
                printColumnList = printColumnList,
                selected = selectedIds
            )

            // onStart publishes Loading before the first upstream value. Each emitted State is
            // then copied one-to-one into printData. Overlapping calls are not cancelled, so the
            // last emission from either call wins.
            contactRepository.contactListPrint(request = request)
                .onStart {
                    printData.value = State.Loading
                }.collect { state ->
                    printData.value = when (state) {
                        is State.Loading -> State.Loading
                        is State.Success -> State.Success(state.data)
                        is State.Error -> State.Error(state.message, state.code)
                        is State.Empty -> State.Empty
                    }
                }
        }
    }

    /**
     * Reuses the print request type for Excel. pageType is null and the column list is empty
     * because only the filters and selected ids drive the export here.
     */
    fun contactExportExcel(selectedIds: List<Long>) {
        viewModelScope.launch {
            val request = ContactListPrintRequest(
                contactListRequest = getContactRequest(
                    filters = filterConfigs,
                    includeHidden = includeHiddenContacts.value
                ),
                pageType = null,
                printColumnList = mutableListOf(),
                selected = selectedIds
            )

            contactRepository.contactListExportExcel(request = request)
                .onStart {
                    exportExcelData.value = State.Loading
                }.collect { state ->
                    exportExcelData.value = when (state) {
                        is State.Loading -> State.Loading
                        is State.Success -> State.Success(state.data)
                        is State.Error -> State.Error(state.message, state.code)
                        is State.Empty -> State.Empty
                    }
                }
        }
    }

    /**
     * Tab numbers map to request types: 0 transactions, 1 products, 2 drafts, 3 others, 4
     * invoices, 6 received cheques, 7 paid cheques. These numbers differ from the ones
     * contactViewExportExcel uses.
     */
    fun contactViewPrint(
        tab: Int,
        pageType: PageType,
        printColumnList: List<PrintColumn>,
    ) {
        viewModelScope.launch {
            // Any tab not listed yields null. The call then sends nothing and leaves
            // contactViewPrintData as it was, without even a Loading state.
            val request = when (tab) {
                0 -> ContactViewPrintRequest(
                    requestType = ContactViewPrintRequestType.TRANSACTIONS,
                    pageType = pageType,
                    printColumnList = printColumnList,
                    transactionListRequest = getContactTransactionRequest(
                        filters = contactTransactionFilterConfigs,
                        contactId = transactionContactId.value,
                        contactDetailFilters = contactDetailFilters.value
                    ),
                )
                1 -> ContactViewPrintRequest(
                    requestType = ContactViewPrintRequestType.PRODUCTS,
                    pageType = pageType,
                    printColumnList = printColumnList,
                    productListRequest = getContactProductTradeRequest(
                        filters = contactProductTradeFilterConfigs,
                        contactId = transactionContactId.value,
                        contactDetailFilters = contactDetailFilters.value
                    ),
                )
                2 -> ContactViewPrintRequest(
                    requestType = ContactViewPrintRequestType.DRAFTS,
                    pageType = pageType,
                    printColumnList = printColumnList,
                    draftListRequest = getContactDraftRequest(
                        filters = contactDraftFilterConfigs,
                        contactId = transactionContactId.value,
                        contactDetailFilters = contactDetailFilters.value
                    ),
                )
                3 -> ContactViewPrintRequest(
                    requestType = ContactViewPrintRequestType.OTHERS,
                    pageType = pageType,
                    printColumnList = printColumnList,
                    otherListRequest = getContactOtherRequest(
                        filters = contactOtherFilterConfigs,
                        contactId = transactionContactId.value,
                        contactDetailFilters = contactDetailFilters.value,
                        otherAccountId = selectedContactOtherAccountId.value
                    ),
                )
                4 -> ContactViewPrintRequest(
                    requestType = ContactViewPrintRequestType.INVOICES,
                    pageType = pageType,
                    printColumnList = printColumnList,
                    invoiceListRequest = ContactProductInvoiceListRequest(
                        contactId = contactProductInvoiceContactId.value,
                        productId = contactProductInvoiceProductId.value,
                        projectId = contactDetailFilters.value.projectId,
                        startDate = contactDetailFilters.value.startDate,
                        endDate = contactDetailFilters.value.endDate,
                        rangeFilterType = FilterType.BETWEEN
                    ),
                )
                // For cheques, pageType and the columns go into the nested ChequeListPrintRequest,
                // not onto the outer request as in tabs 0 to 4.
                6 -> ContactViewPrintRequest(
                    requestType = ContactViewPrintRequestType.RECEIVED_CHEQUES,
                    receivedChequeListPrintRequest = ChequeListPrintRequest(
                        chequeListRequest = getReceiveChequeRequest(
                            filters = contactReceivedChequeFilterConfigs,
                            cashFlowDirection = CashFlowDirection.RECEIVE,
                            contactId = transactionContactId.value,
                            contactDetailFilters = contactDetailFilters.value
                        ),
                        pageType = pageType,
                        printColumnList = printColumnList,
                    )
                )
                7 -> ContactViewPrintRequest(
                    requestType = ContactViewPrintRequestType.PAID_CHEQUES,
                    paidChequeListPrintRequest = ChequeListPrintRequest(
                        chequeListRequest = getPaymentChequeRequest(
                            filters = contactPaidChequeFilterConfigs,
                            cashFlowDirection = CashFlowDirection.PAYMENT,
                            contactId = transactionContactId.value,
                            contactDetailFilters = contactDetailFilters.value
                        ),
                        pageType = pageType,
                        printColumnList = printColumnList,
                    )
                )
                else -> null
            }

            if (request != null) {
                contactRepository.contactViewPrint(request)
                    .onStart { contactViewPrintData.value = State.Loading }
                    .collect { state ->
                        contactViewPrintData.value = when (state) {
                            is State.Loading -> State.Loading
                            is State.Success -> State.Success(state.data)
                            is State.Error -> State.Error(state.message, state.code)
                            is State.Empty -> State.Empty
                        }
                    }
            }
        }
    }

    /**
     * Tab numbers here are 0 transactions, 1 products, 2 drafts, 4 received cheques and 5 paid
     * cheques. hiddenChequeColumnIds is used only by tabs 4 and 5.
     */
    fun contactViewExportExcel(
        tab: Int,
        hiddenChequeColumnIds: Set<Int> = emptySet(),
    ) {
        viewModelScope.launch {
            // Unlisted tabs, 3 among them, yield null. The export is then skipped with no state
            // change.
            val request = when (tab) {
                0 -> ContactViewExportExcelRequest(
                    transactionListRequest = getContactTransactionRequest(
                        filters = contactTransactionFilterConfigs,
                        contactId = transactionContactId.value,
                        contactDetailFilters = contactDetailFilters.value
                    )
                )
                1 -> ContactViewExportExcelRequest(
                    productTradeListRequest = getContactProductTradeRequest(
                        filters = contactProductTradeFilterConfigs,
                        contactId = transactionContactId.value,
                        contactDetailFilters = contactDetailFilters.value
                    )
                )
                2 -> ContactViewExportExcelRequest(
                    draftListRequest = getContactDraftRequest(
                        filters = contactDraftFilterConfigs,
                        contactId = transactionContactId.value,
                        contactDetailFilters = contactDetailFilters.value
                    )
                )
                4 -> ContactViewExportExcelRequest(
                    receivedChequeListRequest = ChequeListPrintRequest(
                        chequeListRequest = getReceiveChequeRequest(
                            filters = contactReceivedChequeFilterConfigs,
                            cashFlowDirection = CashFlowDirection.RECEIVE,
                            contactId = transactionContactId.value,
                            contactDetailFilters = contactDetailFilters.value
                        ),
                        pageType = null,
                        printColumnList = contactReceivedChequeExcelColumns(hiddenChequeColumnIds),
                    )
                )
                5 -> ContactViewExportExcelRequest(
                    paidChequeListRequest = ChequeListPrintRequest(
                        chequeListRequest = getPaymentChequeRequest(
                            filters = contactPaidChequeFilterConfigs,
                            cashFlowDirection = CashFlowDirection.PAYMENT,
                            contactId = transactionContactId.value,
                            contactDetailFilters = contactDetailFilters.value
                        ),
                        pageType = null,
                        printColumnList = contactPaidChequeExcelColumns(hiddenChequeColumnIds),
                    )
                )
                else -> null
            }

            // The file prefix is computed at call time from whichever contact detail and item data
            // have already loaded.
            if (request != null) {
                contactRepository.contactViewExportExcel(
                    request = request,
                    filePrefix = contactViewExcelFilePrefix()
                )
                    .onStart { contactViewExportExcelData.value = State.Loading }
                    .collect { state ->
                        contactViewExportExcelData.value = when (state) {
                            is State.Loading -> State.Loading
                            is State.Success -> State.Success(state.data)
                            is State.Error -> State.Error(state.message, state.code)
                            is State.Empty -> State.Empty
                        }
                    }
            }
        }
    }

    /**
     * Exports transactions, transaction details, products, both cheque lists and drafts in one
     * file. Each part uses its own current filters. The cheque column lists are built with no
     * hidden ids, and the other-account and invoice lists are not included.
     */
    fun contactViewAllTabsExportExcel() {
        viewModelScope.launch {
            val request = ContactViewExportExcelRequest(
                transactionListRequest = getContactTransactionRequest(
                    filters = contactTransactionFilterConfigs,
                    contactId = transactionContactId.value,
                    contactDetailFilters = contactDetailFilters.value
                ),
                transactionDetailsListRequest = getContactTransactionRequest(
                    filters = contactTransactionDetailsFilterConfigs,
                    contactId = transactionContactId.value,
                    contactDetailFilters = contactDetailFilters.value
                ),
                productTradeListRequest = getContactProductTradeRequest(
                    filters = contactProductTradeFilterConfigs,
                    contactId = transactionContactId.value,
                    contactDetailFilters = contactDetailFilters.value
                ),
                receivedChequeListRequest = ChequeListPrintRequest(
                    chequeListRequest = getReceiveChequeRequest(
                        filters = contactReceivedChequeFilterConfigs,
                        cashFlowDirection = CashFlowDirection.RECEIVE,
                        contactId = transactionContactId.value,
                        contactDetailFilters = contactDetailFilters.value
                    ),
                    pageType = null,
                    printColumnList = contactReceivedChequeExcelColumns(emptySet()),
                ),
                paidChequeListRequest = ChequeListPrintRequest(
                    chequeListRequest = getPaymentChequeRequest(
                        filters = contactPaidChequeFilterConfigs,
                        cashFlowDirection = CashFlowDirection.PAYMENT,
                        contactId = transactionContactId.value,
                        contactDetailFilters = contactDetailFilters.value
                    ),
                    pageType = null,
                    printColumnList = contactPaidChequeExcelColumns(emptySet()),
                ),
                draftListRequest = getContactDraftRequest(
                    filters = contactDraftFilterConfigs,
                    contactId = transactionContactId.value,
                    contactDetailFilters = contactDetailFilters.value
                ),
            )

            contactRepository.contactViewExportExcel(
                request = request,
                filePrefix = contactViewExcelFilePrefix()
            )
                .onStart { contactViewExportExcelData.value = State.Loading }
                .collect { state ->
                    contactViewExportExcelData.value = when (state) {
                        is State.Loading -> State.Loading
                        is State.Success -> State.Success(state.data)
                        is State.Error -> State.Error(state.message, state.code)
                        is State.Empty -> State.Empty
                    }
                }
        }
    }

    // Builds a file-name-safe prefix from the best available contact name.
    private fun contactViewExcelFilePrefix(): String {
        // Both sources are optional. Only a Success state contributes data, so during Loading or
        // Error the name falls through to the later choices.
        val contact = (contactDetailData.value as? State.Success)?.data
        val item = (contactItemData.value as? State.Success)?.data
        // Precedence for the name: the alias from contact detail, then nickName from the contact
        // item. Failing both, title, first name and last name joined by spaces; then the company;
        // then "contact_view".
        val nickName = contact?.alias.orEmpty().ifBlank { item?.nickName.orEmpty() }
        val fullName = nickName.ifBlank {
            // Blank parts are dropped and the rest trimmed before joining. For example, title
            // "Dr.", first name " Ali " and a null last name give "Dr. Ali".
            listOf(contact?.title, contact?.firstName, contact?.lastName)
                .mapNotNull { value -> value?.trim().orEmpty().takeIf(String::isNotBlank) }
                .joinToString(" ")
        }.ifBlank { item?.company.orEmpty() }.ifBlank { "contact_view" }

        // Each run of path separators, wildcard, quote, pipe or control characters becomes a
        // single underscore. Leading and trailing dots are then removed. For example, "A/B: C."
        // becomes "A_B_ C".
        return fullName
            .replace(Regex("""[\\/:*?"<>|\r\n\t]+"""), "_")
            .trim()
            .trim('.')
            .ifBlank { "contact_view" }
    }

    /**
     * Null is passed straight through to every tab's request builder. Setting it re-queries all
     * collected contact view lists.
     */
    fun setContactViewContactId(contactId: Long?) {
        transactionContactId.value = contactId
    }

    /**
     * Both ids are set together so the invoice list never pairs the new contact with the previous
     * product.
     */
    fun showContactProductInvoices(contactId: Long, productId: Long) {
        contactProductInvoiceContactId.value = contactId
        contactProductInvoiceProductId.value = productId
    }

    fun clearContactProductInvoices() {
        contactProductInvoiceContactId.value = null
        contactProductInvoiceProductId.value = null
    }

    /**
     * Replacing the whole state object at once re-queries every tab once rather than once per
     * field. The new range also applies to the next getContactItem with useDetailFilters and to
     * getContactOtherAccounts.
     */
    fun updateContactDetailFilters(filters: ContactDetailFilterState) {
        contactDetailFilters.value = filters
    }

    /**
     * The map is changed in place because the paging flow reads this same map instance. Keys
     * absent from `filters` are dropped, so callers must pass a complete config, including
     * OrderColumn. `filters` must not be this same map, since it is read after clear().
     */
    fun updateContactTransactionFilters(filters: Map<ContactTransactionFilter, FilterMutableItem>) {
        contactTransactionFilterConfigs.clear()
        contactTransactionFilterConfigs.putAll(filters)
    }

    fun updateContactTransactionDetailsFilters(filters: Map<ContactTransactionFilter, FilterMutableItem>) {
        contactTransactionDetailsFilterConfigs.clear()
        contactTransactionDetailsFilterConfigs.putAll(filters)
    }

    fun updateContactProductTradeFilters(filters: Map<ContactProductTradeFilter, FilterMutableItem>) {
        contactProductTradeFilterConfigs.clear()
        contactProductTradeFilterConfigs.putAll(filters)
    }

    fun updateContactDraftFilters(filters: Map<ContactDraftFilter, FilterMutableItem>) {
        contactDraftFilterConfigs.clear()
        contactDraftFilterConfigs.putAll(filters)
    }

    fun updateContactOtherFilters(filters: Map<ContactOtherFilter, FilterMutableItem>) {
        contactOtherFilterConfigs.clear()
        contactOtherFilterConfigs.putAll(filters)
    }

    fun updateContactReceivedChequeFilters(filters: Map<ReceiveChequeFilter, FilterMutableItem>) {
        contactReceivedChequeFilterConfigs.clear()
        contactReceivedChequeFilterConfigs.putAll(filters)
    }

    fun updateContactPaidChequeFilters(filters: Map<PaymentChequeFilter, FilterMutableItem>) {
        contactPaidChequeFilterConfigs.clear()
        contactPaidChequeFilterConfigs.putAll(filters)
    }

    /**
     * Uses the contactId argument rather than transactionContactId. The project and date range are
     * still taken from contactDetailFilters at call time.
     */
    fun getContactOtherAccounts(contactId: Long?) {
        viewModelScope.launch {
            contactRepository.getContactOtherAccountList(
                ContactOtherAccountListRequest(
                    contactId = contactId,
                    projectId = contactDetailFilters.value.projectId,
                    startDate = contactDetailFilters.value.startDate,
                    endDate = contactDetailFilters.value.endDate,
                    rangeFilterType = FilterType.BETWEEN
                )
            ).onStart {
                contactOtherAccountListData.value = State.Loading
            }.collect { state ->
                contactOtherAccountListData.value = when (state) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(state.data)
                    is State.Error -> State.Error(state.message, state.code)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    /**
     * Passing null clears the selection. Only the id is read by contactOtherDataPaging, so the
     * name affects display only.
     */
    fun updateContactOtherAccount(accountId: Long?, accountName: String = "") {
        selectedContactOtherAccountId.value = accountId
        selectedContactOtherAccountName.value = accountName
    }

    fun pinContact(contactId: Long) {
        viewModelScope.launch {
            contactRepository.pinContact(
                request = ContactIdRequest(contactId = contactId)
            ).onStart {
                pinContactData.value = State.Loading
            }.collect { state ->
                pinContactData.value = when (state) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(state.data)
                    is State.Error -> State.Error(state.message, state.code)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    fun unpinContact(contactId: Long) {
        viewModelScope.launch {
            contactRepository.unpinContact(
                request = ContactIdRequest(contactId = contactId)
            ).onStart {
                unpinContactData.value = State.Loading
            }.collect { state ->
                unpinContactData.value = when (state) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(state.data)
                    is State.Error -> State.Error(state.message, state.code)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    /**
     * Single ids go through the batch path, so there is one request shape and one state holder for
     * one or many contacts.
     */
    fun showContact(contactId: Long) {
        showContacts(listOf(contactId))
    }

    fun showContacts(contactIds: Collection<Long>) {
        viewModelScope.launch {
            contactRepository.showContacts(contactIds.toContactMultiIdRequest())
                .onStart {
                    showContactData.value = State.Loading
                }.collect { state ->
                    showContactData.value = when (state) {
                        is State.Loading -> State.Loading
                        is State.Success -> State.Success(state.data)
                        is State.Error -> State.Error(state.message, state.code)
                        is State.Empty -> State.Empty
                    }
                }
        }
    }

    fun hideContact(contactId: Long) {
        hideContacts(listOf(contactId))
    }

    fun hideContacts(contactIds: Collection<Long>) {
        viewModelScope.launch {
            contactRepository.hideContacts(contactIds.toContactMultiIdRequest())
                .onStart {
                    hideContactData.value = State.Loading
                }.collect { state ->
                    hideContactData.value = when (state) {
                        is State.Loading -> State.Loading
                        is State.Success -> State.Success(state.data)
                        is State.Error -> State.Error(state.message, state.code)
                        is State.Empty -> State.Empty
                    }
                }
        }
    }

    /**
     * Resetting to Empty lets the next Loading/Success be told apart from the previous result,
     * which would otherwise still be sitting in the holder.
     */
    fun clearPinStates() {
        pinContactData.value = State.Empty
        unpinContactData.value = State.Empty
    }

    fun clearVisibilityStates() {
        showContactData.value = State.Empty
        hideContactData.value = State.Empty
    }

    fun deleteContact(contactMultiIdRequest: ContactMultiIdRequest) {
        viewModelScope.launch {
            contactRepository.deleteContact(contactMultiIdRequest).onStart {
                deleteContactData.value = State.Loading
            }.collect { state ->
                deleteContactData.value = when (state) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(state.data)
                    is State.Error -> State.Error(state.message, state.code)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    fun mergeContactTransactions(request: ContactMergeTransactionsRequest) {
        viewModelScope.launch {
            contactRepository.mergeContactTransactions(request)
                .onStart {
                    mergeContactTransactionsData.value = State.Loading
                }
                .collect { state ->
                    mergeContactTransactionsData.value = when (state) {
                        is State.Loading -> State.Loading
                        is State.Success -> State.Success(state.data)
                        is State.Error -> State.Error(state.message, state.code)
                        is State.Empty -> State.Empty
                    }
                }
        }
    }

    fun clearMergeContactTransactionsResult() {
        mergeContactTransactionsData.value = State.Empty
    }

    /**
     * On Success the plain item list is rebuilt before the Success state is published. An observer
     * reacting to Success therefore already sees productPriceListItems filled.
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
                            items = it.data.list
                        )
                        State.Success(it.data)
                    }

                    is State.Error -> State.Error(it.message, it.code)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    fun addContact(contactData: ContactOperationRequest) {
        viewModelScope.launch {
            contactRepository.addContact(contactData).onStart {
                addContactData.value = State.Loading
            }.collect {
                addContactData.value = when (it) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(it.data)
                    is State.Error -> State.Error(it.message, it.code)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    fun editContact(contactData: ContactOperationRequest) {
        viewModelScope.launch {
            contactRepository.editContact(contactData).onStart {
                editContactData.value = State.Loading
            }.collect {
                editContactData.value = when (it) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(it.data)
                    is State.Error -> State.Error(it.message, it.code)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    /**
     * Writes to contactDetailData, as getContactOperationData also does. If both are in flight,
     * the last emission decides which data the holder keeps.
     */
    fun getContactDetail(contactId: Long) {
        viewModelScope.launch {
            contactRepository.getContactDetail(contactId).onStart {
                contactDetailData.value = State.Loading
            }.collect {
                contactDetailData.value = when (it) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(it.data)
                    is State.Error -> State.Error(it.message, it.code)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    fun getContactOperationData(contactId: Long) {
        viewModelScope.launch {
            contactRepository.getContactOperationData(contactId).onStart {
                contactDetailData.value = State.Loading
            }.collect {
                contactDetailData.value = when (it) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(it.data)
                    is State.Error -> State.Error(it.message, it.code)
                    is State.Empty -> State.Empty
                }
            }
        }
    }

    /**
     * Detail and item are fetched in two independent launches with no ordering between them. Only
     * the item request applies the current project and date range.
     */
    fun loadContactViewDetail(contactId: Long) {
        getContactDetail(contactId = contactId)
        getContactItem(contactId = contactId, useDetailFilters = true)
    }

    /**
     * The request is built before launch, so it captures contactDetailFilters at the moment of the
     * call, not when the coroutine runs. Without useDetailFilters only the id is sent.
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
                _contactItemData.value = when (it) {
                    is State.Loading -> State.Loading
                    is State.Success -> State.Success(it.data)
                    is State.Error -> State.Error(it.message, it.code)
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
     * The list is cleared first, so an empty response leaves it empty rather than keeping the
     * previous entries. Each item keeps only id and name.
     */
    private fun setProductPriceListItems(items: List<ProductPriceListItemResponse>) {
        productPriceListItems.clear()
        items.forEach {
            productPriceListItems.add(
                SimpleListItem(
                    id = it.id,
                    title = it.name,
                )
            )
        }
    }

    /**
     * Add and edit results are reset together so a form opened next does not react to the outcome
     * of an earlier save.
     */
    fun clearContactOperations() {
        addContactData.value = State.Empty
        editContactData.value = State.Empty
    }

}
