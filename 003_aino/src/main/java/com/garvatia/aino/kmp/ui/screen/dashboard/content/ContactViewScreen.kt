/*
 * Shows one contact in a pager of eight pages: a profile built from the contact detail state and
 * seven paged lists, each collected from its own ContactViewModel flow. The contact id is set on
 * the view model once per contact, and the shared date range and project filters reload the detail
 * and the other-accounts list. The selected tab index is the common key. It picks the pager page,
 * the filter controls and sheet, the print columns, the per-tab print preference keys, and the
 * list whose row count enables print and Excel. Tab clicks scroll the pager and refresh that tab,
 * and settled swipes write back into the selected tab.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.FilterButton
import com.garvatia.aino.kmp.ui.model.ContactDetailFilterState
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.columns.ContactDraftFilter
import com.garvatia.aino.kmp.ui.model.columns.ContactOtherFilter
import com.garvatia.aino.kmp.ui.model.columns.ContactProductTradeFilter
import com.garvatia.aino.kmp.ui.model.columns.ContactTransactionFilter
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeFilter
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.TabFilterSheet
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.ChequeItemResponse
import com.garvatia.aino.data.model.ContactDraftItemResponse
import com.garvatia.aino.data.model.ContactItemResponse
import com.garvatia.aino.data.model.ContactOtherItemResponse
import com.garvatia.aino.data.model.ContactProductTradeItemResponse
import com.garvatia.aino.data.model.ContactTransactionDetailsItemResponse
import com.garvatia.aino.data.model.ContactTransactionItemResponse
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactDraftColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactOtherColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactProductTradeColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactTransactionColumn
import com.garvatia.aino.kmp.ui.model.columns.ContactTransactionDetailsColumn
import com.garvatia.aino.kmp.ui.model.columns.PaymentChequeColumn
import com.garvatia.aino.kmp.ui.model.columns.ReceiveChequeColumn
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintExcelMoreButton
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Page indices follow the view model's CONTACT_VIEW_TAB_* numbers (its print and Excel actions
 * take the same index): 0 is the profile, then the seven lists.
 */
private const val CONTACT_VIEW_TAB_PROFILE = 0
private const val CONTACT_VIEW_TAB_TRANSACTIONS = 1
private const val CONTACT_VIEW_TAB_TRANSACTION_DETAILS = 2
private const val CONTACT_VIEW_TAB_PRODUCT_TRADE = 3
private const val CONTACT_VIEW_TAB_RECEIVED_CHEQUES = 4
private const val CONTACT_VIEW_TAB_PAID_CHEQUES = 5
private const val CONTACT_VIEW_TAB_DRAFTS = 6
private const val CONTACT_VIEW_TAB_OTHER = 7

/**
 * One contact with its profile and its lists (transactions, transaction details, products,
 * received and paid cheques, drafts, other entries), one tab each. The ⋮ menu prints the list of
 * the selected tab or exports it to Excel.
 */
@Composable
fun ContactViewScreen(
    contactId: Long,
    navController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    viewModel: ContactViewModel = koinViewModel(),
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // The permission check comes before every flow collection and effect, so a denied user
    // triggers no loading at all.
    if (!businessValue.accessProfile.hasPermission("contact.view")) {
        ContactViewAccessDenied(PaddingValues())
        return
    }
    val contactItemState by viewModel.contactItemData.collectAsState()
    // All seven lists are collected on every composition, not just the shown one, so the app bar
    // menu can read the row count of whichever tab is selected.
    val transactionList = viewModel.contactTransactionDataPaging.collectAsLazyPagingItems()
    val transactionDetailsList = viewModel.contactTransactionDetailsDataPaging.collectAsLazyPagingItems()
    val productTradeList = viewModel.contactProductTradeDataPaging.collectAsLazyPagingItems()
    val receivedChequeList = viewModel.contactReceivedChequeDataPaging.collectAsLazyPagingItems()
    val paidChequeList = viewModel.contactPaidChequeDataPaging.collectAsLazyPagingItems()
    val draftList = viewModel.contactDraftDataPaging.collectAsLazyPagingItems()
    val otherList = viewModel.contactOtherDataPaging.collectAsLazyPagingItems()
    // rememberSaveable keeps the tab across recreation, and the pager starts on that page.
    val selectedTab = rememberSaveable { mutableStateOf(CONTACT_VIEW_TAB_PROFILE) }
    val tabs = listOf(
        TabItem(stringResource(TextKey.profile)),
        TabItem(stringResource(TextKey.transactions)),
        TabItem(stringResource(TextKey.transactions_with_details)),
        TabItem(stringResource(TextKey.products_services)),
        TabItem(stringResource(TextKey.received_checks)),
        TabItem(stringResource(TextKey.issued_checks)),
        TabItem(stringResource(TextKey.draft)),
        TabItem(stringResource(TextKey.other)),
    )
    // The page count comes from the eight tab titles, which must stay in step with the
    // CONTACT_VIEW_TAB_* indices.
    val pagerState = rememberPagerState(initialPage = selectedTab.value, pageCount = { tabs.size })
    val scope = rememberCoroutineScope()
    // This single lambda is reused by the contact effect, by every filter change and by the
    // profile tab's refresh.
    val loadContactDetail = { viewModel.loadContactViewDetail(contactId) }
    // The id drives every list's paging flow; the detail loads once per contact.
    LaunchedEffect(contactId) {
        viewModel.setContactViewContactId(contactId)
        viewModel.getContactOtherAccounts(contactId)
        loadContactDetail()
    }
    // There is one flag for all tabs; only the filter sheet of the selected tab is composed, so it
    // opens the sheet of whichever tab is current.
    val showFilterSheet = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    // Read during composition, so a filter update recomposes the screen, and each copy below
    // starts from this snapshot.
    val detailFilters = viewModel.contactDetailFilters.value
    // The date range and project apply to the profile's totals and every tab's list.
    val changeDetailFilters = { filters: ContactDetailFilterState ->
        viewModel.updateContactDetailFilters(filters)
        loadContactDetail()
        viewModel.getContactOtherAccounts(contactId)
    }
    // Only settled pages are copied, so a swipe changes the selected tab once the pager stops, not
    // while it is moving.
    LaunchedEffect(pagerState.settledPage) {
        selectedTab.value = pagerState.settledPage
    }
    // Null while the detail is loading or has failed; the title then shows only the display word.
    val contact = (contactItemState as? State.Success<ContactItemResponse>)?.data
    // listOfNotNull drops the missing contact part, so no trailing space is left when there is no
    // contact.
    val title = listOfNotNull(
        stringResource(TextKey.display),
        contact?.let { contactDisplayName(it.displayName(), it.accountingCode) },
    ).joinToString(" ")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            topBar = {
                AppBar(
                    title = title,
                    onBackClick = { navController.navigateUp() },
                    showMoreButton = true,
                ) {
                    val tab = selectedTab.value
                    // Index 0 is null because the profile has no list; the other positions must
                    // match the CONTACT_VIEW_TAB_* numbers, for example tab 4 picks
                    // receivedChequeList.
                    val tabList = listOf(
                        null, transactionList, transactionDetailsList, productTradeList, receivedChequeList, paidChequeList, draftList, otherList,
                    )[tab]
                    // The profile tab and any empty list give false, so print and per-tab Excel
                    // are disabled there. A tab with 5 loaded rows and the contact.print
                    // permission enables print.
                    val hasRows = (tabList?.itemCount ?: 0) > 0
                    // The preference keys combine the financial year id and the tab index, so each
                    // year and tab keeps its own column and page-type choices. For example, year
                    // 12 and tab 3 give 12_contact_view_3_print_columns. The extra all-tabs Excel
                    // item depends only on the contact.excel permission, not on the selected tab
                    // having rows.
                    PrintExcelMoreButton(
                        printData = viewModel.contactViewPrintData.value,
                        exportExcelData = viewModel.contactViewExportExcelData.value,
                        columns = contactViewPrintColumns(tab),
                        columnsPreferenceKey = "${preferencesFKeys.financialYearId}_contact_view_${tab}_print_columns",
                        pageTypePreferenceKey = "${preferencesFKeys.financialYearId}_contact_view_${tab}_print_page_type",
                        printEnabled = hasRows && businessValue.accessProfile.hasPermission("contact.print"),
                        excelEnabled = hasRows && businessValue.accessProfile.hasPermission("contact.excel"),
                        onPrint = { pageType, columns -> viewModel.contactViewPrint(tab, pageType, columns) },
                        onExportExcel = { viewModel.contactViewExportExcel(tab) },
                        extraMenuItems = listOf(
                            PopUpMenuItem(
                                order = 3, id = PopUpItem.EXPORT_TO_EXCEL,
                                label = "${stringResource(TextKey.export_to_excel)} (${stringResource(TextKey.all)})",
                                icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
                                color = MaterialTheme.colorScheme.onSurface, iconColor = MaterialTheme.colorScheme.onSurface,
                                enabled = businessValue.accessProfile.hasPermission("contact.excel"),
                                action = { viewModel.contactViewAllTabsExportExcel() },
                            ),
                        ),
                    )
                }
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                // Each callback replaces only the fields it changes in the current filter state,
                // and then goes through changeDetailFilters.
                DateRangeProjectFilters(
                    datePickerExpanded = datePickerExpanded,
                    startDate = detailFilters.startDate,
                    endDate = detailFilters.endDate,
                    projectId = detailFilters.projectId,
                    projectName = detailFilters.projectName,
                    onDateSelected = { start, end -> changeDetailFilters(detailFilters.copy(startDate = start, endDate = end)) },
                    onProjectSelected = { id, name -> changeDetailFilters(detailFilters.copy(projectId = id, projectName = name)) },
                    onClearProject = { changeDetailFilters(detailFilters.copy(projectId = null, projectName = "")) },
                )
                // The selection is set at once for the tab row, then the coroutine scrolls the
                // pager and refreshes that tab. The settled-page effect later writes the same
                // index again.
                MyTab(
                    currentTab = selectedTab.value,
                    tabList = tabs,
                    scrollable = true,
                    onClick = { index ->
                        selectedTab.value = index
                        scope.launch {
                            scrollToPage(pagerState, index)
                            refreshTabOnSelect(
                                index,
                                loadContactDetail,
                                transactionList,
                                transactionDetailsList,
                                productTradeList,
                                draftList,
                                otherList,
                                receivedChequeList,
                                paidChequeList,
                            )
                        }
                    },
                )
                Row(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // On the profile tab this row is empty, because ContactViewTabFilters returns
                    // early there.
                    ContactViewTabFilters(viewModel, selectedTab.value, showFilterSheet)
                }
                // weight(1f) gives the pager the height left under the filters and tabs. Pages are
                // chosen by their own index, so neighbouring pages render during a swipe.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize().weight(1f).padding(top = 8.dp),
                ) { page ->
                    when (page) {
                        // The profile page takes the whole State, so it can show loading until the
                        // detail succeeds.
                        CONTACT_VIEW_TAB_PROFILE -> ContactProfileTab(contactItemState)
                        CONTACT_VIEW_TAB_TRANSACTIONS -> ContactTransactionTab(transactionList)
                        CONTACT_VIEW_TAB_TRANSACTION_DETAILS -> ContactTransactionDetailsTab(transactionDetailsList)
                        CONTACT_VIEW_TAB_PRODUCT_TRADE -> ContactProductTradeTab(productTradeList)
                        // Both cheque pages share one composable, and isReceived chooses between
                        // the received and payment column sets.
                        CONTACT_VIEW_TAB_RECEIVED_CHEQUES -> ContactChequeTab(receivedChequeList, isReceived = true)
                        CONTACT_VIEW_TAB_PAID_CHEQUES -> ContactChequeTab(paidChequeList, isReceived = false)
                        CONTACT_VIEW_TAB_DRAFTS -> ContactDraftTab(draftList)
                        CONTACT_VIEW_TAB_OTHER -> ContactOtherTab(otherList)
                    }
                }
            }
        }
    }
}

/**
 * Reloads what the selected tab shows: the profile reloads the contact detail, each list
 * refreshes its paging items.
 */
internal fun refreshTab(
    loadContactDetail: () -> Unit,
    contactTransactionList: LazyPagingItems<ContactTransactionItemResponse>,
    contactTransactionDetailsList: LazyPagingItems<ContactTransactionDetailsItemResponse>,
    contactProductTradeList: LazyPagingItems<ContactProductTradeItemResponse>,
    contactDraftList: LazyPagingItems<ContactDraftItemResponse>,
    contactOtherList: LazyPagingItems<ContactOtherItemResponse>,
    contactReceivedChequeList: LazyPagingItems<ChequeItemResponse>,
    contactPaidChequeList: LazyPagingItems<ChequeItemResponse>,
    selectedTab: Int,
) {
    // Any index outside 0 to 7 matches no branch and reloads nothing.
    when (selectedTab) {
        CONTACT_VIEW_TAB_PROFILE -> loadContactDetail()
        CONTACT_VIEW_TAB_TRANSACTIONS -> contactTransactionList.refresh()
        CONTACT_VIEW_TAB_TRANSACTION_DETAILS -> contactTransactionDetailsList.refresh()
        CONTACT_VIEW_TAB_PRODUCT_TRADE -> contactProductTradeList.refresh()
        CONTACT_VIEW_TAB_RECEIVED_CHEQUES -> contactReceivedChequeList.refresh()
        CONTACT_VIEW_TAB_PAID_CHEQUES -> contactPaidChequeList.refresh()
        CONTACT_VIEW_TAB_DRAFTS -> contactDraftList.refresh()
        CONTACT_VIEW_TAB_OTHER -> contactOtherList.refresh()
    }
}

/**
 * The nickname wins when it is not blank. Otherwise the non-blank parts of title, first name and
 * last name are joined with spaces, for example first X and last Y give "X Y". If that is blank
 * too, the company name is used.
 */
private fun ContactItemResponse.displayName(): String = nickName.ifBlank {
    listOf(title, firstName, lastName).filter(String::isNotBlank).joinToString(" ")
}.ifBlank { company }

/** Centered notice shown when access to contacts is denied. */
@Composable
private fun ContactViewAccessDenied(paddingValues: PaddingValues) {
    // Fills the given area and centers the notice.
    Box(
        modifier = Modifier.fillMaxSize().padding(paddingValues),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(TextKey.section_access_denied),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun ContactProfileTab(state: State<ContactItemResponse>) {
    // Any state other than Success, including a failure, shows LoadingView rather than a message.
    val contact = (state as? State.Success<ContactItemResponse>)?.data
    if (contact == null) {
        LoadingView()
        return
    }
    // Text fields that are blank drop out through ContactProfileRow; the three totals always go
    // through formatCurrency first.
    ScrollColumn(
        modifier = Modifier.fillMaxSize(),
        contentModifier = Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        ContactProfileRow(stringResource(TextKey.contact), contactDisplayName(contact.displayName(), contact.accountingCode))
        ContactProfileRow(stringResource(TextKey.company), contact.company)
        ContactProfileRow(stringResource(TextKey.group), contact.groupName)
        ContactProfileRow(stringResource(TextKey.national_id), contact.nationalID)
        ContactProfileRow(stringResource(TextKey.economic_code), contact.economicCode)
        ContactProfileRow(stringResource(TextKey.mobile), contact.mobile)
        ContactProfileRow(stringResource(TextKey.phone), contact.phone)
        ContactProfileRow(stringResource(TextKey.email), contact.email)
        ContactProfileRow(stringResource(TextKey.website), contact.website)
        ContactProfileRow(stringResource(TextKey.address), contact.address)
        ContactProfileRow(stringResource(TextKey.description), contact.description)
        ContactProfileRow(stringResource(TextKey.debit), contact.totalDebtor.formatCurrency())
        ContactProfileRow(stringResource(TextKey.credit), contact.totalCreditor.formatCurrency())
        ContactProfileRow(stringResource(TextKey.balance), contact.totalBalance.formatCurrency())
    }
}

@Composable
private fun ContactProfileRow(label: String, value: String) {
    // A blank value hides the whole row, label included.
    if (value.isBlank()) return
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(text = value, color = MaterialTheme.colorScheme.onSurface)
    }
}

/**
 * The shown tab's filter button, which opens its filter sheet; the other tab also picks its
 * account. The profile has neither.
 */
@Composable
private fun ContactViewTabFilters(viewModel: ContactViewModel, tab: Int, showFilterSheet: MutableState<Boolean>) {
    // The profile gets neither a filter button nor a sheet.
    if (tab == CONTACT_VIEW_TAB_PROFILE) return
    FilterButton { showFilterSheet.value = true }
    if (tab == CONTACT_VIEW_TAB_OTHER) {
        // Anything but a successful account list gives an empty dropdown. Choosing an account
        // passes its id and name to the view model, and removing it passes null.
        val accounts = (viewModel.contactOtherAccountListData.value as? State.Success)?.data.orEmpty()
        CustomDropdownMenuBox(
            modifier = Modifier.width(280.dp),
            label = stringResource(TextKey.account),
            items = accounts.map { SimpleListItem(it.accountId, name = it.accountName) },
            selectedItemId = viewModel.selectedContactOtherAccountId.value,
            selectedItemName = viewModel.selectedContactOtherAccountName.value,
            onItemSelected = { id, name, _, _, _ -> viewModel.updateContactOtherAccount(id, name) },
            onRemoveSelectedItem = { viewModel.updateContactOtherAccount(null) },
        )
    }
    // Each list tab pairs its filter enum with its own config state and update function.
    // Transactions and transaction details share the ContactTransactionFilter set but keep
    // separate configs.
    when (tab) {
        CONTACT_VIEW_TAB_TRANSACTIONS -> TabFilterSheet(showFilterSheet, ContactTransactionFilter.entries, viewModel.contactTransactionFilterConfigs, viewModel::updateContactTransactionFilters)
        CONTACT_VIEW_TAB_TRANSACTION_DETAILS -> TabFilterSheet(showFilterSheet, ContactTransactionFilter.entries, viewModel.contactTransactionDetailsFilterConfigs, viewModel::updateContactTransactionDetailsFilters)
        CONTACT_VIEW_TAB_PRODUCT_TRADE -> TabFilterSheet(showFilterSheet, ContactProductTradeFilter.entries, viewModel.contactProductTradeFilterConfigs, viewModel::updateContactProductTradeFilters)
        CONTACT_VIEW_TAB_RECEIVED_CHEQUES -> TabFilterSheet(showFilterSheet, ReceiveChequeFilter.entries, viewModel.contactReceivedChequeFilterConfigs, viewModel::updateContactReceivedChequeFilters)
        CONTACT_VIEW_TAB_PAID_CHEQUES -> TabFilterSheet(showFilterSheet, PaymentChequeFilter.entries, viewModel.contactPaidChequeFilterConfigs, viewModel::updateContactPaidChequeFilters)
        CONTACT_VIEW_TAB_DRAFTS -> TabFilterSheet(showFilterSheet, ContactDraftFilter.entries, viewModel.contactDraftFilterConfigs, viewModel::updateContactDraftFilters)
        CONTACT_VIEW_TAB_OTHER -> TabFilterSheet(showFilterSheet, ContactOtherFilter.entries, viewModel.contactOtherFilterConfigs, viewModel::updateContactOtherFilters)
    }
}

// The columns a tab's print offers: those of its table.
private fun contactViewPrintColumns(tab: Int): List<TableColumn> = when (tab) {
    // The profile and any unknown index fall to else and offer no print columns.
    CONTACT_VIEW_TAB_TRANSACTIONS -> ContactTransactionColumn.entries
    CONTACT_VIEW_TAB_TRANSACTION_DETAILS -> ContactTransactionDetailsColumn.entries
    CONTACT_VIEW_TAB_PRODUCT_TRADE -> ContactProductTradeColumn.entries
    CONTACT_VIEW_TAB_RECEIVED_CHEQUES -> ReceiveChequeColumn.entries
    CONTACT_VIEW_TAB_PAID_CHEQUES -> PaymentChequeColumn.entries
    CONTACT_VIEW_TAB_DRAFTS -> ContactDraftColumn.entries
    CONTACT_VIEW_TAB_OTHER -> ContactOtherColumn.entries
    else -> emptyList()
}

/** A read-only table over one of the contact's lists. */
@Composable
private fun <T : Any> ContactViewTable(
    list: LazyPagingItems<T>,
    header: @Composable RowScope.() -> Unit,
    row: @Composable RowScope.(index: Int, item: T) -> Unit,
) {
    // Rows are not clickable; pull to refresh and retry go straight to the paging items.
    Table(
        list = list,
        listViewType = ListViewType.TABLE,
        onRefresh = { list.refresh() },
        onRetry = { list.retry() },
        tableHeader = header,
        tableRow = { index, item -> RowContent(tableRowClickEnabled = false) { row(index, item) } },
    )
}

/**
 * Turns the zero-based list index into the shown row number, so index 0 gives "1".
 */
private fun Int.order() = (this + 1).toString()

@Composable
private fun ContactTransactionTab(list: LazyPagingItems<ContactTransactionItemResponse>) = ContactViewTable(
    list = list,
    header = {
        HeaderColumnContent(ContactTransactionColumn.Order)
        HeaderColumnContent(ContactTransactionColumn.Date)
        HeaderColumnContent(ContactTransactionColumn.DocumentNumber)
        HeaderColumnContent(ContactTransactionColumn.Description)
        HeaderColumnContent(ContactTransactionColumn.Debtor)
        HeaderColumnContent(ContactTransactionColumn.Creditor)
        HeaderColumnContent(ContactTransactionColumn.Balance)
        HeaderColumnContent(ContactTransactionColumn.Diagnosis)
        HeaderColumnContent(ContactTransactionColumn.Reference, isLast = true)
    },
) { index, item ->
    RowColumnTextContent(index.order(), columnConfig = ContactTransactionColumn.Order)
    // The cells must follow the header order above, since each cell takes its width from the
    // matching column config.
    RowColumnTextContent(item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD), columnConfig = ContactTransactionColumn.Date)
    RowColumnTextContent(item.documentNumber.toString(), columnConfig = ContactTransactionColumn.DocumentNumber)
    RowColumnTextContent(item.description, columnConfig = ContactTransactionColumn.Description)
    // Debtor and creditor are nullable and pass null through when absent, while the balance is
    // always formatted.
    RowColumnTextContent(item.debtor?.formatCurrency(), columnConfig = ContactTransactionColumn.Debtor)
    RowColumnTextContent(item.creditor?.formatCurrency(), columnConfig = ContactTransactionColumn.Creditor)
    RowColumnTextContent(item.balance.formatCurrency(), columnConfig = ContactTransactionColumn.Balance)
    RowColumnTextContent(item.diagnosis, columnConfig = ContactTransactionColumn.Diagnosis)
    // A reference is shown only when it is positive; 0 gives an empty cell.
    RowColumnTextContent(item.reference.takeIf { it > 0 }?.toString() ?: "", columnConfig = ContactTransactionColumn.Reference, isLast = true)
}

/**
 * This tab uses Table directly because each item renders as a column of several rows instead of a
 * single RowContent.
 */
@Composable
private fun ContactTransactionDetailsTab(list: LazyPagingItems<ContactTransactionDetailsItemResponse>) = Table(
    list = list,
    listViewType = ListViewType.TABLE,
    onRefresh = { list.refresh() },
    onRetry = { list.retry() },
    tableHeader = {
        HeaderColumnContent(ContactTransactionDetailsColumn.Order)
        HeaderColumnContent(ContactTransactionDetailsColumn.Date)
        HeaderColumnContent(ContactTransactionDetailsColumn.DocumentNumber)
        HeaderColumnContent(ContactTransactionDetailsColumn.Description)
        HeaderColumnContent(ContactTransactionDetailsColumn.Reference)
        HeaderColumnContent(ContactTransactionDetailsColumn.Quantity)
        HeaderColumnContent(ContactTransactionDetailsColumn.UnitPrice)
        HeaderColumnContent(ContactTransactionDetailsColumn.Debtor)
        HeaderColumnContent(ContactTransactionDetailsColumn.Creditor)
        HeaderColumnContent(ContactTransactionDetailsColumn.Balance)
        HeaderColumnContent(ContactTransactionDetailsColumn.Diagnosis, isLast = true)
    },
    tableRow = { index, item ->
        // The entry's own row, then one light row for each invoice line it carries.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            RowContent(tableRowClickEnabled = false) {
                RowColumnTextContent(index.order(), columnConfig = ContactTransactionDetailsColumn.Order)
                RowColumnTextContent(item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD), columnConfig = ContactTransactionDetailsColumn.Date)
                RowColumnTextContent(item.documentNumber.toString(), columnConfig = ContactTransactionDetailsColumn.DocumentNumber)
                RowColumnTextContent(item.description, columnConfig = ContactTransactionDetailsColumn.Description)
                RowColumnTextContent(item.reference.takeIf { it > 0 }?.toString() ?: "", columnConfig = ContactTransactionDetailsColumn.Reference)
                // Quantity and unit price stay empty on the entry row, because they belong to its
                // invoice lines.
                RowColumnTextContent("", columnConfig = ContactTransactionDetailsColumn.Quantity)
                RowColumnTextContent("", columnConfig = ContactTransactionDetailsColumn.UnitPrice)
                RowColumnTextContent(item.debtor?.formatCurrency(), columnConfig = ContactTransactionDetailsColumn.Debtor)
                RowColumnTextContent(item.creditor?.formatCurrency(), columnConfig = ContactTransactionDetailsColumn.Creditor)
                RowColumnTextContent(item.balance.formatCurrency(), columnConfig = ContactTransactionDetailsColumn.Balance)
                RowColumnTextContent(item.diagnosis, columnConfig = ContactTransactionDetailsColumn.Diagnosis, isLast = true)
            }
            item.invoiceItems.forEach { line ->
                RowContent(isLight = true, tableRowClickEnabled = false) {
                    RowColumnTextContent("", columnConfig = ContactTransactionDetailsColumn.Order)
                    RowColumnTextContent(line.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD), columnConfig = ContactTransactionDetailsColumn.Date)
                    RowColumnTextContent("", columnConfig = ContactTransactionDetailsColumn.DocumentNumber)
                    // A line shows its product name, or its description when the product name is
                    // blank.
                    RowColumnTextContent(line.productName.ifBlank { line.description }, columnConfig = ContactTransactionDetailsColumn.Description)
                    RowColumnTextContent("", columnConfig = ContactTransactionDetailsColumn.Reference)
                    // trim removes the trailing space when the unit name is blank, leaving only
                    // the formatted quantity.
                    RowColumnTextContent("${line.quantity.formatCurrency()} ${line.unitName}".trim(), columnConfig = ContactTransactionDetailsColumn.Quantity)
                    RowColumnTextContent(line.unitPrice.formatCurrency(), columnConfig = ContactTransactionDetailsColumn.UnitPrice)
                    RowColumnTextContent("", columnConfig = ContactTransactionDetailsColumn.Debtor)
                    RowColumnTextContent("", columnConfig = ContactTransactionDetailsColumn.Creditor)
                    RowColumnTextContent("", columnConfig = ContactTransactionDetailsColumn.Balance)
                    RowColumnTextContent("", columnConfig = ContactTransactionDetailsColumn.Diagnosis, isLast = true)
                }
            }
        }
    },
)

@Composable
private fun ContactProductTradeTab(list: LazyPagingItems<ContactProductTradeItemResponse>) = ContactViewTable(
    list = list,
    header = {
        HeaderColumnContent(ContactProductTradeColumn.Order)
        HeaderColumnContent(ContactProductTradeColumn.AccountingCode)
        HeaderColumnContent(ContactProductTradeColumn.Category)
        HeaderColumnContent(ContactProductTradeColumn.Product)
        HeaderColumnContent(ContactProductTradeColumn.PurchaseAmount)
        HeaderColumnContent(ContactProductTradeColumn.SaleAmount)
        HeaderColumnContent(ContactProductTradeColumn.PurchaseTotal)
        HeaderColumnContent(ContactProductTradeColumn.SaleTotal, isLast = true)
    },
) { index, item ->
    RowColumnTextContent(index.order(), columnConfig = ContactProductTradeColumn.Order)
    // Codes are zero-padded to six digits, so 42 becomes 000042; longer codes are left unchanged.
    RowColumnTextContent(item.accountingCode.toString().padStart(6, '0'), columnConfig = ContactProductTradeColumn.AccountingCode)
    RowColumnTextContent(item.category, columnConfig = ContactProductTradeColumn.Category)
    RowColumnTextContent(item.productName, columnConfig = ContactProductTradeColumn.Product)
    RowColumnTextContent(item.purchaseAmount.formatCurrency(), columnConfig = ContactProductTradeColumn.PurchaseAmount)
    RowColumnTextContent(item.saleAmount.formatCurrency(), columnConfig = ContactProductTradeColumn.SaleAmount)
    RowColumnTextContent(item.purchaseTotal.formatCurrency(), columnConfig = ContactProductTradeColumn.PurchaseTotal)
    RowColumnTextContent(item.saleTotal.formatCurrency(), columnConfig = ContactProductTradeColumn.SaleTotal, isLast = true)
}

@Composable
private fun ContactChequeTab(list: LazyPagingItems<ChequeItemResponse>, isReceived: Boolean) = ContactViewTable(
    list = list,
    header = {
        if (isReceived) {
            HeaderColumnContent(ReceiveChequeColumn.Order)
            HeaderColumnContent(ReceiveChequeColumn.Number)
            HeaderColumnContent(ReceiveChequeColumn.SayyadNumber)
            HeaderColumnContent(ReceiveChequeColumn.Date)
            HeaderColumnContent(ReceiveChequeColumn.AmountPrice)
            HeaderColumnContent(ReceiveChequeColumn.Bank)
            HeaderColumnContent(ReceiveChequeColumn.RecordDate)
            HeaderColumnContent(ReceiveChequeColumn.Project, isLast = true)
        } else {
            HeaderColumnContent(PaymentChequeColumn.Order)
            HeaderColumnContent(PaymentChequeColumn.Number)
            HeaderColumnContent(PaymentChequeColumn.SayyadNumber)
            HeaderColumnContent(PaymentChequeColumn.Date)
            HeaderColumnContent(PaymentChequeColumn.AmountPrice)
            HeaderColumnContent(PaymentChequeColumn.Bank)
            HeaderColumnContent(PaymentChequeColumn.RecordDate)
            HeaderColumnContent(PaymentChequeColumn.Project, isLast = true)
        }
    },
) { index, item ->
    // Both column sets share these widths' entries by name; the received set decides the layout
    // of its own tab, the payment set of the other.
    val columns = if (isReceived) {
        listOf(
            ReceiveChequeColumn.Order, ReceiveChequeColumn.Number, ReceiveChequeColumn.SayyadNumber,
            ReceiveChequeColumn.Date, ReceiveChequeColumn.AmountPrice, ReceiveChequeColumn.Bank,
            ReceiveChequeColumn.RecordDate, ReceiveChequeColumn.Project,
        )
    } else {
        listOf(
            PaymentChequeColumn.Order, PaymentChequeColumn.Number, PaymentChequeColumn.SayyadNumber,
            PaymentChequeColumn.Date, PaymentChequeColumn.AmountPrice, PaymentChequeColumn.Bank,
            PaymentChequeColumn.RecordDate, PaymentChequeColumn.Project,
        )
    }
    // The values must stay in the same order and count as the columns, because both lists are
    // indexed by the same position.
    val values = listOf(
        index.order(),
        item.number,
        item.sayyadNumber,
        item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
        item.amountPrice.formatCurrency(),
        item.bankName,
        item.recordDate.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD),
        item.project,
    )
    // Only the eighth cell, at position 7, is marked last.
    columns.forEachIndexed { position, column ->
        RowColumnTextContent(values[position], columnConfig = column, isLast = position == columns.lastIndex)
    }
}

@Composable
private fun ContactDraftTab(list: LazyPagingItems<ContactDraftItemResponse>) = ContactViewTable(
    list = list,
    header = {
        HeaderColumnContent(ContactDraftColumn.Order)
        HeaderColumnContent(ContactDraftColumn.Date)
        HeaderColumnContent(ContactDraftColumn.Number)
        HeaderColumnContent(ContactDraftColumn.Description)
        HeaderColumnContent(ContactDraftColumn.Person)
        HeaderColumnContent(ContactDraftColumn.Amount)
        HeaderColumnContent(ContactDraftColumn.Project, isLast = true)
    },
) { index, item ->
    RowColumnTextContent(index.order(), columnConfig = ContactDraftColumn.Order)
    RowColumnTextContent(item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD), columnConfig = ContactDraftColumn.Date)
    RowColumnTextContent(item.number.toString(), columnConfig = ContactDraftColumn.Number)
    RowColumnTextContent(item.description, columnConfig = ContactDraftColumn.Description)
    // The person cell combines the name with its accounting code through contactDisplayName, as
    // the screen title does for the contact.
    RowColumnTextContent(contactDisplayName(item.person, item.personAccountingCode), columnConfig = ContactDraftColumn.Person)
    RowColumnTextContent(item.amount.formatCurrency(), columnConfig = ContactDraftColumn.Amount)
    RowColumnTextContent(item.project, columnConfig = ContactDraftColumn.Project, isLast = true)
}

/**
 * Unlike the transaction tabs, this list has no document number or reference column.
 */
@Composable
private fun ContactOtherTab(list: LazyPagingItems<ContactOtherItemResponse>) = ContactViewTable(
    list = list,
    header = {
        HeaderColumnContent(ContactOtherColumn.Order)
        HeaderColumnContent(ContactOtherColumn.Date)
        HeaderColumnContent(ContactOtherColumn.Description)
        HeaderColumnContent(ContactOtherColumn.Debtor)
        HeaderColumnContent(ContactOtherColumn.Creditor)
        HeaderColumnContent(ContactOtherColumn.Balance)
        HeaderColumnContent(ContactOtherColumn.Diagnosis, isLast = true)
    },
) { index, item ->
    RowColumnTextContent(index.order(), columnConfig = ContactOtherColumn.Order)
    RowColumnTextContent(item.date.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD), columnConfig = ContactOtherColumn.Date)
    RowColumnTextContent(item.description, columnConfig = ContactOtherColumn.Description)
    // As in the transaction tab, missing debtor or creditor amounts pass null and the balance is
    // always formatted.
    RowColumnTextContent(item.debtor?.formatCurrency(), columnConfig = ContactOtherColumn.Debtor)
    RowColumnTextContent(item.creditor?.formatCurrency(), columnConfig = ContactOtherColumn.Creditor)
    RowColumnTextContent(item.balance.formatCurrency(), columnConfig = ContactOtherColumn.Balance)
    RowColumnTextContent(item.diagnosis, columnConfig = ContactOtherColumn.Diagnosis, isLast = true)
}
