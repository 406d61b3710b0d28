package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.extentions.formatString
import com.garvatia.aino.kmp.extentions.replaceYearWithTwoDigits
import com.garvatia.aino.kmp.navigation.navigateToTransactionForm
import com.garvatia.aino.kmp.ui.component.AinoBackground
import com.garvatia.aino.kmp.ui.component.AinoCard
import com.garvatia.aino.kmp.ui.component.AinoLoading
import com.garvatia.aino.kmp.ui.component.AinoPopUpMenu
import com.garvatia.aino.kmp.ui.component.AinoSwipeContainer
import com.garvatia.aino.kmp.ui.component.BaseText
import com.garvatia.aino.kmp.ui.component.FiltersRow
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.Dimen
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.theme.PrimaryBase
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel
import kotlinx.datetime.LocalDate
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Ledger of one account, optionally narrowed to a detail and a project, shown as a paged list with
 * filters, sorting, printing and Excel export. Dates arrive as strings and are parsed when the
 * screen initialises.
 */
@Composable
fun AccountTransactionsScreen(
    accountId: Long,
    accountName: String,
    startDate: String?,
    endDate: String?,
    projectId: Long?,
    projectName: String,
    detailType: String? = null,
    detailId: Long? = null,
    detailName: String? = "",
    viewModel: AccountTransactionsViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    val lazyPagingItems = viewModel.reportPaging.collectAsLazyPagingItems()
    val fullFilters by viewModel.filters
    val window = LocalWindowSize.current
    // Compact covers every width up to and including the XL class.
    val isCompactWidth = window.width.isLessThanOrEqualTo(WindowType.XL)

    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    // Keyed on the width class, so crossing the compact threshold recreates this state as false
    // and the compact filter row starts hidden.
    val showCompactFilters = remember(isCompactWidth) { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // Saveable, so the in-progress marker survives recreation. Null means no print is running;
    // otherwise it holds the type being printed.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    val snackBar = LocalSnackBarHostState.current

    // Sort order comes from the order-column filter; unknown or missing values fall back to date ascending.
    val orderColumn = (viewModel.filterConfigs[LedgerReportFilter.OrderColumn]?.value?.value as String?)
        ?.let { runCatching { LedgerReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: LedgerReportOrderColumn.DATE_ASC

    // Keyed on account and detail only, and saveable, so initialisation runs once per
    // account/detail pair and is not repeated after recreation. Changing only the dates or the
    // project restarts the effect below, but the flag stays set, so initialize is not called
    // again.
    val firstRun = rememberSaveable(accountId, detailType, detailId) { mutableStateOf(false) }
    // Initialise the report once from the arguments; unparsable dates fall back to the financial year.
    LaunchedEffect(accountId, detailType, detailId, startDate, endDate, projectId) {
        if (!firstRun.value) {
            // An unknown detail type string becomes null instead of throwing, and is passed on as
            // "no detail type".
            val parsedDetailType = detailType?.let { runCatching { DetailType.valueOf(it) }.getOrNull() }
            // LocalDate.parse accepts ISO-8601 text only. Any other form, or a null argument,
            // falls back to the financial year bound.
            val resolvedStart = startDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                ?: businessValue.financialYearStartDate
            val resolvedEnd = endDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                ?: businessValue.financialYearEndDate
            viewModel.initialize(
                accountId,
                accountName,
                SourceDetailFilterState(
                    resolvedStart,
                    resolvedEnd,
                    projectId,
                    projectName,
                ),
                parsedDetailType,
                detailId,
                detailName,
            )
            // Set only after initialize returns, so an effect cancelled before this point will run
            // initialisation again on its next start.
            firstRun.value = true
        }
    }

    // Reloads the list each time the screen resumes, so returning from the transaction form shows
    // current data.
    OnResume {
        lazyPagingItems.refresh()
    }

    // The compact filter row applies only to compact widths, so it is forced hidden whenever the
    // width is not compact.
    LaunchedEffect(isCompactWidth) {
        if (!isCompactWidth) showCompactFilters.value = false
    }

    // The callback passed here closes the print sheet.
    HandlePrintState(
        viewModel.printData.value,
        isPrintLoading,
        printType.value,
        pageType.value,
    ) { showPrintSheet.value = false }

    HandleExcelState(
        viewModel.exportExcelData.value,
        isExcelLoading,
    )

    // Filters whose type is NONE are kept out of the sheet. The cast and mapKeys widen the keys to
    // Filter, which is the type the sheet works with.
    FilterBottomSheet(
        showFilterSheet = showFilterSheet,
        filters = LedgerReportFilter.entries.filter { it.filterType != FilterFiledType.NONE }
            .map { it as Filter }.toMutableList(),
        filterItems = viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap(),
        onApply = { updated -> viewModel.applyFilters(updated) },
    )

    // The default page type string matches the initial value of pageType, so both start as A4
    // landscape.
    PrintBottomSheet(
        showPrintSheet,
        LedgerReportColumn.entries.toMutableList(),
        preferencesFKeys.accountTransactionsPrintColumns,
        preferencesFKeys.accountTransactionsPrintPageType,
        "A4_LANDSCAPE",
        isPrintLoading = isPrintLoading.value,
        onConfirm = { selectedPrintType, selectedPageType, selectedColumns ->
            printType.value = selectedPrintType
            pageType.value = selectedPageType
            viewModel.printTransactions(selectedPrintType, selectedPageType, selectedColumns)
        },
    )

    // Resolved here because the menu onClick lambdas are not composable and cannot call
    // stringResource themselves.
    val emptyList = stringResource(TextKey.empty_list)
    // Both export items are enabled when the user holds either of these two report permissions.
    val hasAnyReportPermission = businessValue.accessProfile.hasAnyPermission(
        listOf("reports.trial_balance", "reports.account_explorer"),
    )
    // Both exports refuse to start and show a warning while no rows are loaded. itemCount counts
    // only loaded items, so it is also zero while the first page is still loading.
    val popUpMenuItems = listOf(
        PopUpMenuItem(
            id = 1,
            title = PopUpItem.EXPORT_AND_PRINT,
            titleText = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            containerColor = MaterialTheme.colorScheme.onSurface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            isEnable = hasAnyReportPermission,
            onClick = {
                if (lazyPagingItems.itemCount == 0)
                    snackBar.showWarningSnackbar(emptyList)
                else
                    showPrintSheet.value = true
            },
        ),
        PopUpMenuItem(
            id = 2,
            title = PopUpItem.EXPORT_TO_EXCEL,
            titleText = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            containerColor = MaterialTheme.colorScheme.onSurface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            isEnable = hasAnyReportPermission,
            onClick = {
                if (lazyPagingItems.itemCount == 0)
                    snackBar.showWarningSnackbar(emptyList)
                else
                    viewModel.exportExcel()
            },
        ),
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(),
            containerColor = MaterialTheme.colorScheme.surface,
            topBar = {
                AccountTransactionsTopBar(
                    detailName = accountName,
                    browseNavController = browseNavController,
                    isCompactWidth = isCompactWidth,
                    showMenu = showMenu,
                    popUpMenuItems = popUpMenuItems,
                    isExcelLoading = isExcelLoading,
                    isPrintLoading = isPrintLoading,
                    showCompactFilters = showCompactFilters,
                    accountId = accountId,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    orderColumn = orderColumn,
                    fullFilters = fullFilters
                )
            },
        ) { paddingValues ->
            AccountTransactionsContent(
                isCompactWidth = isCompactWidth,
                lazyPagingItems = lazyPagingItems,
                accountId = accountId,
                detailName = accountName,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                viewModel = viewModel,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                orderColumn = orderColumn,
                fullFilters = fullFilters,
                browseNavController = browseNavController,
                paddingValues = paddingValues,
            )
        }
    }
}

/**
 * Top bar holding the title, the export menu and the filter controls. The layout switches on
 * isCompactWidth.
 */
@Composable
private fun AccountTransactionsTopBar(
    detailName: String,
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showMenu: MutableState<Boolean>,
    popUpMenuItems: List<PopUpMenuItem>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    showCompactFilters: MutableState<Boolean>,
    accountId: Long,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    orderColumn: LedgerReportOrderColumn,
    fullFilters: Map<LedgerReportFilter, FilterMutableItem>
) {
    Column {
        // The bar's refresh action is off here; reloading happens through the swipe container and
        // on resume.
        com.garvatia.aino.kmp.ui.component.AinoTopBar(
            showRefresh = false,
            title = detailName,
            modifier = Modifier,
            onBack = browseNavController::navigateUp,
            actions = {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // On wide screens the menu and the filter button sit in the top bar actions.
                    // On compact widths the filters move to the row below and open only when
                    // toggled.
                    if (!isCompactWidth) {
                        AinoPopUpMenu(
                            isMenuVisible = showMenu,
                            items = popUpMenuItems,
                            modifier = Modifier.padding(end = 12.dp),
                            isLoading = isExcelLoading.value || isPrintLoading.value != null,
                            isEnable = !isExcelLoading.value && isPrintLoading.value == null
                        )
                        com.garvatia.aino.kmp.ui.component.FiltersButton(
                            isCompactWidth = false,
                            isCompactVisible = showCompactFilters.value,
                            onCompactVisibleChange = {},
                            filters = LedgerReportFilter.entries.toMutableList(),
                            accountId = accountId,
                            startDate = businessValue.financialYearStartDate,
                            endDate = businessValue.financialYearEndDate,
                            viewModel = viewModel,
                            isVisibleDate = datePickerExpanded,
                            showFilterSheet = showFilterSheet,
                            showSort = showSort,
                            orderMutableState = orderColumn,
                            selectedFilter = fullFilters,
                        )
                    }
                }
            }
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Visible only on compact widths after the user has opened it. Its own visibility
            // callback can close it.
            AnimatedVisibility(
                visible = isCompactWidth && showCompactFilters.value,
                modifier = Modifier.padding(start = Dimen.Space.md),
            ) {
                com.garvatia.aino.kmp.ui.component.FiltersButton(
                    isCompactWidth = true,
                    isCompactVisible = showCompactFilters.value,
                    onCompactVisibleChange = { showCompactFilters.value = it },
                    filters = LedgerReportFilter.entries.toMutableList(),
                    accountId = accountId,
                    startDate = businessValue.financialYearStartDate,
                    endDate = businessValue.financialYearEndDate,
                    viewModel = viewModel,
                    isVisibleDate = datePickerExpanded,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    orderMutableState = orderColumn,
                    selectedFilter = fullFilters,
                )
            }
            AinoPopUpMenu(
                isMenuVisible = showMenu,
                items = popUpMenuItems,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(end = Dimen.Space.xs, bottom = 8.dp),
                isLoading = isExcelLoading.value || isPrintLoading.value != null,
                isEnable = !isExcelLoading.value && isPrintLoading.value == null
            )
        }
    }
}

/**
 * Paged transaction list inside the swipe-to-refresh container. Rows open the transaction form for
 * their transaction id.
 */
@Composable
private fun AccountTransactionsContent(
    isCompactWidth: Boolean,
    lazyPagingItems: LazyPagingItems<LedgerReportItemResponse>,
    accountId: Long,
    detailName: String,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: AccountTransactionsViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    orderColumn: LedgerReportOrderColumn,
    fullFilters: Map<LedgerReportFilter, FilterMutableItem>,
    browseNavController: NavHostController,
    paddingValues: androidx.compose.foundation.layout.PaddingValues,
) {
    // Drives the full-screen loader during refresh loads only. Appends show their own spinner at
    // the end of the list instead.
    var loadData = lazyPagingItems.loadState.refresh is LoadState.Loading
    AinoSwipeContainer(
        onRefresh = { lazyPagingItems.refresh(); loadData = true },
    ) {
        AinoLoading(
            modifier = Modifier.padding(top = paddingValues.calculateTopPadding()),
            isLoading = loadData,
            loadingColor = PrimaryBase,
            content = {
                AinoBackground(
                    content = {
                        AinoCard(
                            withPadding = false,
                            modifier = Modifier
                                .padding(top = Dimen.Space.sm, start = Dimen.Space.md, end = Dimen.Space.md)
                                .fillMaxSize(),
                            content = {
                                Box(
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .padding(top = Dimen.Space.sm)
                                        .widthIn(max = 500.dp),
                                    contentAlignment = Alignment.Center,
                                    content = {
                                        LazyColumn(
                                            modifier = Modifier
                                                .fillMaxSize(),
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.CenterHorizontally,
                                            contentPadding = PaddingValues(vertical = Dimen.Space.xs),
                                        ) {
                                            // The filter row is the first list item, so it scrolls
                                            // away with the rows.
                                            item {
                                                FiltersRow(
                                                    isPortrait = isCompactWidth,
                                                    isVisibleDate = datePickerExpanded,
                                                    accountId = accountId,
                                                    startDate = businessValue.financialYearStartDate,
                                                    endDate = businessValue.financialYearEndDate,
                                                    viewModel = viewModel,
                                                    showFilterSheet = showFilterSheet,
                                                    showSort = showSort,
                                                    orderMutableState = orderColumn,
                                                    selectedFilter = fullFilters,
                                                )
                                            }
                                            // The header is an ordinary list item, not a sticky
                                            // one, so it scrolls away together with the content.
                                            item {
                                                AccountTransactionsHeaderRow(detailName = detailName)
                                            }
                                            // Rows are keyed by item.index. LazyColumn throws on
                                            // duplicate keys, so index must be unique across all
                                            // loaded pages. itemKey also supplies keys for
                                            // placeholders that are not loaded yet.
                                            items(
                                                count = lazyPagingItems.itemCount,
                                                key = lazyPagingItems.itemKey(key = { item -> item.index })
                                            ) { index ->
                                                lazyPagingItems[index]?.let { item ->
                                                    AccountTransactionsRow(
                                                        item = item,
                                                        onClick = {
                                                            browseNavController.navigateToTransactionForm(item.transactionId)
                                                        },
                                                    )
                                                }
                                            }
                                            // The footer spinner is shown only while a further
                                            // page is loading.
                                            if (lazyPagingItems.loadState.append is LoadState.Loading) {
                                                item {
                                                    Box(
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .padding(vertical = 10.dp),
                                                        contentAlignment = Alignment.Center
                                                    ) {
                                                        CircularProgressIndicator(
                                                            modifier = Modifier.size(20.dp),
                                                            color = PrimaryBase
                                                        )
                                                    }
                                                }
                                            }
                                            item {
                                                Spacer(modifier = Modifier.height(65.dp))
                                            }
                                        }
                                    }
                                )
                            }
                        )
                    }
                )
            }
        )
    }
}

// =============================================================================
// Private helpers
// =============================================================================

@Composable
private fun AccountTransactionsHeaderRow(detailName: String) {
    // Column titles in the same order as AccountTransactionsRow: invoice number, detail, debit,
    // credit.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = 12.dp,
                vertical = Dimen.Space.sm
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        HeaderText(
            text = stringResource(TextKey.invoice_number),
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Start
        )
        HeaderText(
            text = detailName,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center
        )
        HeaderText(
            text = stringResource(TextKey.debit),
            modifier = Modifier.weight(0.7f),
            textAlign = TextAlign.Center
        )
        HeaderText(
            text = stringResource(TextKey.credit),
            modifier = Modifier.weight(0.7f),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Header cell limited to one line and ellipsised, so a long detail name cannot push the other
 * columns out of place.
 */
@Composable
private fun HeaderText(
    text: String,
    modifier: Modifier,
    textAlign: TextAlign,
) {
    BaseText(
        text = text,
        color = MaterialTheme.colorScheme.primary,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        fontWeight = FontWeight.Bold,
        textAlign = textAlign,
        modifier = modifier
    )
}

/**
 * One ledger line: a divider, then invoice number with its date, the detail name, and the debit
 * and credit amounts.
 */
@Composable
private fun AccountTransactionsRow(item: LedgerReportItemResponse, onClick: () -> Unit) {
    Column {
        HorizontalDivider(
            modifier = Modifier.padding(top = 2.dp),
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outline
        )
        // The whole row, including its padding, is the click target.
        Column(Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(
                horizontal = Dimen.Space.md,
                vertical = Dimen.Space.sm
            ),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 2.dp)
                        .semantics { contentDescription = "account_transaction_ref_${item.transactionId}" },
                    contentAlignment = Alignment.CenterStart) {
                    Column {
                        BaseText(
                            text = item.invoiceNumber,
                            color = MaterialTheme.colorScheme.onSurface,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Start
                        )
                        BaseText(
                            text = item.dateFa.replaceYearWithTwoDigits(),
                            color = MaterialTheme.colorScheme.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Start
                        )
                    }
                }
                BaseText(
                    text = item.detailName,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(0.7f)
                )
                BaseText(
                    text = if (item.debit > 0.0) item.debit.formatString() else "",
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(0.7f)
                        .padding(horizontal = 8.dp)
                )
                BaseText(
                    text = if (item.credit > 0.0) item.credit.formatString() else "",
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .weight(0.7f)
                        .padding(horizontal = 8.dp)
                )
            }
        }
    }
}
