/*
 * Shows one salary document in two tabs: a profile tab with the date, description, project,
 * journal entry and account totals, and a payroll tab that lists employee rows, where tapping a
 * row opens a bottom sheet with that row's details. SalaryViewScreen reads the detail state from
 * SalaryViewModel and keeps the last record whose id matches as a fallback. It builds the overflow
 * menu from access-profile permissions and the lock flag, then hands callbacks to the private
 * SalaryViewContent overload, which maps them onto the public one. The public one owns the pager,
 * the menu flag and the selected row index; the payroll list sets that index, and the bottom sheet
 * reads it and clears it on dismiss. A pull-to-refresh goes through refreshSalary, and
 * isRefreshing is reset when a success for this id or any error arrives.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Copy
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.PencilSimple
import com.adamglin.phosphoricons.regular.Printer
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import kotlinx.coroutines.launch
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.platform.testTag
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.Note
import com.adamglin.phosphoricons.duotone.Wrench
import com.garvatia.aino.kmp.ui.component.AdaptiveDetailsLayout
import com.garvatia.aino.kmp.ui.component.DetailSpecItem
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.kmp.ui.utils.rememberBalanceRowPagingItems
import com.garvatia.aino.utils.DateTimeFormat
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import com.garvatia.aino.data.model.SalaryRowRequest
import com.garvatia.aino.data.model.SalarySettingsResponse
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.ScrollColumn
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.LoadingView
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.component.PlatformPullToRefreshBox
import com.garvatia.aino.kmp.ui.component.EmptyDetailView
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.HorizontalPager
import com.garvatia.aino.kmp.ui.component.DetailHeaderBadgeItem
import com.garvatia.aino.kmp.ui.component.DetailHeaderCard
import com.garvatia.aino.kmp.ui.component.MyTab
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.data.model.SalaryFieldKind
import com.garvatia.aino.kmp.ui.component.DetailSpecsCard

/**
 * Callers normally pass only salaryId. The view model, nav controllers and preferences default to
 * Koin injection and composition locals.
 */
@Composable
fun SalaryViewScreen(
    salaryId: Long,
    viewModel: SalaryViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    mainNavController: NavHostController = LocalMainNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject(),
) {
    // Reading through the delegate subscribes this composable to the view model's detail state, so
    // each new state recomposes the screen.
    val salaryDetail by viewModel.salaryDetailData
    // Keyed on salaryId, so opening another salary drops the old record instead of showing it
    // under the new id until the new detail loads.
    var cachedSalary by remember(salaryId) { mutableStateOf<OperationSalaryRequest?>(null) }
    // Falls back to the last loaded record until the detail for this salary arrives
    val successSalary = salaryDetail as? State.Success<OperationSalaryRequest?>
    // Example: if the state still holds salary 7 while salaryId is 8, takeIf yields null and
    // cachedSalary is shown; that is null right after the key change, so nothing is shown.
    val displaySalary = successSalary?.data?.takeIf { it.salaryId == salaryId }
        ?: cachedSalary
    val isDeleteSalaryDialogVisible = remember { mutableStateOf(false) }
    val isPrintVisible = remember { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4) }
    // Unlike the neighbouring flags, this one is saveable, so a running print keeps its loading
    // mark when the screen is recreated, for example after a configuration change.
    val printLoadingState = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val exportExcelLoading = remember { mutableStateOf(false) }
    // Keyed on salaryId so the pull indicator starts hidden for each salary opened in this
    // composable.
    var isRefreshing by remember(salaryId) { mutableStateOf(false) }
    // Saved and keyed on salaryId, so it starts false for each salary and keeps its value across
    // recreation; refreshOnResume receives the state object itself.
    val shouldRefreshOnResume = rememberSaveable(salaryId) { mutableStateOf(false) }
    val printData by viewModel.printData
    val exportExcelData by viewModel.exportExcelData

    // Remembered on viewModel and salaryId so the same lambda instance is handed on; onRefresh
    // below is keyed on it and stays stable for as long as this one does.
    val refreshCurrentSalary: () -> Unit = remember(viewModel, salaryId) {
        {
            viewModel.getSalaryDetail(salaryId = salaryId)
        }
    }

    // Runs on first composition and again only when salaryId changes; a change cancels the
    // previous run and starts over with the lambda built for the new id.
    LaunchedEffect(salaryId) { loadSalaryOnStart(viewModel, refreshCurrentSalary) }
    // Re-runs on every new detail state. A success for this salary fills the cache and ends the
    // pull indicator, while Loading leaves both untouched.
    LaunchedEffect(salaryDetail, salaryId) {
        observeSalaryDetail(salaryDetail, salaryId) { succeeded ->
            cachedSalary = succeeded
            isRefreshing = false
        }
        // An error of any id ends the pull indicator, but a success only ends it when its salaryId
        // matches the one shown.
        if (salaryDetail is State.Error) isRefreshing = false
    }
    // Each resume passes the refresh lambda and the saved flag to refreshOnResume, which decides
    // whether to reload.
    OnResume { refreshOnResume(refreshCurrentSalary, shouldRefreshOnResume) }

    val salaryDetailData = salaryDetail
    val screenHelper = koinInject<ScreenHelper>()
    val rootNavController = LocalRootNavController.current
    val mySnackBar = LocalSnackBarHostState.current
    // A throwable that is not an ErrorThrowable, or one without a response, still yields a
    // response with StatusResponse.UnKnown, so every error state has something to report.
    val errorResponse: ErrorResponse? = if (salaryDetailData is State.Error) {
        (salaryDetailData.error as? ErrorThrowable)?.errorResponse
            ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Empty when there is no error, which gives the effect below a stable key while the state is
    // not an error.
    val errorMessage = errorResponse?.errorMessage() ?: ""

    // Re-keys on the state object and on the error text; on each change the previous effect is
    // disposed before salaryResultEffect runs again.
    DisposableEffect(salaryDetailData, errorMessage) {
        salaryResultEffect(
            salaryDetailData, errorResponse, screenHelper, rootNavController,
            mySnackBar, errorMessage
        )
    }

    // The trailing lambda hides the print sheet; HandlePrintState receives it along with the print
    // data, the loading mark and the chosen type and page size, and decides when to call it.
    HandlePrintState(printData, printLoadingState, printType.value, pageType.value) {
        isPrintVisible.value = false
    }
    HandleExcelState(exportExcelData, exportExcelLoading)

    val textColor = MaterialTheme.colorScheme.onSurface
    val negativeColor = MaterialTheme.colorScheme.error
    // A null record counts as not locked here, but canEdit and canDelete also require a record, so
    // nothing is editable before the first load.
    val isLocked = displaySalary?.isLocked == true
    // Example: a loaded, unlocked salary for a profile lacking salary_document.edit gives canEdit
    // false, so the Edit item shows disabled.
    val canEdit = displaySalary != null && !isLocked && businessValue.accessProfile.hasPermission("salary_document.edit")
    val canDelete = displaySalary != null && !isLocked && businessValue.accessProfile.hasPermission("salary_document.delete")
    // Rebuilt on each recomposition, so the enabled flags follow the current record, lock state
    // and export progress. Each item requires a non-null displaySalary, so all five stay disabled
    // until a record is available.
    val popUpComponents = mutableListOf(
        PopUpMenuItem(
            id = 1,
            tag = PopUpItem.EXPORT_AND_PRINT,
            title = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            iconColor = textColor,
            textColor = textColor,
            isEnabled = (displaySalary != null && businessValue.accessProfile.hasPermission("salary_document.print")),
            onItemClick = { isPrintVisible.value = true },
        ),
        PopUpMenuItem(
            id = 2,
            tag = PopUpItem.EXPORT_TO_EXCEL,
            title = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            iconColor = textColor,
            textColor = textColor,
            isNegative = true,
            isEnabled = (displaySalary != null && !exportExcelLoading.value && businessValue.accessProfile.hasPermission("salary_document.excel")),
            onItemClick = { viewModel.exportSalaryDetail(salaryId = salaryId, visibilityPrices = true) },
        ),
        PopUpMenuItem(
            id = 3,
            tag = PopUpItem.COPY_DOCUMENT,
            title = stringResource(TextKey.salary_copy),
            icon = PhosphorIcons.Regular.Copy,
            iconColor = textColor,
            textColor = textColor,
            isEnabled = (displaySalary != null && businessValue.accessProfile.hasPermission("salary_document.save")),
            onItemClick = { mainNavController.navigate(Routes.OperationSalary(copyFromSalaryId = salaryId)) { salaryOptionsBuilder() } },
        ),
        PopUpMenuItem(
            id = 4,
            tag = PopUpItem.EDIT,
            title = stringResource(TextKey.edit),
            icon = PhosphorIcons.Regular.PencilSimple,
            iconColor = textColor,
            textColor = textColor,
            isEnabled = canEdit,
            onItemClick = { mainNavController.navigate(Routes.OperationSalary(salaryId = salaryId)) },
        ),
        PopUpMenuItem(
            id = 5,
            tag = PopUpItem.DELETE,
            title = stringResource(TextKey.delete),
            icon = PhosphorIcons.Regular.Trash,
            iconColor = negativeColor,
            textColor = negativeColor,
            isEnabled = canDelete,
            onItemClick = { isDeleteSalaryDialogVisible.value = true },
        ),
    )

    // The check reads the current isRefreshing before it is set to true. In the reverse order,
    // every pull would find the flag already set and skip the reload.
    val onRefresh = remember(refreshCurrentSalary) {
        {
            refreshSalary(isRefreshing, refreshCurrentSalary)
            isRefreshing = true
        }
    }
    // Returns navigateUp's Boolean, which matches the () -> Boolean type the private
    // SalaryViewContent overload expects for onNavigateUp.
    val onNavigateUp = remember(browseNavController) {
        {
            browseNavController.navigateUp()
        }
    }
    // A null id leaves the screen where it is; see navigateToSalary.
    val onNavigateToSalary = remember(browseNavController) {
        { prevSalaryId: Long? ->
            navigateToSalary(browseNavController, prevSalaryId)
        }
    }
    // Pops this view first and then, for a non-null id, opens that salary in its place; see
    // navigateBackOnSalary.
    val onNavigateBackWithReplace = remember(browseNavController) {
        { replaceIndexEvent: Long? ->
            navigateBackOnSalary(browseNavController, replaceIndexEvent)
        }
    }

    // The named arguments salary and popUpComponents exist only on the private overload, so this
    // call resolves to it rather than to the public SalaryViewContent.
    SalaryViewContent(
        salary = displaySalary,
        isLoading = (salaryDetail is State.Loading),
        isRefreshing = isRefreshing,
        popUpComponents = popUpComponents,
        onRefresh = onRefresh,
        onNavigateUp = onNavigateUp,
        onNavigateToSalary = onNavigateToSalary,
        onNavigateBackWithReplace = onNavigateBackWithReplace,
        isLoadingExportExcel = exportExcelLoading.value,
    )
    // The print sheet is only composed once a record is available, since it needs the description.
    // The handler is remembered on viewModel so the sheet gets a stable callback.
    displaySalary?.let { data ->
        val handlePrint = remember(viewModel) {
            { newPrintType: PrintType, customerPrint: PrintSalaryRequest? ->
                printSalary(printType, pageType, viewModel, newPrintType, customerPrint)
            }
        }
        // The print request always covers exactly one id, the salary on screen.
        SalaryPrintBottomSheet(
            isPrintVisible,
            listOf(salaryId),
            data.description,
            preferencesFKeys.salaryPrintSettings,
            printLoadingState.value,
            onPrintClick = handlePrint,
        )
    }
    // The delete request wraps only this salary's id. The trailing lambda, which
    // DeleteSalaryDialog decides when to call, leaves the view with navigateUp.
    DeleteSalaryDialog(
        isDeleteSalaryDialogVisible,
        SalaryMultiIdRequest(
            salaryIdRequests = mutableListOf(
                SalaryIdRequest(salaryId = salaryId)
            )
        ),
        viewModel,
    ) {
        browseNavController.navigateUp()
    }
}

// Salary view content: sets up pager, tab, menu and bottom-sheet state and lays out the scaffold.
@Composable
fun SalaryViewContent(
    record: OperationSalaryRequest?,
    isLoading: Boolean,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    onBack: () -> Unit,
    onContactClick: (Long) -> Unit,
    onDocumentClick: (Long) -> Unit,
    menuItems: List<PopUpMenuItem>,
    isExporting: Boolean = false,
) {
    // The count is fixed at 2 to match the two tab items and the page 0 and page 1 branches in the
    // pager content.
    val pagerState = rememberPagerState(pageCount = { 2 })
    val coroutineScope = rememberCoroutineScope()
    val showMenu = remember { mutableStateOf(false) }
    // Keyed on the record's id, so switching salary clears the selection. A refresh that keeps the
    // id keeps the index, and the sheet looks it up with getOrNull.
    val selectedRow = remember(record?.salaryId) { mutableStateOf<Int?>(null) }
    // The tab order must match the page numbers: index 0 is the profile page and index 1 is the
    // payroll page.
    val tabList = listOf(
        TabItem(stringResource(TextKey.profile)),
        TabItem(stringResource(TextKey.payroll)),
    )
    // The outer column fills the screen and centres the scaffold, which is capped by
    // screenContentMaxWidth.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .screenContentMaxWidth(),
            topBar = { salaryViewTopBar(onBack, isExporting, menuItems, showMenu) },
            containerColor = MaterialTheme.colorScheme.surface,
        ) { paddingValues ->
            salaryViewBody(
                pagerState,
                tabList,
                coroutineScope,
                isRefreshing,
                onRefresh,
                record,
                isLoading,
                onDocumentClick,
                selectedRow,
                paddingValues,
            )
        }
    }
    // The bottom sheet shows the selected payroll row and closes by clearing the selection.
    AinoModalBottomSheet(
        selectedRow.value != null,
        { selectedRow.value = null },
        containerColor = MaterialTheme.colorScheme.surface,
    ) { dismissAction ->
        salaryViewSheet(record, onContactClick, selectedRow, this, dismissAction)
    }
}

/**
 * While an export runs, the menu button is replaced by a spinner, so the menu cannot be opened
 * until the export flag clears.
 */
@Composable
private fun salaryViewTopBar(
    onBack: () -> Unit,
    isExporting: Boolean,
    menuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    AinoTopAppBar(
        title = stringResource(TextKey.payroll),
        leadingKey = IconKey.ArrowBack,
        onLeadingClick = onBack,
        menuContent = {
            if (isExporting) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(5.dp)
                        .size(28.dp),
                )
            } else {
                IconButton(onClick = { showMenu.value = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = null)
                }
            }
        },
        dropdownMenuContent = {
            DropdownMenu(
                expanded = showMenu.value,
                onDismissRequest = { showMenu.value = false },
            ) {
                // Each entry closes the menu before running its action, and an entry with a null
                // action only closes it. The enabled flag comes from each item.
                menuItems.forEach { item ->
                    DropdownMenuItem(
                        text = { Text(item.label) },
                        enabled = item.enabled,
                        onClick = {
                            showMenu.value = false
                            item.action?.invoke()
                        },
                    )
                }
            }
        },
    )
}

@Composable
private fun salaryViewBody(
    pagerState: androidx.compose.foundation.pager.PagerState,
    tabList: List<TabItem>,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    record: OperationSalaryRequest?,
    isLoading: Boolean,
    onDocumentClick: (Long) -> Unit,
    selectedRow: MutableState<Int?>,
    paddingValues: androidx.compose.foundation.layout.PaddingValues,
) {
    Column(modifier = Modifier.padding(paddingValues)) {
        // Tab taps animate the pager. The offset provider gives the fractional position, for
        // example page 0 dragged 40 percent toward page 1 gives 0.4.
        AinoTabRow(
            selectedTabIndex = pagerState.currentPage,
            tabs = tabList,
            onTabSelected = { page ->
                coroutineScope.launch { pagerState.animateScrollToPage(page) }
            },
            pageOffsetProvider = { pagerState.currentPage + pagerState.currentPageOffsetFraction },
        )
        // weight(1f) lets the pager take the height left below the tab row, and the
        // pull-to-refresh parameters are handed to the pager itself.
        AinoHorizontalPager(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            state = pagerState,
            isRefreshing = isRefreshing,
            onRefresh = onRefresh,
        ) { page ->
            when (page) {
                0 -> ProfileTabContent(record, isLoading, onDocumentClick)
                // The payroll page receives the shared selection state, so a row tap here opens
                // the bottom sheet composed in SalaryViewContent.
                1 -> PayrollTabContent(record, selectedRow)
            }
        }
    }
}

/**
 * Takes the sheet's ColumnScope as a plain parameter, and with() restores it as receiver because
 * SalaryRowSheetContent is a ColumnScope extension.
 */
@Composable
private fun salaryViewSheet(
    record: OperationSalaryRequest?,
    onContactClick: (Long) -> Unit,
    selectedRow: MutableState<Int?>,
    columnScope: ColumnScope,
    dismissAction: AinoBottomSheetDismissAction,
) {
    with(columnScope) {
        SalaryRowSheetContent(record, onContactClick, selectedRow, dismissAction)
        // The trailing spacer keeps 32dp below the sheet content even when no row content is
        // drawn.
        Spacer(Modifier.height(32.dp))
    }
}

@Composable
private fun SalaryDetailsContent(
    record: OperationSalaryRequest,
    isLoading: Boolean,
    onDocumentClick: (Long) -> Unit,
) {
    // Blank text fields and a null document number are shown as "-" so each spec row keeps a
    // value.
    val specs = listOf(
        DetailSpecItem(
            label = stringResource(TextKey.date),
            value = getDateFormatCompose(record.date, DateTimeFormat.DD_MN_YYYY),
            icon = PhosphorIcons.Duotone.CalendarBlank,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.details),
            value = record.description.ifBlank { "-" },
            icon = PhosphorIcons.Duotone.Note,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.project),
            value = record.projectName.ifBlank { "-" },
            icon = PhosphorIcons.Duotone.Wrench,
        ),
        DetailSpecItem(
            label = stringResource(TextKey.accounting_journal_entry),
            value = record.documentNumber?.toString() ?: "-",
            icon = PhosphorIcons.Duotone.Hash,
            // Only clickable when the salary has a journal entry document.
            onClick = record.documentId?.let { id -> { onDocumentClick(id) } },
        ),
    )
    // The account specs come first, followed by at most one total, since listOfNotNull drops a
    // null total.
    val totals = salaryAccountSpecs(record.rows, record.settings) +
        listOfNotNull(salaryTotalSpec(record.rows, record.settings))

    val header: @Composable () -> Unit = {
        SalaryDetailsHeader(record = record, isLoading = isLoading)
    }
    // The narrow layout gets the header and one group combining specs and totals. The medium
    // primary pane gets the header and specs only, and the wide primary pane gets only the totals,
    // without a header.
    AdaptiveDetailsLayout(
        modifier = Modifier.testTag("salary-view-profile"),
        narrow = {
            DetailProfileStack(
                header = header,
                groups = listOf(specs + totals),
            )
        },
        mediumPrimary = {
            DetailProfileStack(
                header = header,
                groups = listOf(specs),
            )
        },
        widePrimary = {
            DetailProfileStack(
                groups = listOf(totals),
            )
        },
    )
}

@Composable
private fun SalaryEmployeesContent(
    record: OperationSalaryRequest,
    onRefresh: () -> Unit,
    onRowClick: (Int) -> Unit,
) {
    // Each row is paired with its position, so the list key is the index and the click reports
    // that same zero-based index, which the bottom sheet later resolves with getOrNull.
    Table(
        items = record.rows.mapIndexed { index, row -> index to row },
        key = { it.first },
        onRefresh = onRefresh,
    ) { (index, row) ->
        SalaryEmployeeCard(
            row = row,
            settings = record.settings,
            modifier = Modifier.testTag("salary-view-employee:$index"),
            onClick = { onRowClick(index) },
        )
    }
}

@Composable
private fun SalaryEmployeeDetails(
    row: SalaryRowRequest,
    settings: SalarySettingsResponse,
    onBack: () -> Unit,
    onContactClick: (Long) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 10.dp)
            .testTag("salary-view-employee-details"),
    ) {
        AppBar(
            title = stringResource(TextKey.payroll),
            elevation = false,
            onLeftIconClick = onBack,
        )
        // With fill = false, the scroll column may be shorter than the remaining height when the
        // content is short, and it scrolls once the content is taller.
        ScrollColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f, fill = false),
            rememberScrollState(),
            Modifier.padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            salaryEmployeeDetailsScrollContent(
                row = row,
                onContactClick = onContactClick,
                settings = settings,
            )
        }
    }
}

@Composable
private fun ColumnScope.salaryEmployeeDetailsScrollContent(
    row: SalaryRowRequest,
    onContactClick: (Long) -> Unit,
    settings: SalarySettingsResponse,
) {
    // The total is computed over a one-row list with empty = true, so it reflects only this
    // employee's row.
    DetailSpecsCard(
        specs = listOf(
            DetailSpecItem(
                label = stringResource(TextKey.contact),
                value = row.contactName,
                leadingIcon = PhosphorIcons.Duotone.User,
                onClick = { onContactClick(row.contactId) },
            ),
            DetailSpecItem(
                label = stringResource(TextKey.details),
                value = row.description.ifBlank { "-" },
                leadingIcon = PhosphorIcons.Duotone.Note,
            ),
        ) + listOfNotNull(salaryTotalSpec(listOf(row), settings, empty = true)),
    )
    // One card per field kind that yields specs for this row; EARNING is titled payments and every
    // other kind deductions. A kind with no specs draws no card.
    SalaryFieldKind.entries.forEach { kind ->
        val specs = salaryAccountSpecs(listOf(row), settings, kind, empty = true)
        if (specs.isNotEmpty()) {
            DetailSpecsCard(
                specs = specs,
                title = stringResource(
                    if (kind == SalaryFieldKind.EARNING) TextKey.payments else TextKey.deductions,
                ),
            )
        }
    }
    // Only non-money extras are listed. The value is stripped of trailing zeros and printed
    // without an exponent: for example, 10.00 strips to 1E+1 and prints as "10", and 8.50 prints
    // as "8.5".
    val extraSpecs = SalaryExtra.entries
        .filterNot(SalaryExtra::money)
        .map { extra ->
            DetailSpecItem(
                label = stringResource(extra.title),
                value = extra.value(row).stripTrailingZeros().toPlainString(),
                leadingIcon = PhosphorIcons.Duotone.CalendarBlank,
            )
        }
    if (extraSpecs.isNotEmpty()) DetailSpecsCard(specs = extraSpecs)
}

// Overflow menu button in the app bar and the popup menu it opens.
@Composable
private fun AppBarMenu(isExporting: Boolean, menuItems: List<Any?>, showMenu: MutableState<Boolean>) {
  // The button and the popup share one Box, and both go through showMenu: the button sets it and
  // the popup's dismiss clears it.
  Box(contentAlignment = Alignment.TopStart) {
    // isLoading receives the export flag, so the button reflects a running export.
    AppBarButton(
        modifier = Modifier.testTag("salary-view-menu"),
        onClick = { showMenu.value = true },
        icon = DotsTwoOutlineVerticalBold,
        iconSize = 20.dp,
        isLoading = isExporting,
    )
    MyPopupMenu(
        items = menuItems,
        expanded = showMenu.value,
        onDismissRequest = { showMenu.value = false },
    )
  }
}

@Composable
private fun AppBarContent(onBack: () -> Unit, isExporting: Boolean, menuItems: List<Any?>, showMenu: MutableState<Boolean>) {
  // The title joins the two localized words with a single space.
  AppBar(
      title = "${stringResource(TextKey.display)} ${stringResource(TextKey.payroll)}",
      showNavigation = true,
      onNavigationClick = onBack,
      actions = { AppBarMenu(isExporting, menuItems, showMenu) },
  )
}

/**
 * Returns at once; the scroll animation runs in the given scope and is cancelled with it.
 */
private fun launchPageScroll(coroutineScope: CoroutineScope, pagerState: PagerState, index: Int) {
  coroutineScope.launch { pagerState.animateScrollToPage(index) }
}

/**
 * Any non-null index makes the bottom sheet in SalaryViewContent visible, since its visibility is
 * selectedRow.value != null.
 */
private fun selectRow(selectedRow: MutableState<Int?>, row: Int) {
  selectedRow.value = row
}

@Composable
private fun PagerScope.SalaryPagerPage(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    record: OperationSalaryRequest?,
    isLoading: Boolean,
    onDocumentClick: (Long) -> Unit,
    selectedRow: MutableState<Int?>,
    page: Int,
) {
  PlatformPullToRefreshBox(
      modifier = Modifier.fillMaxSize(),
      isRefreshing = isRefreshing,
      onRefresh = onRefresh,
  ) {
    // The order matters: a missing record shows the loader only while loading and the empty view
    // otherwise. Page 0 gets the details, and every other page number gets the employee list.
    when {
      record == null && isLoading -> LoadingView()
      record == null -> EmptyDetailView()
      page == 0 ->
          SalaryDetailsContent(record = record, isLoading = isLoading, onDocumentClick = onDocumentClick)
      else ->
          SalaryEmployeesContent(
              record = record,
              onRefresh = onRefresh,
              onRowClick = { row -> selectRow(selectedRow, row) },
          )
    }
  }
}

// Scaffold body of the salary view: the tab row on top and the pager below it.
@Composable
private fun SalaryViewPagerContent(
    pagerState: PagerState,
    tabList: List<TabItem>,
    coroutineScope: CoroutineScope,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    record: OperationSalaryRequest?,
    isLoading: Boolean,
    onDocumentClick: (Long) -> Unit,
    selectedRow: MutableState<Int?>,
    paddingValues: PaddingValues,
) {
    Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
        MyTab(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 10.dp)
                .testTag("salary-view-tabs"),
            pagerState.currentPage,
            tabList,
            isScrollable = false,
            onTabSelected = remember(coroutineScope, pagerState) {
                { index: Int -> coroutineScope.launch { pagerState.animateScrollToPage(index) } }
            },
        )
        // Pages are drawn through salaryPagerPage, which receives the pager's scope as this.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize().testTag("salary-view-pager"),
        ) { page ->
            salaryPagerPage(
                isRefreshing,
                onRefresh,
                record,
                isLoading,
                onDocumentClick,
                selectedRow,
                this,
                page,
            )
        }
    }
}

// Bottom sheet content that shows the details of the selected salary row.
@Composable
private fun ColumnScope.SalaryRowSheetContent(
    record: OperationSalaryRequest?,
    onContactClick: (Long) -> Unit,
    selectedRow: MutableState<Int?>,
    dismiss: AinoBottomSheetDismissAction,
) {
    // Null when nothing is selected, the record is missing, or the index is past the row list. For
    // example, index 5 with 3 rows draws only the spacer added by salaryViewSheet.
    val row = selectedRow.value?.let { record?.rows?.getOrNull(it) }
    if (record != null && row != null) {
        SalaryEmployeeDetails(
            row,
            record.settings,
            remember(dismiss) { { dismiss() } },
            onContactClick,
        )
    }
}

// Header card of the salary details with the document badge and, if locked, the locked badge.
@Composable
private fun SalaryDetailsHeader(record: OperationSalaryRequest, isLoading: Boolean) {
    // The title joins the localized number and payroll words with the record number, or "-" when
    // the number is null.
    DetailHeaderCard(
        "${stringResource(TextKey.number)} ${stringResource(TextKey.payroll)}: ${record.number ?: "-"}",
        buildList {
            // The document badge is always first; the locked badge is added second, and only for a
            // locked record.
            add(
                DetailHeaderBadgeItem(
                    stringResource(TextKey.salary_document),
                    MaterialTheme.colorScheme.onPrimaryContainer,
                    MaterialTheme.colorScheme.primaryContainer,
                )
            )
            if (record.isLocked) {
                add(
                    DetailHeaderBadgeItem(
                        stringResource(TextKey.salary_locked),
                        MaterialTheme.colorScheme.onErrorContainer,
                        MaterialTheme.colorScheme.errorContainer,
                    )
                )
            }
        },
        isLoading,
        Modifier.testTag("salary-view-header"),
    )
}

/**
 * This is not a PagerScope extension, so the pager content can pass its scope explicitly, and
 * with() re-enters that scope to call SalaryPagerPage.
 */
@Composable
private fun salaryPagerPage(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    record: OperationSalaryRequest?,
    isLoading: Boolean,
    onDocumentClick: (Long) -> Unit,
    selectedRow: MutableState<Int?>,
    scope: PagerScope,
    page: Int,
) = with(scope) { SalaryPagerPage(isRefreshing, onRefresh, record, isLoading, onDocumentClick, selectedRow, page) }

@Composable
private fun ProfileTabContent(record: OperationSalaryRequest?, isLoading: Boolean, onDocumentClick: (Long) -> Unit) {
    // Loading is checked before emptiness, so a missing record shows the loader rather than the
    // empty view while a request runs.
    when {
        record == null && isLoading -> LoadingView()
        record == null -> EmptyDetailView()
        else -> SalaryDetailsContent(record = record, isLoading = isLoading, onDocumentClick = onDocumentClick)
    }
}

// The pager around it refreshes, so the list adds no refresh of its own.
@Composable
private fun PayrollTabContent(record: OperationSalaryRequest?, selectedRow: MutableState<Int?>) {
    // There is no loading branch here, so the payroll tab shows the empty view until a record is
    // available.
    when (record) {
        null -> EmptyDetailView()
        else -> SalaryEmployeesContent(record = record, onRefresh = {}, onRowClick = { row -> selectRow(selectedRow, row) })
    }
}

// A pull while a refresh runs starts no second one.
private fun refreshSalary(isRefreshing: Boolean, refresh: () -> Unit) {
    if (!isRefreshing) refresh()
}

// The screen's call names; a contact or journal document opens in the browse graph, as the other
// views open them.
@Composable
private fun SalaryViewContent(
    salary: OperationSalaryRequest?,
    isLoading: Boolean,
    isRefreshing: Boolean,
    popUpComponents: List<PopUpMenuItem>,
    onRefresh: () -> Unit,
    onNavigateUp: () -> Boolean,
    onNavigateToSalary: (Long?) -> Unit,
    onNavigateBackWithReplace: (Long?) -> Unit,
    isLoadingExportExcel: Boolean,
    browseNavController: NavHostController = LocalBrowseNavController.current,
) = SalaryViewContent(
    record = salary,
    isLoading = isLoading,
    isRefreshing = isRefreshing,
    onRefresh = onRefresh,
    onBack = { onNavigateUp() },
    onContactClick = { browseNavController.navigate(Routes.ContactView(it)) },
    onDocumentClick = { browseNavController.navigate(Routes.DocumentView(it)) },
    menuItems = popUpComponents,
    isExporting = isLoadingExportExcel,
)

/**
 * A null id does nothing, so callers can pass an optional id directly.
 */
private fun navigateToSalary(browseNavController: NavHostController, salaryId: Long?) {
    if (salaryId != null) browseNavController.navigate(Routes.SalaryView(salaryId))
}

// Hands a loaded record of this salary to onLoaded; a record of another id or any other state is
// skipped.
private fun observeSalaryDetail(state: State<OperationSalaryRequest?>, salaryId: Long, onLoaded: (OperationSalaryRequest) -> Unit) {
    (state as? State.Success)?.data?.takeIf { it.salaryId == salaryId }?.let(onLoaded)
}

// Leaves this salary's view; with an id, that salary's view takes its place.
private fun navigateBackOnSalary(browseNavController: NavHostController, salaryId: Long?) {
    // Popping first means a new salary view replaces this one rather than stacking above it. With
    // a null id, the pop alone runs.
    browseNavController.popBackStack()
    navigateToSalary(browseNavController, salaryId)
}
