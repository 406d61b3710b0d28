/*
 * Shows a ledger report as a paged table of entries, with filters for date range, project, account
 * and detail, plus sorting, column filters, printing and Excel export. LedgerScreen collects the
 * view model's paging data and filter state, keeps the screen's own UI flags (sheets, menus,
 * loading) in remembered state, and passes all of it through the top bar and content composables
 * down to the filter row, the action buttons and the Table. User choices flow back to the view
 * model through updateFilters, updateColumnFilters, selectAccount, selectDetail and
 * updateOrderColumn. The table then shows the new paging data. The thin private functions near the
 * end forward this file's call shapes to the shared components under their parameter names.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.LedgerReportOrderColumn
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBrowseNavController
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.ui.component.HandleExcelState
import com.garvatia.aino.kmp.ui.component.HandlePrintState
import com.garvatia.aino.kmp.ui.component.isLessThanOrEqualTo
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.model.Filter
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.PrintType
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportColumn
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.runtime.MutableState
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.LedgerSelectionState
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.kmp.ui.component.DropdownContactType
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.ViewTabActionConfig
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.detailTypeSelectionIcon
import com.garvatia.aino.kmp.ui.component.detailTypeSelectionLabel
import com.garvatia.aino.kmp.ui.component.ViewTabActionButtons
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.columns.LedgerReportSort
import kotlin.NoWhenBranchMatchedException
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.foundation.layout.PaddingValues
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.LedgerReportItemResponse
import com.garvatia.aino.kmp.ui.component.Table
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ListStar
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.OrderColumn
import kotlinx.datetime.LocalDate
import androidx.compose.foundation.layout.RowScope
import com.garvatia.aino.kmp.ui.component.HeaderColumnContent
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.RowColumnLinkContent
import com.garvatia.aino.kmp.ui.component.RowColumnTextContent
import com.garvatia.aino.kmp.ui.component.RowContent
import com.garvatia.aino.kmp.ui.component.formatCurrency
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.decimalAbs
import com.garvatia.aino.utils.formatDecimal
import io.github.kormium.decimal.Decimal
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.TableColumn
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Root of the screen. By default the view model, business values and preference keys come from
 * Koin, and the nav controller comes from LocalBrowseNavController. Flags made with remember go
 * back to their start values when the composition is recreated. Flags made with rememberSaveable
 * keep their values, so the initial filter setup and the resume refresh behave the same after a
 * recreation.
 */
@Composable
@Suppress("ktlint:standard:function-naming", "ParamsComparedByRef")
fun LedgerScreen(
    viewModel: LedgerReportViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject()
) {
    // Turns the view model's paging flow into LazyPagingItems. The table reads its rows from this
    // object, and refresh and retry go through it, as does the itemCount check that guards export
    // and print.
    val reports = viewModel.reportPaging.collectAsLazyPagingItems()
    // Both are read as delegated State, so any change in the view model recomposes the screen. The
    // content and top bar also receive viewModel.filters and viewModel.selection themselves, so
    // they can read the current values.
    val filters by viewModel.filters
    val selection by viewModel.selection
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    // Saveable so the financial-year defaults below are applied once. Without it, a recreation
    // would reset dates the user had already changed.
    val initialized = rememberSaveable { mutableStateOf(false) }
    // Saveable as well. After a recreation the flag is already armed, so the next resume refreshes
    // the report instead of only arming it again.
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }
    // printType and pageType hold the last choices made in the print sheet. printLedger sets them,
    // and HandlePrintState reads them to present the printed result.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // Holds the print type that is in progress, or null when nothing is printing. A non-null
    // value, or isExcelLoading being true, puts the overflow menu button into its loading look.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    val windowSize = LocalWindowSize.current
    // True at XL width or narrower. Compact layouts hide the date, project, account and detail
    // filters behind a sliders button that opens a dropdown. Wider layouts show them in a row
    // above the table.
    val isCompactWidth = windowSize.width.isLessThanOrEqualTo(WindowType.XL)
    val mySnackBar = LocalSnackBarHostState.current
    // This warning appears when print or export is tapped while no rows are loaded. With no
    // account chosen, it asks the user to select one; otherwise it reports an empty list.
    val exportAccessMessage = if (selection.accountId == null) {
        stringResource(TextKey.select_an_account)
    } else {
        stringResource(TextKey.empty_list)
    }
    val totalLabel = stringResource(TextKey.total)
    // The sort is stored as a string in the OrderColumn filter config and parsed with valueOf
    // inside runCatching. A missing entry or an unknown name falls back to DATE_ASC. For example,
    // a stored "DATE_ASC" gives DATE_ASC, and a name that matches no enum constant also gives
    // DATE_ASC instead of throwing.
    val currentSort = viewModel.filterConfigs[LedgerReportFilter.OrderColumn]?.value?.value
        ?.let { runCatching { LedgerReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: LedgerReportOrderColumn.DATE_ASC
    // Two overflow-menu entries, print and Excel export. Both are gated by the same
    // "reports.account_book" permission, which the adapter below passes on as the item's enabled
    // flag.
    val popUpMenuItemList = listOf(
        PopUpMenuItem(
            id = 1,
            popUpType = PopUpItem.EXPORT_AND_PRINT,
            text = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            textColor = MaterialTheme.colorScheme.onSurface,
            iconColor = MaterialTheme.colorScheme.onSurface,
            access = businessValue.accessProfile.hasPermission("reports.account_book"),
            onClick = {
                if (reports.itemCount == 0) {
                    // itemCount counts the rows loaded so far, so this warning also appears before
                    // the first page has arrived, not only for a truly empty result.
                    mySnackBar.showWarningSnackbar(
                        message = exportAccessMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    // Only opens the print sheet. Printing starts later, from the sheet's onPrint
                    // callback, through printLedger.
                    showPrintSheet.value = true
                }
            },
        ),
        PopUpMenuItem(
            id = 2,
            popUpType = PopUpItem.EXPORT_TO_EXCEL,
            text = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            textColor = MaterialTheme.colorScheme.onSurface,
            iconColor = MaterialTheme.colorScheme.onSurface,
            access = businessValue.accessProfile.hasPermission("reports.account_book"),
            onClick = {
                if (reports.itemCount == 0) {
                    mySnackBar.showWarningSnackbar(
                        message = exportAccessMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    // The export runs in the view model. Its result comes back through
                    // exportExcelData, which HandleExcelState below turns into loading and result
                    // handling.
                    viewModel.exportExcel()
                }
            },
        )
    )
    // Read on every composition, so HandlePrintState sees each new print result. Its onReset
    // closes the print sheet once the result has been dealt with.
    val printViewData = viewModel.printData.value
    HandlePrintState(
        printViewData = printViewData,
        isPrintLoading = isPrintLoading,
        printType = printType.value,
        pageType = pageType.value,
        onReset = { showPrintSheet.value = false },
    )
    // Same pattern for Excel: the export state and the saveable loading flag go together to the
    // shared handler.
    val exportExcelViewData = viewModel.exportExcelData.value
    HandleExcelState(
        exportExcelViewData = exportExcelViewData,
        isExportLoading = isExcelLoading,
    )
    // The filter sheet lists only the LedgerReportFilter entries whose filter type is not NONE.
    // Each one is cast to the shared Filter interface that the sheet expects.
    val filterItemList = LedgerReportFilter.entries.filter { it.filterType != FilterFiledType.NONE }.map { it as Filter }
    // The view model's filter configs are re-keyed as Filter and copied into a mutable map for the
    // sheet. Edits come back through viewModel.updateFilter, which restores the LedgerReportFilter
    // keys.
    val filterMap = viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap()
    // Preference keys under which the print sheet stores the chosen print columns and page type
    // between uses.
    val initialPrintItems = preferencesFKeys.ledgerReportPrintColumns
    val initialPageType = preferencesFKeys.ledgerReportPrintPageType
    val financialYearStartDate = businessValue.financialYearStartDate
    val financialYearEndDate = businessValue.financialYearEndDate
    // Keyed on the financial-year dates, so the effect runs on the first composition and again
    // whenever those dates change. The initialized guard lets only the first run touch the
    // filters.
    LaunchedEffect(financialYearStartDate, financialYearEndDate) {
        if (!initialized.value) {
            // Positional copy: the first two arguments take the financial-year start and end
            // dates, the next two set a null id and an empty name, and any later fields keep their
            // current values.
            viewModel.updateFilters(
                filters.copy(
                    businessValue.financialYearStartDate,
                    businessValue.financialYearEndDate,
                    null,
                    "",
                )
            )
            // Set only after updateFilters has been called, so the defaults are applied exactly
            // once per saved screen state.
            initialized.value = true
        }
    }
    // The first resume only arms the flag; later resumes reload the report.
    OnResume {
        if (shouldRefreshOnNextResume.value) {
            // Reloads the paged report from its first page. A document opened from a row's link,
            // for example, shows up in the list when the user comes back.
            reports.refresh()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }
    // Changes made in the filter sheet go to viewModel.updateFilter. That forwards to
    // updateLedgerColumnFilters, which restores the LedgerReportFilter keys before the view model
    // applies them.
    FilterBottomSheet(
        showFilterSheet = showFilterSheet,
        filterItemList = filterItemList.toMutableList(),
        filterMap = filterMap,
        onUpdateFilters = viewModel::updateFilter,
    )
    // The sheet offers every LedgerReportColumn as a print column. Its default page type,
    // "A4_LANDSCAPE", matches the start value of pageType above.
    PrintBottomSheet(
        show = showPrintSheet,
        printItemList = LedgerReportColumn.entries.toMutableList(),
        initialPrintItems = initialPrintItems,
        initialPageType = initialPageType,
        defaultPageType = "A4_LANDSCAPE",
        isPrintLoading = isPrintLoading.value,
        onPrint = { type, selectedPageType, printItems ->
            printLedger(printType, pageType, viewModel, type, selectedPageType, printItems)
        }
    )
    // Fills the screen with the surface colour. paddingEndPortraitTop adds the screen's edge
    // padding before the Scaffold is laid out.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The top bar and the content both go through pass-through wrappers. The Scaffold's
        // paddingValues are passed down to the content so the table starts below the top bar.
        Scaffold(
            modifier = Modifier.fillMaxHeight().fillMaxWidth(),
            topBar = {
                TopBarSection(
                    header = {
                        LedgerTopBar(
                            browseNavController = browseNavController,
                            isCompactWidth = isCompactWidth,
                            showCompactFilters = showCompactFilters,
                            datePickerExpanded = datePickerExpanded,
                            businessValue = businessValue,
                            filters = filters,
                            selection = selection,
                            viewModel = viewModel,
                            showFilterSheet = showFilterSheet,
                            showSort = showSort,
                            currentSort = currentSort,
                            isExcelLoading = isExcelLoading,
                            isPrintLoading = isPrintLoading,
                            popUpMenuItemList = popUpMenuItemList,
                            showMenu = showMenu,
                        )
                    }
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
            content = { paddingValues ->
                ContentSection(
                    content = {
                        LedgerContent(
                            isLessThanXL = isCompactWidth,
                            reports = reports,
                            datePickerExpanded = datePickerExpanded,
                            businessValue = businessValue,
                            filters = filters,
                            selection = selection,
                            viewModel = viewModel,
                            showFilterSheet = showFilterSheet,
                            showSort = showSort,
                            sort = currentSort,
                            browseNavController = browseNavController,
                            totalLabel = totalLabel,
                            paddingValues = paddingValues,
                        )
                    }
                )
            }
        )
    }
}

/**
 * Parameterless entry point. It renders LedgerScreen with its defaults: Koin-provided dependencies
 * and the browse nav controller from the composition local.
 */
@Composable
fun LedgerContent() {
    LedgerScreen()
}

/**
 * Shows the date range and project pickers. Each callback sends a modified copy of topFilters to
 * updateFilters. For example, choosing a new range keeps the project, and clearing the project
 * sets its id to null and its name to empty while keeping the dates. The trailing content adds the
 * account picker and the detail picker after them.
 */
@Composable
private fun LedgerTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    selection: LedgerSelectionState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel
) {
    DateRangeProjectFilters(
        modifier,
        datePickerExpanded,
        businessValue.calendarType,
        topFilters.startDate,
        topFilters.endDate,
        topFilters.projectId,
        topFilters.projectName,
        { start, end -> viewModel.updateFilters(topFilters.copy(startDate = start, endDate = end)) },
        { id, name -> viewModel.updateFilters(topFilters.copy(projectId = id, projectName = name)) },
        { viewModel.updateFilters(topFilters.copy(projectId = null, projectName = "")) }
    ) {
        // LedgerManualEntryDialog forwards to ledgerTopFiltersDropdown, which renders the account
        // picker followed by the detail picker.
        LedgerManualEntryDialog(selection, viewModel, modifier)
    }
}

/**
 * Picks the detail dropdown that matches the selected account's detail type, and shows nothing
 * while detailType is null. For example, BANK opens the sources list filtered to banks under
 * "LedgerReportSourceDetail". SHAREHOLDER opens the contacts list filtered to shareholders. Any
 * other non-null type that is not a source or product type opens all contacts.
 */
@Composable
private fun LedgerDetailFilter(
    modifier: Modifier,
    selection: LedgerSelectionState,
    onSelected: (id: Long, name: String) -> Unit,
    onCleared: () -> Unit
) {
    val detailType = selection.detailType ?: return

    when (detailType) {
        DetailType.BANK, DetailType.CASH, DetailType.WALLET -> {
            // Maps the three source detail types to their dropdown source types. The outer branch
            // admits only BANK, CASH and WALLET, so the else branch cannot be reached from here.
            val sourceType = when (detailType) {
                DetailType.BANK -> DropdownSourceType.BANK
                DetailType.CASH -> DropdownSourceType.CASH
                DetailType.WALLET -> DropdownSourceType.WALLET
                else -> throw NoWhenBranchMatchedException()
            }
            // A selected source reaches onSelected as its id and name. A null name becomes an
            // empty string, and the remaining callback arguments are ignored.
            CustomDropdownMenuBox(
                modifier = modifier,
                title = detailTypeSelectionLabel(detailType),
                leadingIcon = detailTypeSelectionIcon(detailType),
                dropdownType = DropdownType.SOURCES,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                onSelected = { id, name, _, _, _ -> onSelected(id, name.orEmpty()) },
                onCleared = onCleared,
                sourceType = sourceType,
                selectionRouteKey = "LedgerReportSourceDetail",
                containerColor = MaterialTheme.colorScheme.surfaceContainer
            )
        }

        // PRODUCT and SERVICE share the products dropdown. The product type narrows the list to
        // one kind and is chosen from the detail type on the next lines.
        DetailType.PRODUCT, DetailType.SERVICE -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                title = detailTypeSelectionLabel(detailType),
                leadingIcon = detailTypeSelectionIcon(detailType),
                dropdownType = DropdownType.PRODUCTS,
                productType = if (detailType == DetailType.PRODUCT) DropdownProductType.PRODUCT
                else DropdownProductType.SERVICE,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                onSelected = { id, name, _, _, _ -> onSelected(id, name.orEmpty()) },
                onCleared = onCleared,
                selectionRouteKey = "LedgerReportProductDetail",
                containerColor = MaterialTheme.colorScheme.surfaceContainer
            )
        }

        else -> {
            // Every remaining detail type uses the contacts dropdown. Only SHAREHOLDER narrows the
            // list; all others show every contact.
            CustomDropdownMenuBox(
                modifier = modifier,
                title = detailTypeSelectionLabel(detailType),
                leadingIcon = detailTypeSelectionIcon(detailType),
                dropdownType = DropdownType.CONTACTS,
                contactType = when (detailType) {
                    // SHAREHOLDER is the only detail type that gets its own contact filter in this
                    // branch.
                    DetailType.SHAREHOLDER -> DropdownContactType.SHAREHOLDER
                    else -> DropdownContactType.ALL
                },
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                onSelected = { id, name, _, _, _ -> onSelected(id, name.orEmpty()) },
                onCleared = onCleared,
                selectionRouteKey = "LedgerReportContactDetail",
                containerColor = MaterialTheme.colorScheme.surfaceContainer
            )
        }
    }
}

/**
 * Shows the filter and sort buttons through ViewTabActionButtons. The sort options come from
 * LedgerReportSort, and the chosen option is cast back to LedgerReportOrderColumn before
 * onSortChange receives it. Only the TABLE view is offered, so the view-change callback does
 * nothing. dropdownMenu is true inside the compact filter menu and false in the wide filter row.
 */
@Composable
fun LedgerActionButtons(
    dropdownMenu: Boolean,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    onSortChange: (LedgerReportOrderColumn) -> Unit
) {
    ViewTabActionButtons(
        dropdownMenu = dropdownMenu,
        config = ViewTabActionConfig(
            showFilters = showFilterSheet,
            showSortMenu = showSort,
            sortOptions = LedgerReportSort.entries.toMutableList(),
            currentSort = currentSort,
            onSortChange = { onSortChange(it as LedgerReportOrderColumn) },
            listViewTypes = mutableListOf(ListViewType.TABLE),
            currentView = ListViewType.TABLE,
            onViewChange = {}
        )
    )
}

/**
 * True for Account, Detail and Description. The header uses it to align these columns to the
 * start, and ledgerRowCells passes TextAlign.Start for the same three cells so the header and rows
 * line up.
 */
fun LedgerReportColumn.isLedgerTextColumn(): Boolean =
    this == LedgerReportColumn.Account || this == LedgerReportColumn.Detail || this == LedgerReportColumn.Description

// The ledger table's header, one cell per LedgerReportColumn in declared order (the rows list the
// same columns): text columns align to the start, the rest are centred; only the final entry is last.
@Composable
internal fun RowScope.LedgerReportHeaderCells() {
    LedgerReportColumn.entries.forEachIndexed { index, column ->
        HeaderColumnContent(
            columnConfig = column,
            textAlign = if (column.isLedgerTextColumn()) TextAlign.Start else TextAlign.Center,
            isLast = index == LedgerReportColumn.entries.lastIndex
        )
    }
}

// Re-keys the updated column filters as LedgerReportFilter before handing them to the view model.
private fun updateLedgerColumnFilters(viewModel: LedgerReportViewModel, updated: Map<*, FilterMutableItem>) {
    // The keys arrive typed as Filter but start out as LedgerReportFilter entries, from
    // filterItemList and from filterConfigs, so the cast gives them back their type.
    viewModel.updateColumnFilters(updated.mapKeys { it.key as LedgerReportFilter }.toMutableMap())
}

// Remembers the chosen print and page type, then starts printing with the selected columns.
private fun printLedger(
    printType: MutableState<PrintType?>,
    pageType: MutableState<PageType>,
    viewModel: LedgerReportViewModel,
    type: PrintType,
    selectedPageType: PageType,
    columns: List<PrintColumn>,
) {
    // Both states are set before viewModel.print. When the print result arrives, HandlePrintState
    // then reads the type and page size the user just chose, not the previous ones.
    printType.value = type
    pageType.value = selectedPageType
    viewModel.print(selectedPageType, columns)
}

/**
 * The compact-width dropdown. It holds the same top filters and action buttons as the wide filter
 * row, stacked in a 320dp column with 12dp spacing. Dismissing it sets showCompactFilters back to
 * false.
 */
@Composable
private fun LedgerFilterMenu(
    showCompactFilters: MutableState<Boolean>,
    topFilters: SourceDetailFilterState,
    selection: LedgerSelectionState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel,
    onSortChange: (LedgerReportOrderColumn) -> Unit,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
) {
    // Opens and closes with showCompactFilters, which the sliders button in the top bar sets to
    // true.
    IosDropdownMenu(
        expanded = showCompactFilters.value,
        onDismissRequest = { showCompactFilters.value = false },
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            modifier = Modifier
                .padding(12.dp)
                .width(320.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Full width here because the menu column has a fixed width, unlike the wide row,
            // where the filters take a weighted share.
            LedgerTopFilters(
                modifier = Modifier.fillMaxWidth(),
                topFilters = topFilters,
                selection = selection,
                datePickerExpanded = datePickerExpanded,
                businessValue = businessValue,
                viewModel = viewModel,
            )
            // showCompact = true reaches LedgerActionButtons as dropdownMenu = true, the mode used
            // inside this menu.
            LedgerActionButtons(
                showCompact = true,
                showFilterSheet = showFilterSheet,
                showSort = showSort,
                currentSort = currentSort,
                onSortChange = onSortChange,
            )
        }
    }
}

// Top-bar actions: the compact filter button with its themed filter content, and the overflow
// menu button with its popup.
@Composable
private fun LedgerScreenRowContent(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<LedgerReportTopFilters>,
    selection: MutableState<LedgerReportFilters>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The sliders button and its filter menu exist only in compact width. In wide layouts the
        // same filters sit in the content's filter row instead.
        if (isCompactWidth) {
            Box(contentAlignment = Alignment.TopStart) {
                AppBarButton(
                    onClick = { showCompactFilters.value = true },
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp
                )
                // Swaps in a theme whose extraSmall shape has 20dp rounded corners. Components
                // inside that draw with that theme slot get the rounder corners.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(extraSmall = RoundedCornerShape(20.dp)),
                ) {
                    LedgerScreenFilterContent(
                        showCompactFilters = showCompactFilters,
                        datePickerExpanded = datePickerExpanded,
                        businessValue = businessValue,
                        viewModel = viewModel,
                        showFilterSheet = showFilterSheet,
                        showSort = showSort,
                        currentSort = currentSort,
                        topFilters = topFilters,
                        selection = selection
                    )
                }
            }
        }
        Box(contentAlignment = Alignment.TopStart) {
            // The overflow button shows loading while an Excel export is running or any print is
            // in progress.
            AppBarButton(
                onClick = { showMenu.value = true },
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                isLoading = isExcelLoading.value || isPrintLoading.value != null
            )
            // The popup shows the permission-gated export and print items. A dismiss request
            // closes it by clearing showMenu.
            MyPopupMenu(popupMenuItems, showMenu.value) { showMenu.value = false }
        }
    }
}

// Screen content under the scaffold padding: the filter row (wide layouts only), then the table.
@Composable
private fun LedgerScreenContent(
    isCompactWidth: Boolean,
    report: LazyPagingItems<LedgerReportItemResponse>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFiltersDelegate: MutableState<SourceDetailFilterState>,
    selectionDelegate: MutableState<LedgerSelectionState>,
    browseNavController: NavHostController,
    totalLabel: String,
    paddingValues: PaddingValues
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // In compact width this row is left out, and the same filters are reached through the
        // top-bar sliders menu.
        if (isCompactWidth.not()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the filters all the row width that the action buttons, sized to
                // their content, leave over.
                LedgerTopFilters(
                    modifier = Modifier.weight(1f),
                    topFilters = topFiltersDelegate.value,
                    accountSelection = selectionDelegate.value,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                )
                // isCompactWidth is always false in this branch, so the buttons appear inline
                // instead of in dropdown mode.
                LedgerActionButtons(
                    isCompactWidth = isCompactWidth,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    sortOrderColumn = currentSort,
                    onToggleReportType = viewModel::toggleReportType,
                )
            }
        }
        // The empty state depends on whether an account is selected. With no accountId, the table
        // shows a prompt to select one; with an account selected, the ledger's empty title.
        Table(
            modifier = Modifier.fillMaxSize(),
            list = report,
            key = remember(report) { { index: Int -> report.peek(index)?.let { ledgerItemKey(it) } ?: index } },
            columns = LedgerReportColumn.entries.toMutableList(),
            listViewType = ListViewType.TABLE,
            onRefresh = remember(report) {
                {
                    // Reloads the report from its first page. remember(report) keeps the same
                    // callback across recompositions.
                    report.refresh()
                    // Makes the lambda return Unit explicitly instead of whatever the last call
                    // evaluates to.
                    Unit
                }
            },
            onRetry = remember(report) {
                {
                    // Retries the paging load that failed, whether on refresh or while appending.
                    report.retry()
                    Unit
                }
            },
            tableHeader = { LedgerReportHeaderCells() },
            tableRow = { index, item ->
                ledgerItemRow(browseNavController, this, index, item)
            },
            tableFooter = { ledgerTotalCell(totalLabel, viewModel, this) },
            emptyTitle = if (selectionDelegate.value.accountId == null) stringResource(
                TextKey.select_an_account
            ) else stringResource(TextKey.ledger_accounts),
        )
    }
}

/**
 * Positional copy that replaces the first two fields, the start and end dates, and keeps every
 * other filter value.
 */
private fun ledgerTopFiltersDateSelected(viewModel: LedgerReportViewModel, topFilters: SourceDetailFilterState, start: kotlinx.datetime.LocalDate, end: kotlinx.datetime.LocalDate) {
    viewModel.updateFilters(topFilters.copy(start, end))
}

private fun ledgerTopFiltersAccountingSelected(viewModel: LedgerReportViewModel, topFilters: SourceDetailFilterState, id: Long, name: String) {
    // Keeps the date range and replaces only the selected detail.
    viewModel.updateFilters(topFilters.copy(topFilters.component1(), topFilters.component2(), id, name))
}

/**
 * Acts only when the picked object is an AccountItemResponse, which it passes to selectAccount.
 * Any other object does nothing. The id, code, name and selected flag are not used.
 */
private fun ledgerTopFiltersAccountSelected(viewModel: LedgerReportViewModel, id: Long, code: String, name: String, account: Any?, selected: Boolean) {
    (account as? AccountItemResponse)?.let { viewModel.selectAccount(it) }
}

/**
 * The account picker allows one account with a clear button, and its cache key is
 * "LedgerReportAccount". Clearing calls clearAccount. The detail picker after it appears only once
 * the selection has a detail type.
 */
@Composable
private fun ledgerTopFiltersDropdown(selection: LedgerSelectionState, viewModel: LedgerReportViewModel, modifier: Modifier) {
    CustomDropdownMenuBox(
        modifier = modifier,
        label = stringResource(TextKey.Account),
        leadingIcon = PhosphorIcons.Duotone.ListStar,
        type = DropdownType.ACCOUNTS,
        selectedId = selection.accountId,
        selectedName = selection.accountName,
        key = "LedgerReportAccount",
        isError = false,
        multiSelect = false,
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
        level = 1,
        showClear = true,
        onSelected = { id, code, name, account, selected ->
            ledgerTopFiltersAccountSelected(viewModel, id, code, name, account, selected)
        },
        onClear = viewModel::clearAccount,
        filter = null,
    )
    // Chosen details go to selectDetail, and clearing goes to clearDetail.
    LedgerDetailFilter(
        modifier = modifier,
        selection = selection,
        onSelected = viewModel::selectDetail,
        onCleared = viewModel::clearDetail,
    )
}

/**
 * Passes on only the id and the name. The code, the item and the selected flag are dropped.
 */
private fun ledgerDetailFilterSelectedA(onSelected: (Long, String) -> Unit, id: Long, code: String, accountingName: String, item: Any?, selected: Boolean) {
    onSelected(id, accountingName)
}

private fun ledgerDetailFilterSelectedB(onSelected: (Long, String) -> Unit, id: Long, code: String, accountingName: String, item: Any?, selected: Boolean) {
    onSelected(id, accountingName)
}

private fun ledgerDetailFilterSelectedC(onSelected: (Long, String) -> Unit, id: Long, code: String, accountingName: String, item: Any?, selected: Boolean) {
    onSelected(id, accountingName)
}

/**
 * The sort options are LedgerReportSort entries, and each choice is cast to
 * LedgerReportOrderColumn before it is handed on.
 */
private fun ledgerActionButtonsSortChanged(onSortChange: (LedgerReportOrderColumn) -> Unit, item: OrderColumn) {
    onSortChange(item as LedgerReportOrderColumn)
}

private fun ledgerActionButtonsViewTypeChanged(item: ListViewType) {
    // View type changes have no effect on this screen.
}

// App bar of the ledger screen: back navigation plus the filter, sort and menu actions.
@Composable
private fun ledgerAppBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<Any?>,
    selection: MutableState<Any?>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<Any?>,
    showMenu: MutableState<Boolean>
) {
    // Back pops the browse nav stack. The remembered lambda is rebuilt only if the nav controller
    // changes.
    AppBar(
        title = stringResource(TextKey.Ledger_accounts),
        showBackButton = true,
        onBackClick = remember<() -> Unit>(browseNavController) { { browseNavController.navigateUp() } },
        actions = {
            ledgerAppBarActions(isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, currentSort, topFilters, selection, isExcelLoading, isPrintLoading, popupMenuItems, showMenu)
        }
    )
}

// Key of a ledger table row.
private fun ledgerTransactionKey(item: LedgerReportItemResponse): Any? = item.transactionId

/**
 * Emits one cell per ledger column in a fixed sequence. The first cell shows a 1-based row number,
 * so index 0 shows 1. The date uses YYYY_MM_DD, or "-" when absent. Debtor and creditor cells stay
 * blank when zero, and the balance shows its absolute value. For example, debtor 0, creditor 250
 * and balance -250 appear as blank, 250 and 250.
 */
@Composable
private fun ledgerRowCells(
    index: Int,
    item: LedgerReportItemResponse,
    browseNavController: NavHostController,
    rowContent: RowScope
) {
    rowContent.RowColumnTextContent((index + 1).toString(), column = LedgerReportColumn.Order)
    rowContent.RowColumnTextContent(item.date?.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD) ?: "-", column = LedgerReportColumn.Date)
    // The document number is a link that opens DocumentView for the row's documentId. The click
    // lambda is remembered per controller and item.
    rowContent.RowColumnLinkContent(item.documentNumber.toString(), remember(browseNavController, item) { { browseNavController.navigate(Routes.DocumentView(item.documentId)) } }, column = LedgerReportColumn.DocumentNumber)
    rowContent.RowColumnTextContent(item.account, textAlign = TextAlign.Start, column = LedgerReportColumn.Account)
    // A blank detail is shown as "-" so the cell never looks empty.
    rowContent.RowColumnTextContent(item.detail.takeIf { value -> value.isNotBlank() } ?: "-", textAlign = TextAlign.Start, column = LedgerReportColumn.Detail)
    rowContent.RowColumnTextContent(item.description, textAlign = TextAlign.Start, column = LedgerReportColumn.Description)
    rowContent.RowColumnTextContent((if (item.debtor == Decimal.ZERO) {
        ""
    } else {
        item.debtor.formatCurrency()
    }), column = LedgerReportColumn.Debtor)
    rowContent.RowColumnTextContent((if (item.creditor == Decimal.ZERO) {
        ""
    } else {
        item.creditor.formatCurrency()
    }), column = LedgerReportColumn.Creditor)
    // Only the absolute balance is shown here. The row's diagnosis text is shown in its own cell
    // next to it.
    rowContent.RowColumnTextContent(decimalAbs(item.balance).formatCurrency(), column = LedgerReportColumn.Balance)
    rowContent.RowColumnTextContent(item.diagnosis, column = LedgerReportColumn.Diagnosis)
    // Count is the last cell, so only it gets isLastColumn = true.
    rowContent.RowColumnTextContent(item.quantity.formatDecimal(), column = LedgerReportColumn.Count, isLastColumn = true)
}

/**
 * Rows are not selected, not light and not clickable. The null click handler becomes an empty
 * lambda in the RowContent wrapper.
 */
@Composable
private fun ledgerTableRow(
    browseNavController: NavHostController,
    table: ReorderableCollectionItemScope,
    index: Int,
    item: LedgerReportItemResponse
) {
    RowContent(false, false, false, null) { ledgerRowCells(index, item, browseNavController, this) }
}

/**
 * Totals row. It walks every LedgerReportColumn and fills only Description (the label), Debtor,
 * Creditor, Balance, Diagnosis and Count; every other cell is blank. Values come from the view
 * model's State, so new totals recompose the footer. The ending balance is shown as an absolute
 * value, like the row balances.
 */
@Composable
private fun ledgerTotalRow(
    totalLabel: String,
    viewModel: LedgerReportViewModel,
    table: RowScope
) {
    LedgerReportColumn.entries.forEach { column ->
        table.RowColumnTextContent(when (column) {
            LedgerReportColumn.Description -> totalLabel
            LedgerReportColumn.Debtor -> viewModel.totalDebtor.value.formatCurrency()
            LedgerReportColumn.Creditor -> viewModel.totalCreditor.value.formatCurrency()
            LedgerReportColumn.Balance -> decimalAbs(viewModel.endingBalance.value).formatCurrency()
            LedgerReportColumn.Diagnosis -> viewModel.endingDiagnosis.value
            LedgerReportColumn.Count -> viewModel.totalQuantity.value.formatDecimal()
            else -> ""
        }, column = column, isLastColumn = column == LedgerReportColumn.Count)
    }
}

// This file calls the shared components, the view model and its own pieces under the names and
// shapes below; these forms hand them on to the settled ones.
private typealias LedgerReportTopFilters = SourceDetailFilterState
private typealias LedgerReportFilters = LedgerSelectionState

/**
 * Capitalised names on the TextKey companion that resolve to the existing lowercase keys.
 */
private val TextKey.Companion.Ledger_accounts get() = TextKey.ledger_accounts
private val TextKey.Companion.Account get() = TextKey.account

/**
 * Maps the menu-item fields used above onto PopUpMenuItem: id becomes order, popUpType becomes id,
 * text becomes label, textColor becomes color, access becomes enabled, and onClick becomes action.
 */
private fun PopUpMenuItem(
    id: Int,
    popUpType: PopUpItem,
    text: String,
    icon: ImageVector? = null,
    textColor: Color,
    iconColor: Color,
    access: Boolean = true,
    onClick: () -> Unit,
) = PopUpMenuItem(order = id, id = popUpType, label = text, icon = icon, color = textColor, iconColor = iconColor, enabled = access, action = onClick)

/**
 * Forwards to the shared print handler. onReset is passed as onPrintDismiss, so the print sheet
 * closes when that handler dismisses.
 */
@Composable
private fun HandlePrintState(
    printViewData: State<FileResult>,
    isPrintLoading: MutableState<PrintType?>,
    printType: PrintType?,
    pageType: PageType,
    onReset: () -> Unit,
) = HandlePrintState(printData = printViewData, isPrintButtonLoading = isPrintLoading, printType = printType, pageType = pageType, onPrintDismiss = onReset)

/**
 * Forwards to the shared Excel handler, which drives the export loading flag from the export
 * state.
 */
@Composable
private fun HandleExcelState(exportExcelViewData: State<FileResult>, isExportLoading: MutableState<Boolean>) =
    HandleExcelState(exportExcelData = exportExcelViewData, isExportExcelButtonLoading = isExportLoading)

/**
 * Forwards to the shared filter sheet. Changes come back through onFilterChange.
 */
@Composable
private fun FilterBottomSheet(
    showFilterSheet: MutableState<Boolean>,
    filterItemList: List<Filter>,
    filterMap: Map<Filter, FilterMutableItem>,
    onUpdateFilters: (Map<Filter, FilterMutableItem>) -> Unit,
) = FilterBottomSheet(show = showFilterSheet, filterList = filterItemList, filter = filterMap, onFilterChange = onUpdateFilters)

/**
 * initialPrintItems and initialPageType are the preference keys under which the shared sheet
 * stores the column and page-size choices.
 */
@Composable
private fun PrintBottomSheet(
    show: MutableState<Boolean>,
    printItemList: List<TableColumn>,
    initialPrintItems: String,
    initialPageType: String,
    defaultPageType: String,
    isPrintLoading: PrintType?,
    onPrint: (PrintType, PageType, List<PrintColumn>) -> Unit,
) = PrintBottomSheet(
    show = show, columns = printItemList, columnsPreferenceKey = initialPrintItems, pageTypePreferenceKey = initialPageType,
    defaultPageType = defaultPageType, isLoading = isPrintLoading, onPrint = onPrint
)

/**
 * Used by the filter sheet, so column filter changes reach the view model re-keyed as
 * LedgerReportFilter.
 */
private fun LedgerReportViewModel.updateFilter(values: Map<Filter, FilterMutableItem>) = updateLedgerColumnFilters(this, values)

/**
 * Forwards the chosen sort column to updateOrderColumn.
 */
private fun LedgerReportViewModel.toggleReportType(value: LedgerReportOrderColumn) = updateOrderColumn(value)

/**
 * Calls its slot directly and adds no layout of its own, as does ContentSection below.
 */
@Composable
private fun TopBarSection(header: @Composable () -> Unit) = header()

@Composable
private fun ContentSection(content: @Composable () -> Unit) = content()

/**
 * Builds the app bar. The view model's filters and selection state holders are passed as
 * MutableState<Any?>, and ledgerAppBarActions casts them back before they reach the row content.
 */
@Composable
private fun LedgerTopBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    filters: SourceDetailFilterState,
    selection: LedgerSelectionState,
    viewModel: LedgerReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popUpMenuItemList: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    // The casts only widen the type parameter. ledgerAppBarActions restores the concrete types.
    @Suppress("UNCHECKED_CAST")
    ledgerAppBar(
        browseNavController, isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel,
        showFilterSheet, showSort, currentSort, viewModel.filters as MutableState<Any?>, viewModel.selection as MutableState<Any?>,
        isExcelLoading, isPrintLoading, popUpMenuItemList, showMenu
    )
}

/**
 * Builds the content from the view model's own filters and selection state holders, not from the
 * filters and selection values it receives.
 */
@Composable
private fun LedgerContent(
    isLessThanXL: Boolean,
    reports: LazyPagingItems<LedgerReportItemResponse>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    filters: SourceDetailFilterState,
    selection: LedgerSelectionState,
    viewModel: LedgerReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    sort: LedgerReportOrderColumn,
    browseNavController: NavHostController,
    totalLabel: String,
    paddingValues: PaddingValues,
) = LedgerScreenContent(
    isCompactWidth = isLessThanXL, report = reports, datePickerExpanded = datePickerExpanded, businessValue = businessValue,
    viewModel = viewModel, showFilterSheet = showFilterSheet, showSort = showSort, currentSort = sort,
    topFiltersDelegate = viewModel.filters, selectionDelegate = viewModel.selection, browseNavController = browseNavController,
    totalLabel = totalLabel, paddingValues = paddingValues
)

@Composable
private fun LedgerManualEntryDialog(selection: LedgerSelectionState, viewModel: LedgerReportViewModel, modifier: Modifier) =
    ledgerTopFiltersDropdown(selection, viewModel, modifier)

/**
 * Reads the current values from both holders each time it composes, and sends sort changes
 * straight to updateOrderColumn.
 */
@Composable
private fun LedgerScreenFilterContent(
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    selection: MutableState<LedgerSelectionState>,
) = LedgerFilterMenu(
    showCompactFilters = showCompactFilters, topFilters = topFilters.value, selection = selection.value,
    datePickerExpanded = datePickerExpanded, businessValue = businessValue, viewModel = viewModel,
    onSortChange = viewModel::updateOrderColumn, showFilterSheet = showFilterSheet, showSort = showSort, currentSort = currentSort
)

/**
 * Casts the holders back to their concrete state types. filterIsInstance keeps only the
 * PopUpMenuItem entries from the menu list.
 */
@Composable
@Suppress("UNCHECKED_CAST")
private fun ledgerAppBarActions(
    isCompactWidth: Boolean,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<Any?>,
    selection: MutableState<Any?>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<Any?>,
    showMenu: MutableState<Boolean>,
) = LedgerScreenRowContent(
    isCompactWidth, showCompactFilters, datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, currentSort,
    topFilters as MutableState<SourceDetailFilterState>, selection as MutableState<LedgerSelectionState>,
    isExcelLoading, isPrintLoading, popupMenuItems.filterIsInstance<PopUpMenuItem>(), showMenu
)

/**
 * Overload that takes the selection as accountSelection and forwards it as selection.
 */
@Composable
private fun LedgerTopFilters(
    topFilters: SourceDetailFilterState,
    accountSelection: LedgerSelectionState,
    modifier: Modifier,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: LedgerReportViewModel,
) = LedgerTopFilters(
    modifier = modifier, topFilters = topFilters, selection = accountSelection, datePickerExpanded = datePickerExpanded,
    businessValue = businessValue, viewModel = viewModel
)

/**
 * Overload used by the compact menu. showCompact becomes dropdownMenu.
 */
@Composable
private fun LedgerActionButtons(
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    onSortChange: (LedgerReportOrderColumn) -> Unit,
    showCompact: Boolean,
) = LedgerActionButtons(dropdownMenu = showCompact, showFilterSheet = showFilterSheet, showSort = showSort, currentSort = currentSort, onSortChange = onSortChange)

/**
 * Overload used by the wide filter row. isCompactWidth becomes dropdownMenu, and
 * onToggleReportType becomes onSortChange.
 */
@Composable
private fun LedgerActionButtons(
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    isCompactWidth: Boolean,
    sortOrderColumn: LedgerReportOrderColumn,
    onToggleReportType: (LedgerReportOrderColumn) -> Unit,
) = LedgerActionButtons(dropdownMenu = isCompactWidth, showFilterSheet = showFilterSheet, showSort = showSort, currentSort = sortOrderColumn, onSortChange = onToggleReportType)

/**
 * The row key is the transaction id. The Table's key lambda falls back to the row index when this
 * is null.
 */
private fun ledgerItemKey(item: LedgerReportItemResponse): Any? = ledgerTransactionKey(item)

@Composable
private fun ledgerItemRow(browseNavController: NavHostController, table: ReorderableCollectionItemScope, index: Int, item: LedgerReportItemResponse) =
    ledgerTableRow(browseNavController, table, index, item)

@Composable
private fun ledgerTotalCell(totalLabel: String, viewModel: LedgerReportViewModel, table: RowScope) =
    ledgerTotalRow(totalLabel, viewModel, table)

/**
 * Bridges to the DetailType extensions that give the label and icon for each detail picker.
 */
@Composable
private fun detailTypeSelectionLabel(detailType: DetailType): String = detailType.detailTypeSelectionLabel()

private fun detailTypeSelectionIcon(detailType: DetailType): ImageVector = detailType.detailTypeSelectionIcon()

/**
 * Gives the absolute value of a Decimal. Row balances and the ending balance use it.
 */
private fun decimalAbs(value: Decimal): Decimal = value.decimalAbs()

/**
 * Shows the app bar with the more-button area always on. The screen's actions are placed there as
 * moreButtons.
 */
@Composable
private fun AppBar(title: String, showBackButton: Boolean, onBackClick: () -> Unit, actions: @Composable () -> Unit) =
    AppBar(title = title, showBackButton = showBackButton, onBackClick = onBackClick, showMoreButton = true, moreButtons = actions)

/**
 * A null onClick becomes an empty lambda, because the shared RowContent takes a non-null click
 * handler.
 */
@Composable
private fun RowContent(isSelected: Boolean, isLight: Boolean, tableRowClickEnabled: Boolean, onClick: (() -> Unit)?, content: @Composable RowScope.() -> Unit) =
    RowContent(isSelected = isSelected, isLight = isLight, tableRowClickEnabled = tableRowClickEnabled, onClick = onClick ?: {}, content = content)

/**
 * Shows a clickable link cell for the given column. The document-number cell uses it.
 */
@Composable
private fun RowScope.RowColumnLinkContent(text: String?, onClick: () -> Unit, column: TableColumn) =
    RowColumnLinkContent(text = text, onClick = onClick, columnConfig = column)

/**
 * Cells are centred unless the caller passes another alignment. The text columns pass
 * TextAlign.Start.
 */
@Composable
private fun RowScope.RowColumnTextContent(text: String?, textAlign: TextAlign = TextAlign.Center, column: TableColumn, isLastColumn: Boolean) =
    RowColumnTextContent(text = text, textAlign = textAlign, columnConfig = column, isLast = isLastColumn)

// The account picker: a single account, cleared through onClear.
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier,
    label: String,
    leadingIcon: ImageVector,
    type: DropdownType,
    selectedId: Long?,
    selectedName: String,
    key: String,
    isError: Boolean,
    multiSelect: Boolean,
    containerColor: Color,
    level: Int,
    showClear: Boolean,
    onSelected: (Long, String, String, Any?, Boolean) -> Unit,
    onClear: () -> Unit,
    filter: Any?,
) = CustomDropdownMenuBox(
    modifier = modifier, backgroundColor = containerColor, label = label, leadingIcon = leadingIcon,
    allowClearSelection = showClear, dropdownType = type, selectedItemId = selectedId, selectedItemName = selectedName,
    onItemSelected = { id, name, displayName, item, auto -> if (id != null) onSelected(id, name, displayName.orEmpty(), item, auto) },
    onRemoveSelectedItem = onClear, cacheKey = key, defaultAccountExpandLevel = level
)

// The detail pickers: sources, products or contacts, each under its own selection key.
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier,
    title: String,
    leadingIcon: ImageVector,
    dropdownType: DropdownType,
    selectedItemName: String,
    selectedItemId: Long?,
    onSelected: (Long, String?, String?, Any?, Boolean) -> Unit,
    onCleared: () -> Unit,
    selectionRouteKey: String,
    containerColor: Color,
    sourceType: DropdownSourceType = DropdownSourceType.ALL,
    productType: DropdownProductType = DropdownProductType.ALL,
    contactType: DropdownContactType = DropdownContactType.ALL,
) = CustomDropdownMenuBox(
    modifier = modifier, backgroundColor = containerColor, label = title, leadingIcon = leadingIcon,
    dropdownType = dropdownType, selectedItemId = selectedItemId, selectedItemName = selectedItemName,
    onItemSelected = { id, name, displayName, item, auto -> if (id != null) onSelected(id, name, displayName, item, auto) },
    onRemoveSelectedItem = onCleared, cacheKey = selectionRouteKey,
    sourceType = sourceType, productType = productType, contactType = contactType
)
