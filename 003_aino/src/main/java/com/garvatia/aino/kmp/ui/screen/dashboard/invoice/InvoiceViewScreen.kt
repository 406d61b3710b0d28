/*
 * Shows one invoice in a two-page pager. The details page fills a spec card from the loaded
 * invoice, or from the view model's cached copy, and the products page shows paged product lines
 * as a table or a list, whichever layout is stored in preferences. A menu is built from the
 * invoice's type, its status and the access profile's permissions. Its actions navigate to the
 * operation route, call the view model's status or delete methods, or open a print bottom sheet.
 * The view model's states come back through Result blocks, which drive the more-button spinner,
 * reload details, show snackbars or leave the screen. The print sheet starts from the last saved
 * request for the invoice type, saves the edited request, then sends it to a direct thermal
 * printer or to the view model.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.component.CustomTextField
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.User
import com.adamglin.phosphoricons.duotone.Wrench
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.InvoiceDetailResponse
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceMultiIdBooleanRequest
import com.garvatia.aino.data.model.InvoiceMultiIdRequest
import com.garvatia.aino.data.model.InvoiceProductItemResponse
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.PrintInvoiceAddressLabelRequest
import com.garvatia.aino.data.model.PrintInvoiceRequest
import com.garvatia.aino.data.model.CashType
import com.garvatia.aino.data.model.FileType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.Result
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.InvoicePrintSectionCard
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintActionRow
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.InvoicePrintSettingsSaver
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.InvoiceAddressLabelPrintSettingsSaver
import com.garvatia.aino.utils.localJson
import com.garvatia.aino.platform.getPlatform
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.FilterChip
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.DetailSpecsCard
import com.garvatia.aino.kmp.ui.component.EmptyView
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.MyTab
import com.garvatia.aino.kmp.ui.component.OperationViewTypeTabs
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.component.contactDisplayName
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.DialogType
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.printing.PrinterPrintDestination
import com.garvatia.aino.printing.PrinterUsage
import com.garvatia.aino.printing.rememberThermalPrinter
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.columns.InvoiceProductColumn
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.DateTimeFormat
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Index of the details page in both the tab row and the pager. The pager renders the details page
 * only for this index and the products page for any other, so the order of the tabs list below has
 * to match it.
 */
private const val INVOICE_VIEW_TAB_DETAILS = 0

/**
 * Shows one invoice: its details and totals on the first tab and its product lines on the second.
 * The menu edits, copies, returns, settles or deletes it. After a purchase that changed product
 * costs, the route asks to offer a sale price update for those products.
 */
@Composable
fun InvoiceViewScreen(
    invoiceId: Long,
    salePriceUpdateProductIds: String? = null,
    showSalePriceUpdateDialog: Boolean = false,
    viewModel: InvoiceViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesHelper: PreferencesHelper = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {
    // Reading these view-model states through `by` makes each change of state recompose the
    // screen, which in turn runs the Result handlers further down.
    val invoiceDetailState by viewModel.invoiceDetailData
    val deleteInvoiceState by viewModel.deleteInvoiceData
    val changeCheckoutState by viewModel.changeInvoiceCheckoutData
    val changeReturnState by viewModel.changeInvoiceReturnData
    // The same paging items object is the key of one LaunchedEffect and the list given to the
    // Table, so a new object restarts that effect.
    val products = viewModel.invoiceProductDataPaging.collectAsLazyPagingItems()
    // A Success state gives fresh data. Every other state falls back to the view model's cached
    // detail for this id, so a reload keeps showing the last known invoice instead of emptying the
    // page.
    val invoice = (invoiceDetailState as? State.Success)?.data ?: viewModel.getCachedInvoiceDetail(invoiceId)
    val isDetailLoading = invoiceDetailState is State.Loading
    // Shown as the spinner on the more button; each of the three Result blocks below writes it
    // from its own state.
    val isMoreButtonLoading = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    // Keyed on invoiceId so another invoice works out its start value again. It starts open only
    // when the route asks for the dialog and the product id string is neither null nor blank. For
    // example, a true flag with a null string leaves it closed.
    val showSalePriceDialog = remember(invoiceId) {
        mutableStateOf(showSalePriceUpdateDialog && !salePriceUpdateProductIds.isNullOrBlank())
    }
    // Keyed on invoiceId, so each invoice starts with false; it is passed to refreshOnNextResume
    // on every resume.
    val shouldRefreshOnNextResume = remember(invoiceId) { mutableStateOf(false) }
    // Saveable, so that the view composed anew on coming back from Edit reloads the tab it shows.
    val currentTab = rememberSaveable { mutableStateOf(INVOICE_VIEW_TAB_DETAILS) }
    // Scope tied to this composition. It runs the preference writes and print sends, and those
    // jobs are cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    // TABLE is both the default stored value and the initial value of the collected state, so the
    // first frame renders the table before the preference emits.
    val viewTypeName by preferencesHelper
        .getString(preferencesFKeys.invoiceViewProductListViewType, ListViewType.TABLE.name)
        .collectAsState(ListViewType.TABLE.name)
    // valueOf throws for a name that is not an entry. runCatching turns any stored name that no
    // longer matches into TABLE instead of crashing.
    val listViewType = runCatching { ListViewType.valueOf(viewTypeName) }.getOrDefault(ListViewType.TABLE)
    // Order matters: the profile label sits at index 0, INVOICE_VIEW_TAB_DETAILS, and the product
    // label at index 1, which the pager renders as the products page.
    val tabs = listOf(
        TabItem(stringResource(TextKey.profile)),
        TabItem(stringResource(TextKey.product)),
    )
    // The page count is read from the tabs list, so the pager always has as many pages as there
    // are tabs, here two.
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    // Remembered with viewModel and invoiceId as keys, so these lambdas stay the same instances
    // across recompositions. They change only when the invoice or view model changes, and the
    // effects that capture them get current values.
    val loadDetail = remember(viewModel, invoiceId) { { viewModel.loadInvoiceViewDetail(invoiceId) } }
    val loadPayments = remember(viewModel, invoiceId) { { viewModel.loadInvoiceViewTransactionSummary(invoiceId) } }
    // Not remembered. It reads currentTab.value when it is invoked, so it always refreshes the tab
    // shown at that moment, not the one at creation.
    val refreshCurrentTab: () -> Unit = { refreshTab(loadDetail, products, loadPayments, currentTab.value) }
    // Resolved here during composition, so the Result handlers below only pass a plain string to
    // the snackbar.
    val statusChangedText = stringResource(TextKey.status_changed)

    // Keyed on invoiceId: it runs once on entry and again whenever the id changes, and the run for
    // the old id is cancelled.
    LaunchedEffect(invoiceId) { setInvoiceViewIdAndRefresh(viewModel, invoiceId, refreshCurrentTab) }
    LaunchedEffect(products) { observeTabChanges(currentTab, loadDetail, products, loadPayments) }
    // Together with the next effect this keeps tab and pager in step. A settled swipe is carried
    // to currentTab here, and a change of currentTab is carried to the pager by the next effect.
    LaunchedEffect(pagerState.settledPage) { syncTabWithSettledPage(currentTab, pagerState) }
    LaunchedEffect(currentTab.value) { scrollPagerToCurrentTab(pagerState, currentTab) }
    // On every resume the flag and the refresh lambda go to refreshOnNextResume, which decides
    // whether the current tab reloads.
    OnResume { refreshOnNextResume(shouldRefreshOnNextResume, refreshCurrentTab) }

    // Settling changes the status and the settled amounts, which the details page shows, so a
    // success reloads only the details and not the product list.
    changeCheckoutState.Result { state ->
        isMoreButtonLoading.value = state is State.Loading
        if (state is State.Success) {
            loadDetail()
            mySnackBar.showSuccessSnackbar(statusChangedText, duration = StackedSnackbarDuration.Short)
        }
    }
    // Same handling as the checkout state: spinner while loading, then reload the details and
    // confirm with a snackbar on success.
    changeReturnState.Result { state ->
        isMoreButtonLoading.value = state is State.Loading
        if (state is State.Success) {
            loadDetail()
            mySnackBar.showSuccessSnackbar(statusChangedText, duration = StackedSnackbarDuration.Short)
        }
    }
    // A success closes the dialog and leaves the view, since the invoice no longer exists. An
    // error only closes the dialog, and the screen stays on the invoice.
    deleteInvoiceState.Result { state ->
        isMoreButtonLoading.value = state is State.Loading
        if (state is State.Success) {
            showDeleteDialog.value = false
            browseNavController.navigateUp()
        } else if (state is State.Error) {
            showDeleteDialog.value = false
        }
    }

    // One sheet for both prints: PRINT_INVOICE or PRINT_ADDRESS_LABEL, null when closed.
    val printSheet = remember { mutableStateOf<PopUpItem?>(null) }
    // The print action in progress, passed to both print state handlers and combined with the
    // thermal printer's busy flag on the action row.
    val printLoading = remember { mutableStateOf<PrintType?>(null) }
    // The action chosen last on the action row. It is set before each send so the print state
    // handlers know what the result is for.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    // Shared by invoice and label prints. It starts at A5 and is replaced by the saved page type
    // each time the sheet opens or the saved settings arrive.
    val pageType = remember { mutableStateOf(PageType.A5) }
    // One handler for each print result. Both share the loading and type state, and both close the
    // sheet through the callback.
    HandlePrintState(viewModel.invoicePrintData.value, printLoading, printType.value, pageType.value) { printSheet.value = null }
    HandlePrintState(viewModel.invoiceAddressLabelPrintData.value, printLoading, printType.value, pageType.value) { printSheet.value = null }

    val access = businessValue.accessProfile
    // Null until an invoice is loaded. The menu is then empty, so the more button is hidden until
    // details arrive.
    val permissionKey = invoice?.type?.invoicePermissionKey()
    // False while no invoice is loaded, although no menu item is built in that case anyway.
    val isDraft = invoice?.status == InvoiceStatus.DRAFT
    val onSurface = MaterialTheme.colorScheme.onSurface
    val errorColor = MaterialTheme.colorScheme.error
    // A one-element list reused by the settle, return and delete requests, so each acts on this
    // invoice only.
    val idList = listOf(InvoiceIdRequest(invoiceId))
    // Rebuilt on every composition, so the items follow the latest status and permissions without
    // any extra state.
    val menuItems = buildList {
        if (invoice != null && permissionKey != null) {
            // The permission group comes from the type's save key without its ".save" suffix. A
            // save key "group.save" therefore checks "group.edit" here, and likewise
            // ".change_status", ".print" and ".delete" below.
            if (access.hasPermission("$permissionKey.edit")) add(
                PopUpMenuItem(
                    order = 1, id = PopUpItem.EDIT, label = stringResource(TextKey.edit),
                    icon = PhosphorIcons.Regular.PencilSimple, color = onSurface, iconColor = onSurface,
                    action = { mainNavController.navigate(Routes.OperationInvoice(invoiceId = invoiceId)) },
                )
            )
            // Only destination types whose own save permission the user has are offered. With none
            // allowed the copy item is left out entirely.
            val copyTypes = invoiceCopyDestinationTypes.filter { access.hasPermission(it.copyInvoiceSavePermissionKey()) }.toSet()
            // onClickDismiss is false and the action is empty, so tapping the item keeps the menu
            // open to show its sub-menu. Only a sub-menu choice navigates, passing the source id
            // and the destination type name.
            if (copyTypes.isNotEmpty()) add(
                PopUpMenuItem(
                    order = 2, id = PopUpItem.COPY_INVOICE, label = stringResource(TextKey.copy_invoice),
                    icon = PhosphorIcons.Regular.Copy, color = onSurface, iconColor = onSurface,
                    onClickDismiss = false,
                    action = {},
                    subMenuItems = invoiceCopySubMenuItems(invoice.type, copyTypes) { destinationType ->
                        mainNavController.navigate(
                            Routes.OperationInvoice(copyFromInvoiceId = invoiceId, copyInvoiceType = destinationType.name)
                        )
                    },
                )
            )
            // Only sales and purchases map to a return type; for every other type the return item
            // is never added.
            val returnType = when (invoice.type) {
                InvoiceType.SALE -> InvoiceType.RETURN_FROM_SALE
                InvoiceType.PURCHASE -> InvoiceType.RETURN_FROM_PURCHASE
                else -> null
            }
            // A return needs a non-draft invoice and permission to save the return type, not the
            // source type.
            if (returnType != null && !isDraft && access.hasPermission(returnType.copyInvoiceSavePermissionKey())) add(
                PopUpMenuItem(
                    order = 3, id = PopUpItem.RETURN_INVOICE, label = stringResource(TextKey.returned),
                    color = onSurface, iconColor = onSurface,
                    action = {
                        mainNavController.navigate(
                            Routes.OperationInvoice(returnFromInvoiceId = invoiceId, initialInvoiceType = returnType.name)
                        )
                    },
                )
            )
            // Drafts get neither toggle. Each toggle sends the opposite of the current flag: a
            // CHECKOUT invoice has settled true, so its item reads unsettled and sends false.
            if (!isDraft && access.hasPermission("$permissionKey.change_status")) {
                val settled = invoice.status == InvoiceStatus.CHECKOUT
                add(
                    PopUpMenuItem(
                        order = 4,
                        id = if (settled) PopUpItem.MARK_AS_UNSETTLED else PopUpItem.MARK_AS_SETTLED,
                        label = stringResource(if (settled) TextKey.unsettled else TextKey.settled),
                        color = onSurface, iconColor = onSurface,
                        action = { viewModel.changeCheckoutInvoice(InvoiceMultiIdBooleanRequest(!settled, idList)) },
                    )
                )
                // Status is one value, so a RETURNED invoice is not CHECKOUT. It offers "settled"
                // in the item above and "not returned" here.
                val returned = invoice.status == InvoiceStatus.RETURNED
                add(
                    PopUpMenuItem(
                        order = 5,
                        id = if (returned) PopUpItem.MARK_AS_NOT_RETURNED else PopUpItem.MARK_AS_RETURNED,
                        label = stringResource(if (returned) TextKey.mark_as_not_returned else TextKey.mark_as_returned),
                        color = onSurface, iconColor = onSurface,
                        action = { viewModel.changeReturnInvoice(InvoiceMultiIdBooleanRequest(!returned, idList)) },
                    )
                )
            }
            // Both print items share one permission, and their action only opens the sheet for
            // that item. Nothing is printed until an action on the sheet is chosen.
            if (access.hasPermission("$permissionKey.print")) listOf(
                PopUpItem.PRINT_INVOICE to TextKey.export_and_print_invoice,
                PopUpItem.PRINT_ADDRESS_LABEL to TextKey.export_and_print_address_label,
            ).forEach { (item, label) ->
                add(
                    PopUpMenuItem(
                        order = 6, id = item, label = stringResource(label), icon = PhosphorIcons.Regular.Printer,
                        color = onSurface, iconColor = onSurface, action = { printSheet.value = item },
                    )
                )
            }
            // Only opens the confirm dialog; the delete request is sent from that dialog's
            // confirm.
            if (access.hasPermission("$permissionKey.delete")) add(
                PopUpMenuItem(
                    order = 6, id = PopUpItem.DELETE, label = stringResource(TextKey.delete),
                    icon = PhosphorIcons.Regular.Trash, color = errorColor, iconColor = errorColor,
                    action = { showDeleteDialog.value = true },
                )
            )
        }
    }

    // The full-width surface column centres the Scaffold, whose width screenContentMaxWidth caps
    // on wide screens.
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Scaffold(
            modifier = Modifier.fillMaxHeight().screenContentMaxWidth(),
            topBar = {
                AppBar(
                    title = stringResource(TextKey.view_invoice),
                    onBackClick = { browseNavController.navigateUp() },
                    showMoreButton = menuItems.isNotEmpty(),
                    moreButtons = {
                        if (menuItems.isNotEmpty()) {
                            // ⋮ opens the view's menu, as the other view screens' more buttons do.
                            val showMenu = remember { mutableStateOf(false) }
                            AppBarButton(
                                icon = DotsTwoOutlineVerticalBold,
                                iconSize = 20.dp,
                                isLoading = isMoreButtonLoading.value,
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
                // Tapping the tab already shown refreshes it. Tapping another tab only changes
                // currentTab, and the effect keyed on it scrolls the pager.
                MyTab(
                    currentTab = currentTab.value,
                    tabList = tabs,
                    onClick = { index ->
                        if (index == currentTab.value) refreshCurrentTab() else currentTab.value = index
                    },
                )
                // With one page kept beyond the viewport and only two pages, both pages stay
                // composed. The product list therefore stays active while the details page is
                // shown.
                HorizontalPager(
                    state = pagerState,
                    beyondViewportPageCount = 1,
                    modifier = Modifier.fillMaxSize().weight(1f).padding(top = 12.dp),
                ) { page ->
                    if (page == INVOICE_VIEW_TAB_DETAILS) {
                        // Order matters: any invoice, fresh or cached, is shown before a loading
                        // state is considered. The spinner appears only when nothing is cached,
                        // and the empty view only when not loading either.
                        when {
                            invoice != null -> InvoiceDetailsContent(invoice)
                            isDetailLoading -> LoadingView()
                            else -> EmptyView(title = stringResource(TextKey.empty_list))
                        }
                    } else {
                        Column(modifier = Modifier.fillMaxSize()) {
                            // A selection is only written to preferences. The layout switches when
                            // the preference flow emits the new name and listViewType is derived
                            // again.
                            OperationViewTypeTabs(
                                modifier = Modifier.align(Alignment.End),
                                currentType = listViewType,
                                onTypeSelected = { type ->
                                    scope.launch { saveProductListViewType(preferencesHelper, preferencesFKeys, type) }
                                },
                            )
                            // peek reads an item without triggering a page load. While a slot is
                            // still a placeholder its index serves as the key.
                            Table(
                                list = products,
                                key = { index -> products.peek(index)?.id ?: index },
                                columns = InvoiceProductColumn.entries.toMutableList(),
                                listViewType = listViewType,
                                onRefresh = { products.refresh() },
                                onRetry = { products.retry() },
                                tableHeader = {
                                    InvoiceProductColumn.entries.forEachIndexed { index, column ->
                                        HeaderColumnContent(column, isLast = index == InvoiceProductColumn.entries.lastIndex)
                                    }
                                },
                                tableRow = { index, item -> InvoiceProductTableRow(index, item) },
                                listContent = { item -> InvoiceProductListItemContent(item) },
                                emptyTitle = stringResource(TextKey.empty_list),
                            )
                        }
                    }
                }
            }
        }
    }

    // The button spinner follows the delete state. The dialog is closed by the delete Result
    // handler on success or error, or by dismissing it.
    ConfirmDialog(
        visible = showDeleteDialog,
        title = stringResource(TextKey.delete),
        description = stringResource(TextKey.confirm_delete_item, stringResource(TextKey.invoice)),
        confirmText = stringResource(TextKey.delete),
        dismissText = stringResource(TextKey.cancel),
        type = DialogType.RED,
        isButtonLoading = deleteInvoiceState is State.Loading,
        onConfirm = { viewModel.deleteInvoice(InvoiceMultiIdRequest(idList)) },
        onDismiss = { showDeleteDialog.value = false },
    )

    // Confirm closes the dialog first, then opens the product screen filtered to the passed id
    // string with the price update open.
    ConfirmDialog(
        visible = showSalePriceDialog,
        title = stringResource(TextKey.offer_sales_price_update),
        description = stringResource(TextKey.update_sales_prices_confirmation),
        confirmText = stringResource(TextKey.update_prices),
        dismissText = stringResource(TextKey.cancel),
        onConfirm = {
            showSalePriceDialog.value = false
            mainNavController.navigate(Routes.Product(productIds = salePriceUpdateProductIds, openUpdatePrice = true))
        },
        onDismiss = { showSalePriceDialog.value = false },
    )

    // Open while a print item is chosen. The same content serves both prints, and the branches
    // below depend on which item opened it.
    AinoModalBottomSheet(visible = printSheet.value != null, onDismissed = { printSheet.value = null }) { _ ->
        // The last-used settings of this invoice type, kept by the print settings savers.
        val printInvoiceType = invoice?.type ?: InvoiceType.SALE
        val invoiceSettingsKey = preferencesFKeys.invoiceViewPrintSettings(printInvoiceType)
        val labelSettingsKey = preferencesFKeys.invoiceAddressLabelPrintSettings(printInvoiceType)
        // Each invoice type keeps its own saved invoice and label settings.
        val savedInvoiceSettings by preferencesHelper.getString(invoiceSettingsKey).collectAsState(initial = "")
        val savedLabelSettings by preferencesHelper.getString(labelSettingsKey).collectAsState(initial = "")
        // Until the preference emits, the initial value is decoded. Any decode failure gives null,
        // which the code treats as no saved settings.
        val savedInvoiceRequest = runCatching { localJson.decodeFromString(PrintInvoiceRequest.serializer(), savedInvoiceSettings) }.getOrNull()
        val savedLabelRequest = runCatching { localJson.decodeFromString(PrintInvoiceAddressLabelRequest.serializer(), savedLabelSettings) }.getOrNull()
        // Restarts when the saved requests arrive or the sheet switches between invoice and label.
        // A saved page type replaces the current one, and null leaves it as it is.
        LaunchedEffect(savedInvoiceRequest, savedLabelRequest, printSheet.value) {
            val saved = if (printSheet.value == PopUpItem.PRINT_ADDRESS_LABEL) savedLabelRequest?.pageType else savedInvoiceRequest?.pageType
            saved?.let { pageType.value = it }
        }
        // An 8 cm print goes to the saved printer chosen here; the system entry keeps the file path.
        val isLabel = printSheet.value == PopUpItem.PRINT_ADDRESS_LABEL
        // Each kind of print has its own remembered thermal printer, set up with its own key and
        // usage.
        val thermalPrinter = rememberThermalPrinter(if (isLabel) "label" else "invoice", if (isLabel) PrinterUsage.LABEL else PrinterUsage.INVOICE)
        // Direct printing needs all three: the PRINT action, 8 cm paper and a printer that reports
        // direct. For example, PRINT on A4 goes to the view model instead.
        val toPrinter = { type: PrintType -> type == PrintType.PRINT && pageType.value == PageType.EIGHT_CM && thermalPrinter.direct }
        // The label request's sizes and parts, from the saved label settings.
        val labelSettings = remember(savedLabelRequest) { mutableStateOf(savedLabelRequest ?: PrintInvoiceAddressLabelRequest(listOf(invoiceId), pageType.value)) }
        Column(Modifier.padding(horizontal = 20.dp)) {
            InvoicePrintSectionCard(stringResource(TextKey.paper_type)) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Picking a chip changes only the shared page type. It is saved with the
                    // request when an action is taken.
                    listOf(PageType.EIGHT_CM, PageType.A5, PageType.A4).forEach { type ->
                        FilterChip(
                            selected = pageType.value == type,
                            onClick = { pageType.value = type },
                            label = { Text(if (type == PageType.EIGHT_CM) "8 cm" else stringResource(if (type == PageType.A4) TextKey.a4 else TextKey.a5)) },
                        )
                    }
                }
            }
            if (isLabel) InvoicePrintSectionCard(stringResource(TextKey.label_size)) {
                val label = labelSettings.value
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The position in this list selects the field copied in the when below, so
                    // both lists have to keep the same order.
                    listOf(
                        TextKey.label_width to label.labelWidthMm, TextKey.label_height to label.labelHeightMm,
                        TextKey.horizontal_spacing to label.horizontalPaddingMm, TextKey.vertical_spacing to label.verticalPaddingMm,
                    ).forEachIndexed { index, (key, mm) ->
                        val shown = if (mm == 0) "" else mm.toString()
                        // The field value is rebuilt from the settings on every composition, with
                        // the cursor placed at the end of the text.
                        CustomTextField(Modifier.width(150.dp), TextFieldValue(shown, TextRange(shown.length)), { text ->
                            val value = text.text.filter(Char::isDigit).take(3).toIntOrNull() ?: 0
                            labelSettings.value = when (index) {
                                0 -> label.copy(labelWidthMm = value)
                                1 -> label.copy(labelHeightMm = value)
                                2 -> label.copy(horizontalPaddingMm = value)
                                else -> label.copy(verticalPaddingMm = value)
                            }
                        }, label = stringResource(key), keyboardType = KeyboardType.Number)
                    }
                }
                FlowRow {
                    // The checkbox order must match the index branches below: sender, receiver,
                    // invoice number, border.
                    listOf(TextKey.print_sender to label.printSender, TextKey.print_receiver to label.printReceiver, TextKey.print_invoice_number to label.printInvoiceNumber, TextKey.draw_border to label.showBorder)
                        .forEachIndexed { index, (key, checked) ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Each change copies the settings captured in this composition
                                // with one flag replaced.
                                Checkbox(checked, {
                                    labelSettings.value = when (index) {
                                        0 -> label.copy(printSender = it)
                                        1 -> label.copy(printReceiver = it)
                                        2 -> label.copy(printInvoiceNumber = it)
                                        else -> label.copy(showBorder = it)
                                    }
                                })
                                Text(stringResource(key))
                            }
                        }
                }
            }
            // The printer destination choice is shown only on 8 cm paper, the only paper size that
            // can print directly.
            if (pageType.value == PageType.EIGHT_CM) PrinterPrintDestination(thermalPrinter)
        }
        // A print in progress takes precedence. Otherwise PRINT shows as loading while the thermal
        // printer reports busy.
        PrintActionRow(getPlatform(), printLoading.value ?: PrintType.PRINT.takeIf { thermalPrinter.busy }) { type ->
            printType.value = type
            if (printSheet.value == PopUpItem.PRINT_ADDRESS_LABEL) {
                // The edited settings get this invoice's id and the chosen page type, so stored
                // ids or page types never leak into the request.
                val request = labelSettings.value.copy(invoiceIds = listOf(invoiceId), pageType = pageType.value)
                // A label size the printer rejects shows its message and returns early, before
                // anything is saved or sent.
                runCatching { thermalPrinter.checkLabelSize(request) }.onFailure { mySnackBar.showErrorSnackbar(it.message.orEmpty(), duration = StackedSnackbarDuration.Long); return@PrintActionRow }
                scope.launch {
                    // Saved before sending, so the settings are kept even when the print itself
                    // fails.
                    InvoiceAddressLabelPrintSettingsSaver(preferencesHelper, labelSettingsKey)(request)
                    if (toPrinter(type)) thermalPrinter.printLabels(request) else viewModel.printInvoiceAddressLabels(request)
                }
            } else {
                // The saved request keeps the user's earlier choices, with only the id and page
                // type replaced. Without one, the default shows every section.
                val request = savedInvoiceRequest?.copy(invoiceIds = listOf(invoiceId), pageType = pageType.value)
                    ?: invoicePrintRequest(invoiceId, pageType.value)
                scope.launch {
                    // Saved for this invoice type before sending, then sent either directly or
                    // through the view model, as toPrinter decides.
                    InvoicePrintSettingsSaver(preferencesHelper, invoiceSettingsKey)(request)
                    if (toPrinter(type)) thermalPrinter.printInvoice(request) else viewModel.printInvoices(request)
                }
            }
        }
    }
}

/** The first print of an invoice type, before any settings are saved: every section shown. */
private fun invoicePrintRequest(invoiceId: Long, pageType: PageType) = PrintInvoiceRequest(
    listOf(invoiceId), FileType.PDF, pageType, CashType.NONE,
    true, true, true, true, true, true, true, true, true, true, true,
    true, true, true, true, true, true, true, true, true,
    true, true, true, true, true, true, true, true, true,
)

/** The permission group of an invoice type, as its save permission key names it. */
private fun InvoiceType.invoicePermissionKey(): String = copyInvoiceSavePermissionKey().removeSuffix(".save")

/**
 * Fills the details page with one spec item for each field. Blank text fields and blank formatted
 * dates show "-", and every money field goes through formatCurrency. The card sits in a vertical
 * scroll so the long list fits short screens.
 */
@Composable
private fun InvoiceDetailsContent(invoice: InvoiceDetailResponse) {
    val items = listOf(
        DetailSpecItem(stringResource(TextKey.number), invoice.invoiceNumber.toString(), PhosphorIcons.Duotone.Hash),
        DetailSpecItem(
            stringResource(TextKey.contact),
            contactDisplayName(invoice.contactName, invoice.contactAccountingCode),
            PhosphorIcons.Duotone.User,
        ),
        DetailSpecItem(
            stringResource(TextKey.date),
            invoice.date.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY).ifBlank { "-" },
            PhosphorIcons.Duotone.CalendarBlank,
        ),
        DetailSpecItem(
            stringResource(TextKey.due_date),
            invoice.dueDate.getDateFormatCompose(DateTimeFormat.DD_MN_YYYY).ifBlank { "-" },
            PhosphorIcons.Duotone.CalendarBlank,
        ),
        DetailSpecItem(stringResource(TextKey.reference), invoice.reference.ifBlank { "-" }, PhosphorIcons.Duotone.Hash),
        DetailSpecItem(stringResource(TextKey.project), invoice.project.ifBlank { "-" }, PhosphorIcons.Duotone.Wrench),
        DetailSpecItem(stringResource(TextKey.description), invoice.description.ifBlank { "-" }, PhosphorIcons.Duotone.Note),
        DetailSpecItem(stringResource(TextKey.sum), invoice.sumPrice.formatCurrency(), PhosphorIcons.Duotone.CurrencyCircleDollar),
        DetailSpecItem(stringResource(TextKey.discount), invoice.discountPrice.formatCurrency(), PhosphorIcons.Duotone.CurrencyCircleDollar),
        DetailSpecItem(stringResource(TextKey.tax), invoice.taxPrice.formatCurrency(), PhosphorIcons.Duotone.CurrencyCircleDollar),
        DetailSpecItem(stringResource(TextKey.total_amount), invoice.totalPrice.formatCurrency(), PhosphorIcons.Duotone.CurrencyCircleDollar),
        DetailSpecItem(stringResource(TextKey.settled), invoice.totalCheckoutPrice.formatCurrency(), PhosphorIcons.Duotone.CurrencyCircleDollar),
        DetailSpecItem(stringResource(TextKey.remaining), invoice.remainingPrice.formatCurrency(), PhosphorIcons.Duotone.CurrencyCircleDollar),
    )
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        DetailSpecsCard(items = items)
    }
}

/**
 * One table row for a product line. The first cell is the one-based position, so index 0 shows
 * "1". The cells follow the InvoiceProductColumn entries, the same order the header uses, and the
 * last cell marks the row's end.
 */
@Composable
private fun InvoiceProductTableRow(index: Int, item: InvoiceProductItemResponse) = Row {
    RowColumnTextContent((index + 1).toString(), columnConfig = InvoiceProductColumn.Order)
    RowColumnTextContent(item.productName, columnConfig = InvoiceProductColumn.Product)
    RowColumnTextContent(item.description, columnConfig = InvoiceProductColumn.Description)
    RowColumnTextContent(item.unitName, columnConfig = InvoiceProductColumn.Unit)
    RowColumnTextContent(item.amount.formatCurrency(), columnConfig = InvoiceProductColumn.Count)
    RowColumnTextContent(item.unitPrice.formatCurrency(), columnConfig = InvoiceProductColumn.UnitPrice)
    RowColumnTextContent(item.discountPrice.formatCurrency(), columnConfig = InvoiceProductColumn.Discount)
    RowColumnTextContent(item.taxPrice.formatCurrency(), columnConfig = InvoiceProductColumn.Tax)
    RowColumnTextContent(item.totalPrice.formatCurrency(), columnConfig = InvoiceProductColumn.TotalPrice, isLast = true)
}

/** One product line of an invoice in the list layout. */
@Composable
fun InvoiceProductListItemContent(item: InvoiceProductItemResponse) {
    // Name on top, then a description only when it is not blank, then a row with the formatted
    // amount, the unit name and the unit price on the left, and the line total on the right.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(item.productName, style = MaterialTheme.typography.titleSmall)
        if (item.description.isNotBlank()) Text(item.description, style = MaterialTheme.typography.bodySmall)
        Row {
            Text("${item.amount.formatCurrency()} ${item.unitName} × ${item.unitPrice.formatCurrency()}", modifier = Modifier.weight(1f))
            Text(item.totalPrice.formatCurrency())
        }
    }
}
