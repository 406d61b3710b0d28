/*
 * Displays one journal entry in a two-page pager: a details page and a paged transaction list that
 * can be shown as a table or as a list. The details page takes the view model's latest Success and
 * otherwise falls back to a cached copy, which is kept up to date from each Success. The top bar
 * menu offers edit, copy, lock and delete, and each item appears only when the entry's type, its
 * lock flag and the access profile's permissions allow it. A successful lock change reloads the
 * details. Tab loads run when the pager settles, on every resume after the first, and when the
 * user taps the tab already shown.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.Clock
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.Lock
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Wrench
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.Lock
import com.adamglin.phosphoricons.regular.LockOpen
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DocumentIdRequest
import com.garvatia.aino.data.model.DocumentItemResponse
import com.garvatia.aino.data.model.DocumentLockRequest
import com.garvatia.aino.data.model.DocumentMultiIdRequest
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.TransactionItemResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.DetailSpecsCard
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.OperationViewTypeTabs
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.platform.PreferencesHelper
import androidx.paging.compose.collectAsLazyPagingItems
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getTimeFormat
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Page index of the details tab. Any other page index renders the transaction lines, so this must
 * stay aligned with the order of the tabs list.
 */
private const val DOCUMENT_VIEW_TAB_DETAILS = 0

/**
 * Shows one journal entry: its details on the first tab and its transaction lines on the second,
 * with edit, copy, lock and delete in the top bar menu.
 */
@Composable
fun DocumentViewScreen(
    documentId: Long,
    viewModel: DocumentViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // The view model's detail state, read by delegation. Every new state recomposes the screen and
    // drives both the details page and the cache update below.
    val documentDetailState by viewModel.documentViewDetailData
    // State of the lock or unlock request. It is observed below to show a spinner on the menu
    // button and to reload the details after a Success.
    val changeDocumentLockState by viewModel.changeDocumentLockData
    // Keyed on documentId, so the paging flow is requested once per entry. Without remember, every
    // recomposition would ask the view model for a new flow and restart paging.
    val transactions = remember(documentId) { viewModel.getDocumentTransactionDataPaging(documentId) }
        .collectAsLazyPagingItems()
    // Seeded from the view model's cache so a revisited entry shows at once.
    val cachedDocument = remember(documentId) { mutableStateOf(viewModel.getCachedDocumentViewDetail(documentId)) }
    // Shared with DeleteDocumentDialog. The Delete menu action only sets it to true.
    val showDeleteDialog = remember { mutableStateOf(false) }
    // True while the lock request is in Loading. It is passed to the menu button as its loading
    // flag.
    val isLockLoading = remember { mutableStateOf(false) }
    // Starts false, so the first OnResume after composition only arms the flag. Later resumes, for
    // example coming back from Edit, reload the current page.
    val shouldRefreshOnResume = remember(documentId) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Fresh Success data wins over the cache. While a reload is Loading or after an Error, the
    // last known entry stays on screen instead of disappearing.
    val document = (documentDetailState as? State.Success)?.data ?: cachedDocument.value
    // Only consulted when no document is available. Loading then shows a spinner, and any other
    // state shows the load-failed view.
    val isDetailLoading = documentDetailState is State.Loading
    // The layout is stored as the enum name. TABLE is the default both for a missing key and as
    // the initial value before the flow emits.
    val viewTypeName by preferencesHelper
        .getString(preferencesFKeys.documentViewTransactionListViewType, ListViewType.TABLE.name)
        .collectAsState(ListViewType.TABLE.name)
    // valueOf throws for a stored name that matches no enum entry. runCatching turns that case
    // into TABLE instead of a crash.
    val listViewType = runCatching { ListViewType.valueOf(viewTypeName) }.getOrDefault(ListViewType.TABLE)

    // Order matters: index 0 must be the details tab to match DOCUMENT_VIEW_TAB_DETAILS.
    val tabs = listOf(
        TabItem(stringResource(TextKey.profile)),
        TabItem(stringResource(TextKey.transactions)),
    )
    // Page count is a lambda over tabs.size, which is 2 here.
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    // Remembered so the lambdas keep their identity across recompositions. Each is handed to
    // refreshDocumentViewSelectedTab together with a page index.
    val loadDetail = remember(viewModel, documentId) { { viewModel.loadDocumentViewDetail(documentId) } }
    // Keyed on the paging items object. refresh() asks the paging source to load again from the
    // start.
    val loadTransactions = remember(transactions) { { transactions.refresh() } }

    // Loads what the tab the pager settles on shows: at first the details, then on each tab change,
    // also for the tab restored on coming back from Edit, since the view model keeps the lines cached.
    LaunchedEffect(documentId, pagerState.settledPage) {
        // settledPage changes only once a swipe or scroll animation finishes. Pages passed through
        // mid-scroll therefore trigger no loads.
        refreshDocumentViewSelectedTab(loadDetail, loadTransactions, pagerState.settledPage)
    }
    // Copies each Success into the local cache. This keeps the fallback used by document current
    // when the state later turns to Loading or Error.
    LaunchedEffect(documentDetailState) {
        (documentDetailState as? State.Success)?.let { cachedDocument.value = it.data }
    }
    OnResume {
        if (shouldRefreshOnResume.value) {
            // Reloads the page the pager shows now, so changes made elsewhere, such as in Edit,
            // appear on return.
            refreshDocumentViewSelectedTab(loadDetail, loadTransactions, pagerState.currentPage)
        } else {
            shouldRefreshOnResume.value = true
        }
    }
    // Every state from the lock request updates the spinner. Only a Success reloads the details,
    // so the new lock flag reaches document and flips the menu between Lock and Unlock.
    changeDocumentLockState.Result { state ->
        isLockLoading.value = state is State.Loading
        if (state is State.Success) loadDetail()
    }

    // Edit and delete both need a manual entry that is not locked. Example: a MANUAL entry with
    // lock = true and all permissions shows Copy and Unlock, but no Edit or Delete.
    val canEdit = document != null && document.type == DocumentType.MANUAL && !document.lock &&
        businessValue.accessProfile.hasPermission("document.edit")
    val canDelete = document != null && document.type == DocumentType.MANUAL && !document.lock &&
        businessValue.accessProfile.hasPermission("document.delete")
    // Locking does not check the type, so automatic entries can also be locked or unlocked.
    val canLock = document != null && businessValue.accessProfile.hasPermission("document.lock")
    // Copy ignores the lock flag, so a locked manual entry can still be copied into a new one.
    val canCopy = document != null && document.type == DocumentType.MANUAL &&
        businessValue.accessProfile.hasPermission("document.save")
    val onSurface = MaterialTheme.colorScheme.onSurface
    val errorColor = MaterialTheme.colorScheme.error
    // Items are added in order 1 to 4, and each is skipped when its condition fails. An empty list
    // hides the more button entirely.
    val menuItems = buildList {
        // Navigates on the main graph with documentId set, which makes the operation screen load
        // the entry for editing.
        if (canEdit) add(
            PopUpMenuItem(
                order = 1, id = PopUpItem.EDIT, label = stringResource(TextKey.edit),
                icon = PhosphorIcons.Regular.PencilSimple, color = onSurface, iconColor = onSurface,
                action = { mainNavController.navigate(Routes.OperationDocument(documentId = documentId)) },
            )
        )
        // Passes copyFromDocumentId instead, so the operation screen loads this entry's rows into
        // a new entry.
        if (canCopy) add(
            PopUpMenuItem(
                order = 2, id = PopUpItem.COPY_DOCUMENT, label = stringResource(TextKey.copy),
                icon = PhosphorIcons.Regular.Copy, color = onSurface, iconColor = onSurface,
                action = { mainNavController.navigate(Routes.OperationDocument(copyFromDocumentId = documentId)) },
            )
        )
        if (canLock) {
            // Read from the same document that canLock checked. The request asks for the opposite
            // of the current flag: a locked entry sends false, which unlocks it.
            val locked = document?.lock == true
            add(
                PopUpMenuItem(
                    order = 3,
                    id = if (locked) PopUpItem.UNLOCK_DOCUMENT else PopUpItem.LOCK_DOCUMENT,
                    label = stringResource(if (locked) TextKey.unlock_journal_entry else TextKey.lock_journal_entry),
                    icon = if (locked) PhosphorIcons.Regular.LockOpen else PhosphorIcons.Regular.Lock,
                    color = onSurface, iconColor = onSurface,
                    action = {
                        viewModel.changeDocumentLock(DocumentLockRequest(!locked, listOf(DocumentIdRequest(documentId))))
                    },
                )
            )
        }
        // Delete only opens the confirmation. The request itself is built in the
        // DeleteDocumentDialog call at the end of the screen.
        if (canDelete) add(
            PopUpMenuItem(
                order = 4, id = PopUpItem.DELETE, label = stringResource(TextKey.delete),
                icon = PhosphorIcons.Regular.Trash, color = errorColor, iconColor = errorColor,
                action = { showDeleteDialog.value = true },
            )
        )
    }

    // Fills the whole screen with the surface colour and centres the Scaffold horizontally. The
    // width limit comes from screenContentMaxWidth on the Scaffold.
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            topBar = {
                AppBar(
                    title = stringResource(TextKey.display) + " " + stringResource(TextKey.journal_entry),
                    onBackClick = { browseNavController.navigateUp() },
                    showMoreButton = menuItems.isNotEmpty(),
                    moreButtons = {
                        if (menuItems.isNotEmpty()) {
                            // ⋮ opens the view's menu, as the other view screens' more buttons do.
                            val showMenu = remember { mutableStateOf(false) }
                            // Shows loading while a lock request runs, tied to isLockLoading.
                            AppBarButton(
                                icon = DotsTwoOutlineVerticalBold,
                                iconSize = 20.dp,
                                isLoading = isLockLoading.value,
                                onClick = { showMenu.value = true },
                            )
                            MyPopupMenu(menuItems = menuItems, expanded = showMenu.value, onDismiss = { showMenu.value = false })
                        }
                    },
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp)) {
                // Tapping the tab already shown reloads it directly, because settledPage would not
                // change and the effect would not rerun. Tapping another tab only scrolls there,
                // and the load follows once the pager settles.
                MyTab(
                    currentTab = pagerState.currentPage,
                    tabList = tabs,
                    onClick = { index ->
                        if (index == pagerState.currentPage) {
                            scope.launch { refreshDocumentViewSelectedTab(loadDetail, loadTransactions, index) }
                        } else {
                            scope.launch { scrollDocumentViewPagerToPage(pagerState, index) }
                        }
                    },
                )
                // beyondViewportPageCount = 1 keeps the neighbouring page composed. With only two
                // tabs, both pages therefore stay composed while either is shown.
                HorizontalPager(
                    state = pagerState,
                    beyondViewportPageCount = 1,
                    modifier = Modifier.fillMaxSize().weight(1f).padding(top = 12.dp),
                ) { page ->
                    if (page == DOCUMENT_VIEW_TAB_DETAILS) {
                        when {
                            // A known document is checked before the loading flag, so a reload
                            // does not blank the details that are already shown.
                            document != null -> DocumentDetailsContent(document)
                            isDetailLoading -> LoadingView()
                            else -> EmptyView(title = stringResource(TextKey.journal_entry_load_failed))
                        }
                    } else {
                        Column(modifier = Modifier.fillMaxSize()) {
                            // The tap only saves the choice to preferences. The layout switches
                            // when the preferences flow emits the new name back.
                            OperationViewTypeTabs(
                                modifier = Modifier.align(Alignment.End),
                                currentType = listViewType,
                                onTypeSelected = { type ->
                                    scope.launch {
                                        saveDocumentViewListViewType(preferencesHelper, preferencesFKeys, type)
                                    }
                                },
                            )
                            // Both layouts use the same paging items, and listViewType decides
                            // whether tableRow or listContent is used. Keys use the item id via
                            // peek, which reads without triggering a page load, and fall back to
                            // the index when no item is loaded yet.
                            Table(
                                list = transactions,
                                key = { index -> transactions.peek(index)?.id ?: index },
                                columns = DocumentViewTransactionColumn.entries.toMutableList(),
                                listViewType = listViewType,
                                onRefresh = loadTransactions,
                                onRetry = { transactions.retry() },
                                tableHeader = {
                                    HeaderColumnContent(DocumentViewTransactionColumn.Order)
                                    HeaderColumnContent(DocumentViewTransactionColumn.Account)
                                    HeaderColumnContent(DocumentViewTransactionColumn.Detail)
                                    HeaderColumnContent(DocumentViewTransactionColumn.Description)
                                    HeaderColumnContent(DocumentViewTransactionColumn.Debtor)
                                    HeaderColumnContent(DocumentViewTransactionColumn.Creditor, isLast = true)
                                },
                                tableRow = { index, item -> Row {
                                    // The row number is the list position plus one, not a stored
                                    // field, so it always follows the order the pages deliver.
                                    RowColumnTextContent((index + 1).toString(), columnConfig = DocumentViewTransactionColumn.Order)
                                    RowColumnTextContent(item.accountName, columnConfig = DocumentViewTransactionColumn.Account)
                                    RowColumnTextContent(item.detailName, columnConfig = DocumentViewTransactionColumn.Detail)
                                    RowColumnTextContent(item.description, columnConfig = DocumentViewTransactionColumn.Description)
                                    // A missing amount renders as an empty cell in the table, but
                                    // as '-' in the list layout.
                                    RowColumnTextContent(item.debtor?.formatCurrency() ?: "", columnConfig = DocumentViewTransactionColumn.Debtor)
                                    RowColumnTextContent(
                                        item.creditor?.formatCurrency() ?: "",
                                        columnConfig = DocumentViewTransactionColumn.Creditor,
                                        isLast = true,
                                    )
                                } },
                                listContent = { item -> DocumentTransactionListItem(item) },
                                emptyTitle = stringResource(TextKey.transactions),
                            )
                        }
                    }
                }
            }
        }
    }

    // Composed on every pass with the shared flag. Once the delete completes, onDone leaves the
    // screen by navigating up the browse graph.
    DeleteDocumentDialog(
        showDialog = showDeleteDialog,
        documentMultiIdRequest = DocumentMultiIdRequest(listOf(DocumentIdRequest(documentId))),
        viewModel = viewModel,
        onDone = { browseNavController.navigateUp() },
    )
}

/**
 * Builds eight spec rows for the details page: number, reference, date, time, amount, description,
 * project and status. A reference of zero or below, a blank date, time, description or project all
 * show as '-'. The status joins the type label, draft or confirmed, and a lock label only when
 * locked, using ' · '. listOfNotNull drops the missing lock part, so an unlocked entry shows two
 * parts and a locked one three.
 */
@Composable
private fun DocumentDetailsContent(document: DocumentItemResponse) {
    val items = listOf(
        DetailSpecItem(
            label = stringResource(TextKey.number),
            value = document.number.toString(),
            icon = PhosphorIcons.Duotone.Hash,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.reference),
            value = document.reference.takeIf { it > 0 }?.toString() ?: "-",
            icon = PhosphorIcons.Duotone.Hash,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.date),
            value = document.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY).ifBlank { "-" },
            icon = PhosphorIcons.Duotone.CalendarBlank,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.time),
            value = document.date.getTimeFormat().ifBlank { "-" },
            icon = PhosphorIcons.Duotone.Clock,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.amount),
            value = document.amountPrice.formatCurrency(),
            icon = PhosphorIcons.Duotone.CurrencyCircleDollar,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.description),
            value = document.description.ifBlank { "-" },
            icon = PhosphorIcons.Duotone.Note,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.project),
            value = document.project.ifBlank { "-" },
            icon = PhosphorIcons.Duotone.Wrench,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.status),
            value = listOfNotNull(
                stringResource(if (document.type == DocumentType.MANUAL) TextKey.manual else TextKey.automatic),
                if (document.isDraft) stringResource(TextKey.draft) else stringResource(TextKey.confirmed),
                if (document.lock) stringResource(TextKey.lock) else null,
            ).joinToString(" · "),
            icon = PhosphorIcons.Duotone.Lock,
        ),
    )
    // Scrolls vertically, so all eight rows stay reachable on short screens.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        DetailSpecsCard(items = items)
    }
}

/**
 * List-layout card for one transaction line. The detail and description appear only when not
 * blank, and a missing debit or credit shows as '-'.
 */
@Composable
private fun DocumentTransactionListItem(item: TransactionItemResponse) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(item.accountName, style = MaterialTheme.typography.titleSmall)
        if (item.detailName.isNotBlank()) Text(item.detailName, style = MaterialTheme.typography.bodySmall)
        if (item.description.isNotBlank()) Text(item.description, style = MaterialTheme.typography.bodySmall)
        Row {
            // Both texts carry weight 1f, so debit and credit each take half the row.
            Text(stringResource(TextKey.debit) + ": " + (item.debtor?.formatCurrency() ?: "-"), modifier = Modifier.weight(1f))
            Text(stringResource(TextKey.credit) + ": " + (item.creditor?.formatCurrency() ?: "-"), modifier = Modifier.weight(1f))
        }
    }
}
