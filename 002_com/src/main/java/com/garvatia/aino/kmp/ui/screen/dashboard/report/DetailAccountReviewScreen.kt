/*
 * Shows the ledger entries of one account under one chosen subsidiary detail, such as a contact,
 * product, bank or cash box, with filtering, sorting, printing and Excel export.
 * DetailAccountReviewScreen collects two paged lists from DetailAccountReviewViewModel: the
 * accounts of the chosen detail and the report rows of the chosen account. It keeps every
 * open/closed flag and loading flag as remembered state and hands each one down as the same
 * MutableState object. The user picks a detail type, then a detail, then an account; each pick
 * goes to a view-model method, and the selection state then drives the table title, the empty
 * messages and whether the totals row is drawn. On wide windows the filters, the account panel and
 * the report table sit side by side, while on compact windows the account panel and the filters
 * open from top-bar dropdowns. Most private functions near the end only adapt parameter names and
 * types before forwarding to shared components or view-model methods.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import com.garvatia.aino.kmp.extentions.HandlePagingError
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
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.navigation.NavHostController
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.detailTypeSelectionIcon
import com.garvatia.aino.kmp.ui.component.detailTypeSelectionLabel
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewSelectionState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.paging.compose.LazyPagingItems
import com.garvatia.aino.data.model.DetailAccountReviewAccountItemResponse
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.kmp.ui.component.DateRangeProjectFilters
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import kotlinx.datetime.LocalDate
import com.garvatia.aino.kmp.ui.component.DropdownContactType
import com.garvatia.aino.kmp.ui.component.DropdownProductType
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.bold.SlidersHorizontal
import com.adamglin.phosphoricons.duotone.ListStar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.component.IosDropdownMenu
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.theme.icon.DotsTwoOutlineVerticalBold
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.data.model.LedgerReportItemResponse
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
import sh.calvin.reorderable.ReorderableCollectionItemScope
import androidx.compose.foundation.layout.fillMaxHeight
import com.garvatia.aino.data.model.DetailAccountReviewAccountItemResponse as LedgerAccountListDto
import com.garvatia.aino.kmp.ui.component.Table
import com.garvatia.aino.kmp.ui.model.ListViewType
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.HorizontalDivider
import com.adamglin.phosphoricons.duotone.MagnifyingGlass
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.unit.Dp
import com.garvatia.aino.data.model.CalendarType
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.kmp.ui.model.FilterMutableItem
import com.garvatia.aino.kmp.ui.model.TableColumn
import com.garvatia.aino.kmp.ui.component.formatCurrency

/**
 * Root of the screen. Its dependencies default to Koin lookups and to the browse nav controller
 * from the composition local, so a caller may pass none of them. It reads LocalWindowSize and
 * LocalSnackBarHostState directly, so both must be provided above it.
 */
@Composable
fun DetailAccountReviewScreen(
    viewModel: DetailAccountReviewViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject()
) {
    // Both paged lists are collected once here and passed down, so the top bar, the account panel
    // and the table all read and refresh the same LazyPagingItems instances.
    val report = viewModel.reportPaging.collectAsLazyPagingItems()
    val accountList = viewModel.accountDataPaging.collectAsLazyPagingItems()
    val topFilters = viewModel.filters
    val selection = viewModel.selection
    // True for any width up to and including the XL window type. It chooses between the
    // side-by-side layout and the top-bar dropdowns.
    val isCompactWidth = LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL)
    // These flags survive recomposition only, so they start closed again after recreation. Each is
    // passed down as the MutableState itself, so a child that sets it changes the flag that every
    // other reader sees.
    val showFilterSheet = remember { mutableStateOf(false) }
    val showPrintSheet = remember { mutableStateOf(false) }
    val showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    val showCompactAccounts = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }
    // Saved across recreation so the financial-year default below is applied once per screen, not
    // again after a configuration change.
    val initialized = rememberSaveable { mutableStateOf(false) }
    // Kept from the last print request so HandlePrintState can act on the print data with the type
    // and page the user chose. The page starts at A4 landscape.
    val printType = remember { mutableStateOf<PrintType?>(null) }
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    // Holds the type being printed, or null when idle. It is saveable, so the busy state survives
    // recreation, and any non-null value turns on the loading indicator of the overflow button.
    val isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }
    val isExcelLoading = rememberSaveable { mutableStateOf(false) }
    val snackBar = LocalSnackBarHostState.current
    // Resolved here, in composable scope, and passed down to the totals row as plain text.
    val totalLabel = stringResource(TextKey.total)
    // Falls back to date order when the stored sort column is missing or unknown.
    val currentSort = viewModel.filterConfigs[LedgerReportFilter.OrderColumn]?.value?.value
        ?.let { runCatching { LedgerReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: LedgerReportOrderColumn.DATE_ASC
    // The order matters: the detail is checked before the account. For example, detailId = 7 with
    // accountId = null gives the "select an account" text, and with both set the message is simply
    // that the list is empty.
    val currentSelection = selection.value
    val emptySelectionMessage = when {
        currentSelection.detailId == null -> stringResource(TextKey.select_the_subsidiary_account)
        currentSelection.accountId == null -> stringResource(TextKey.select_an_account)
        else -> stringResource(TextKey.empty_list)
    }

    // Paging errors of the account list go to the shared HandlePagingError handler.
    accountList.HandlePagingError()

    // Both entries are gated on the same permission, passed as visibility, which the PopUpMenuItem
    // adapter below forwards as enabled. They read report.itemCount when clicked, not when built.
    // So an empty report at click time gives a warning instead of opening the print sheet or
    // starting an export.
    val popupMenuItems = listOf(
        PopUpMenuItem(
            id = 1,
            value = PopUpItem.EXPORT_AND_PRINT,
            label = stringResource(TextKey.export_and_print),
            icon = PhosphorIcons.Regular.Printer,
            primaryColor = MaterialTheme.colorScheme.onSurface,
            secondaryColor = MaterialTheme.colorScheme.onSurface,
            visibility = businessValue.accessProfile.hasPermission("reports.detail_account_explorer"),
            onClick = {
                if (report.itemCount == 0) {
                    // The warning text comes from emptySelectionMessage, so it names the pick that
                    // is still missing, or says the list is empty.
                    snackBar.showWarningSnackbar(
                        message = emptySelectionMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    // This only opens the sheet; printing starts from the print sheet's onClick.
                    showPrintSheet.value = true
                }
            }
        ),
        PopUpMenuItem(
            id = 2,
            value = PopUpItem.EXPORT_TO_EXCEL,
            label = stringResource(TextKey.export_to_excel),
            icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
            primaryColor = MaterialTheme.colorScheme.onSurface,
            secondaryColor = MaterialTheme.colorScheme.onSurface,
            visibility = businessValue.accessProfile.hasPermission("reports.detail_account_explorer"),
            onClick = {
                if (report.itemCount == 0) {
                    snackBar.showWarningSnackbar(
                        message = emptySelectionMessage,
                        duration = StackedSnackbarDuration.Short
                    )
                } else {
                    // The export result comes back through exportExcelData, which HandleExcelState
                    // watches below.
                    viewModel.exportExcel()
                }
            }
        )
    )

    // Runs on each recomposition with the latest print data. It receives the saveable loading
    // state, the type and page of the last request, and a callback that closes the print sheet.
    viewModel.printData.value.HandlePrintState(
        isPrintLoading,
        printType.value,
        pageType.value
    ) { showPrintSheet.value = false }
    // Drives isExcelLoading from the export state, and that flag shows the spinner on the overflow
    // button.
    viewModel.exportExcelData.value.HandleExcelState(isExcelLoading)

    // Applies the financial year as the initial date range only once.
    LaunchedEffect(
        businessValue.financialYearStartDate,
        businessValue.financialYearEndDate
    ) {
        // The effect restarts whenever either financial-year date changes. The saved flag lets
        // only the first run touch the filters, so a date range the user picks later is kept.
        if (!initialized.value) {
            viewModel.updateFilters(
                topFilters.value.copy(
                    businessValue.financialYearStartDate,
                    businessValue.financialYearEndDate,
                    null,
                    ""
                )
            )
            // The flag is set only after updateFilters, so any later run of the effect, or a
            // restored screen, skips the block.
            initialized.value = true
        }
    }

    // On returning to the screen, for example back from a document opened from the table, both
    // lists reload so that changes made in the meantime show up.
    OnResume(action = {
        accountList.refresh()
        report.refresh()
    })

    // Offers only the LedgerReportFilter entries whose filter type is not NONE, with the view
    // model's current configs re-keyed as Filter. Each changed entry comes back through
    // updateFilter, which wraps it in a one-entry map for updateColumnFilters. Entries of any
    // other Filter type fall through the when without effect.
    FilterBottomSheet(
        show = showFilterSheet,
        enums = LedgerReportFilter.entries.filter { it.filterType != FilterFiledType.NONE }
            .map { it as Filter }
            .toMutableList(),
        filterConfig = viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap(),
        onUpdatedFilters = { updated ->
            updated.forEach { (filter, config) ->
                when (filter) {
                    is LedgerReportFilter -> viewModel.updateFilter(filter, config)
                }
            }
        }
    )

    // Every ledger column is offered for printing, and the two preference strings name where the
    // chosen columns and page type are stored. The default page string is spelled like
    // PageType.A4_LANDSCAPE. The click handler records the type and page before calling pdf, so
    // both are in place when the print data reaches HandlePrintState.
    PrintBottomSheet(
        show = showPrintSheet,
        printColumns = LedgerReportColumn.entries.toMutableList(),
        selectedPrintColumns = preferencesFKeys.ledgerReportPrintColumns,
        pageType = preferencesFKeys.ledgerReportPrintPageType,
        pageTypeDefaultValue = "A4_LANDSCAPE",
        isLoading = isPrintLoading.value,
        onClick = { type, selectedPageType, columns ->
            printType.value = type
            pageType.value = selectedPageType
            viewModel.pdf(
                columns = columns,
                onlyDate = false,
                type = type,
                pageType = selectedPageType
            )
        }
    )

    // The outer column carries the surface background and the paddingEndPortraitTop padding around
    // the scaffold.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .paddingEndPortraitTop(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The top bar takes the full state set because on compact widths the account panel and the
        // filters live in its dropdowns. The content area takes the same states for the wide
        // layout and the table.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            containerColor = MaterialTheme.colorScheme.surface,
            topBar = {
                DetailAccountReviewTopBar(
                    browseNavController = browseNavController,
                    isCompactWidth = isCompactWidth,
                    showCompactAccounts = showCompactAccounts,
                    accountList = accountList,
                    viewModel = viewModel,
                    selection = selection,
                    showCompactFilters = showCompactFilters,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    topFilters = topFilters,
                    isExcelLoading = isExcelLoading,
                    isPrintLoading = isPrintLoading,
                    popupMenuItems = popupMenuItems,
                    showMenu = showMenu
                )
            },
            content = { paddingValues ->
                DetailAccountReviewContent(
                    isCompactWidth = isCompactWidth,
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    topFilters = topFilters,
                    selection = selection,
                    accountList = accountList,
                    report = report,
                    browseNavController = browseNavController,
                    totalLabel = totalLabel,
                    paddingValues = paddingValues
                )
            }
        )
    }
}

// Detail type dropdown of the top filters, followed by the selector for the chosen type.
// The selector is keyed on the detail type so its state resets when the type changes.
@Composable
private fun DetailAccountTopFiltersContent(
    selection: DetailAccountReviewSelectionState,
    viewModel: DetailAccountReviewViewModel,
    typeItems: SnapshotStateList<Any?>,
    modifier: Modifier,
) {
    // Item ids are DetailType ordinals, and the selected index is the current type's ordinal, so
    // the two line up. A pick hands that id on as the index to onDetailTypeSelected, which looks
    // it up in DetailType.entries. For example, the BANK item carries BANK's ordinal, and the
    // entry at that ordinal is BANK again.
    CustomDropdownMenuBox(
        modifier = Modifier
            .width(180.dp),
        title = stringResource(TextKey.type),
        titleIcon = detailTypeSelectionIcon(selection.detailType),
        dropdownType = DropdownType.SIMPLE,
        selectedDropdownItemIndex = selection.detailType.ordinal.toLong(),
        selectedItemTitle = detailTypeSelectionLabel(selection.detailType),
        itemBackgroundColor = MaterialTheme.colorScheme.surfaceContainer,
        dropdownItems = typeItems,
        onItemSelected = { index, _, _, _, _ -> viewModel.onDetailTypeSelected(index = index) },
    )
    key(selection.detailType) {
        DetailSelector(
            modifier = modifier,
            selection = selection,
            onSelected = viewModel::onDetailSelected,
            onCleared = viewModel::clearDetailSelection,
        )
    }
}

/**
 * The search text lives here, not in the view model. The effect calls onSearchText with the
 * starting text on first composition and again each time the text changes. Setting the same text
 * again, as the keyboard search action does, leaves the key equal and sends nothing new.
 */
@Composable
private fun DetailAccountPanel(
    modifier: Modifier,
    accountList: LazyPagingItems<DetailAccountReviewAccountItemResponse>,
    selectedAccountId: Long?,
    detailSelected: Boolean,
    onSelect: (Long) -> Unit,
    onSearchText: (String) -> Unit,
) {

    // Holds the field value, its focus requester and its error text, all of which the panel
    // content reads.
    val searchTextField = rememberTextField()

    LaunchedEffect(searchTextField.textField.value.text) {
        onSearchText(searchTextField.textField.value.text)
    }

    // An 18 dp rounded card. Its body turns the tapped account row into that account's id before
    // calling onSelect.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceContainerLow,
        tonalElevation = 1.dp,
    ) {
       detailAccountPanelBody(searchTextField, detailSelected, accountList, selectedAccountId, onSelect)
    }
}

@Composable
private fun DetailAccountTopFilters(
    modifier: Modifier,
    topFilters: SourceDetailFilterState,
    selection: DetailAccountReviewSelectionState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DetailAccountReviewViewModel,
) {
    // ACCOUNT and NONE are left out, so the picker cannot choose them. This list sets the order
    // shown, while the item ids stay the enum ordinals.
    val detailTypes =
        listOf(
            DetailType.CONTACT,
            DetailType.PRODUCT,
            DetailType.SERVICE,
            DetailType.BANK,
            DetailType.CASH,
            DetailType.WALLET,
            DetailType.SHAREHOLDER,
        )
    // Rebuilt on every recomposition of this function from the fixed list above. Each item's key
    // is the enum name and its label comes from detailTypeSelectionLabel.
    val detailTypeItems =
        mutableStateListOf<SimpleListItem>().apply {
            detailTypes.forEach { x ->
                add(SimpleListItem(x.ordinal, x.name, detailTypeSelectionLabel(x)))
            }
        }

    // The three callbacks are remembered per viewModel and topFilters, so each one captures the
    // filter value of its recomposition and sends the view model a copy of it. A date pick copies
    // in the new start and end. A project pick sets projectId and projectName, and clearing sets
    // them to null and an empty string.
    DateRangeProjectFilters(
        modifier = modifier,
        expanded = datePickerExpanded,
        calendarType = businessValue.calendarType,
        startDate = topFilters.startDate,
        endDate = topFilters.endDate,
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        onDateRangeChanged = remember(viewModel, topFilters) { { start: LocalDate, end: LocalDate ->
            applyDateRangeFilter(viewModel, topFilters, start, end)
        } },
        onProjectSelected = remember(viewModel, topFilters) { { id: Long, name: String ->
            applyAccountFilter(viewModel, topFilters, id, name)
        } },
        onProjectCleared = remember(viewModel, topFilters) { {
            viewModel.updateFilters(
                topFilters.copy(
                    projectId = null,
                    projectName = ""
                )
            )
        } },
        boxPaddingTop = true,
    ) {
        // The detail type picker and the selector for the chosen type are drawn in the filter
        // row's additional content slot.
        detailAccountTopFiltersSelectors(selection, viewModel, detailTypeItems, modifier)
    }
}

// Shows the dropdown that fits the selected detail type; account and "none" selections show nothing.
@Composable
private fun DetailSelector(
    modifier: Modifier,
    selection: DetailAccountReviewSelectionState,
    onSelected: (Long?, String) -> Unit,
    onCleared: () -> Unit
) {
    // One label is shared by every selector below.
    val label = stringResource(TextKey.subsidiary)

    // The drawn branches differ only in dropdown type and sub-type. PRODUCT and SERVICE use the
    // product list, CONTACT and SHAREHOLDER the contact list, and CASH, BANK and WALLET the source
    // list. Each cacheKey carries the type name, for example "DetailAccountReview-BANK", so every
    // type caches its own items.
    when (selection.detailType) {
        DetailType.ACCOUNT,
        DetailType.NONE -> Unit

        DetailType.SERVICE -> {
            // A selection callback may carry a null id; onDetailSelected drops those, while the
            // remove button goes to onCleared.
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.PRODUCTS,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                productType = DropdownProductType.SERVICE
            )
        }

        DetailType.PRODUCT -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.PRODUCTS,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                productType = DropdownProductType.PRODUCT
            )
        }

        DetailType.CONTACT -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.CONTACTS,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                contactType = DropdownContactType.ALL
            )
        }

        DetailType.CASH -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.SOURCES,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                sourceType = DropdownSourceType.CASH
            )
        }

        DetailType.BANK -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.SOURCES,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                sourceType = DropdownSourceType.BANK
            )
        }

        DetailType.WALLET -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.SOURCES,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                sourceType = DropdownSourceType.WALLET
            )
        }

        // Shareholders come from the contact list, narrowed by the SHAREHOLDER contact type.
        DetailType.SHAREHOLDER -> {
            CustomDropdownMenuBox(
                modifier = modifier,
                backgroundColor = MaterialTheme.colorScheme.surfaceContainer,
                isLabel = false,
                label = label,
                leadingIcon = detailTypeSelectionIcon(selection.detailType),
                dropdownType = DropdownType.CONTACTS,
                onItemSelected = { id, name, _, _, _ -> onSelected(id, name) },
                onRemoveSelectedItem = onCleared,
                selectedItemName = selection.detailName,
                selectedItemId = selection.detailId,
                cacheKey = "DetailAccountReview-${selection.detailType.name}",
                contactType = DropdownContactType.SHAREHOLDER
            )
        }
    }
}

/**
 * Reads the current value. A composable that calls this through topFilterState is recomposed when
 * the filters change.
 */
private fun SourceDetailFilterState(filters: MutableState<SourceDetailFilterState>): SourceDetailFilterState = filters.value

/**
 * Same for the selection, which is read through selectionState.
 */
private fun DetailAccountReviewSelectionState(selectionState: MutableState<DetailAccountReviewSelectionState>): DetailAccountReviewSelectionState = selectionState.value

/**
 * Every key must be a LedgerReportFilter, because each one is cast before the map reaches
 * updateColumnFilters. updateFilter passes a one-entry map with such a key.
 */
private fun onColumnFiltersUpdated(
    viewModel: DetailAccountReviewViewModel,
    filters: Map<*, FilterMutableItem>
) {
    viewModel.updateColumnFilters(
        filters.mapKeys { (key, _) ->
            key as LedgerReportFilter
        }.toMutableMap()
    )
}

private fun onPrintRequested(
    printTypeState: MutableState<PrintType>,
    printPageTypeState: MutableState<PageType>,
    viewModel: DetailAccountReviewViewModel,
    printType: PrintType,
    pageType: PageType,
    data: List<PrintColumn>
) {
    printTypeState.value = printType
    printPageTypeState.value = pageType
    viewModel.print(pageType, data)
}

// Content of the compact accounts dropdown: the account panel sized for the popup.
@Composable
private fun ColumnScope.DetailAccountReviewDropdownContent(
    accountList: LazyPagingItems<DetailAccountReviewAccountItemResponse>,
    viewModel: DetailAccountReviewViewModel,
    selection: MutableState<DetailAccountReviewSelectionState>
) {
    // Inside the popup the panel gets a fixed 360 by 540 dp box, whereas the wide layout gives it
    // 340 dp of width and the full height.
    val modifier = Modifier
        .width(360.dp)
        .height(540.dp)
    // The method references are remembered per viewModel, so the panel gets the same lambdas on
    // each recomposition. Whatever their names suggest, the first selects an account by id and the
    // second passes the search text to updateAccountSearch.
    val accountListFilterHandler = remember(viewModel) { viewModel::onAccountTypeSelect }
    val accountListSortHandler = remember(viewModel) { viewModel::onSortingSelect }
    // Search stays disabled until a detail is picked, because hasSelectedDetail is false while
    // detailId is null.
    DetailAccountPanel(
        modifier = modifier,
        accounts = accountList,
        selectedAccountId = selection.value.accountId,
        hasSelectedDetail = selection.value.detailId != null,
        onAccountTypeSelect = accountListFilterHandler,
        onSortingSelect = accountListSortHandler
    )
}

@Composable
private fun DetailAccountReviewMenu(
    showCompactAccounts: MutableState<Boolean>,
    accountList: LazyPagingItems<DetailAccountReviewAccountItemResponse>,
    viewModel: DetailAccountReviewViewModel,
    selection: MutableState<DetailAccountReviewSelectionState>
) {
    val isExpanded = showCompactAccounts.value

    // The menu is open while showCompactAccounts is true. The account button in the actions row
    // sets it, and dismissing clears the same state object.
    DropdownMenu(
        expanded = isExpanded,
        onDismissRequest = remember { { showCompactAccounts.value = false } },
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        DetailAccountReviewDropdownContent(
            accountList = accountList,
            viewModel = viewModel,
            selection = selection
        )
    }
}

/**
 * Compact form of the top-filter row: the filters and the action buttons stacked in a 340 dp
 * column for the filter popup.
 */
@Composable
private fun ColumnScope.DetailAccountReviewSortMenu(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DetailAccountReviewViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    selection: MutableState<DetailAccountReviewSelectionState>
) {
    Column(
        modifier = Modifier
            .padding(12.dp)
            .width(340.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // onEvent is the view model itself, passed under another parameter name.
        DetailAccountTopFilters(
            modifier = Modifier.fillMaxWidth(),
            filters = topFilters.value,
            selection = selection.value,
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            onEvent = viewModel
        )

        // Sort picks from this popup go to updateOrderColumn.
        val ledgerActionHandler = remember(viewModel) { viewModel::onSortSelect }
        // isEnglish = true reaches the shared buttons as dropdownMenu = true, while the wide
        // filter row passes carded = false, that is dropdownMenu = false.
        LedgerActionButtons(
            isEnglish = true,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            currentSort = currentSort,
            onAction = ledgerActionHandler
        )
    }
}

// Row of action buttons (account list, filters and the overflow menu) for the report screen.
// The account list and filter buttons are only shown on compact widths.
@Composable
private fun DetailAccountReviewActions(
    isCompactWidth: Boolean,
    showCompactAccounts: MutableState<Boolean>,
    accountList: LazyPagingItems<SelectionUiModel>,
    viewModel: DetailAccountReviewViewModel,
    selection: MutableState<SelectionItemModel?>,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<CustomDatePeriod?>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<ReportFormProvider?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        if (isCompactWidth) {
            Box {
                AppBarButton(
                    onClick = { showCompactAccounts.value = true },
                    icon = PhosphorIcons.Duotone.ListStar,
                    iconSize = 20.dp
                )
                // Material 3 DropdownMenu takes its default shape from shapes.extraSmall. This
                // local theme therefore gives the accounts popup 20 dp corners without changing
                // the rest of the screen.
                MaterialTheme(
                    shapes = MaterialTheme.shapes.copy(
                        extraSmall = RoundedCornerShape(20.dp),
                    )
                ) {
                    // The selection arrives here typed as nullable, and
                    // DetailAccountReviewCompactContent casts it back. The object is still the
                    // screen's own selection state.
                    DetailAccountReviewCompactContent(
                        showCompactAccounts,
                        accountList,
                        viewModel,
                        selection
                    )
                }
            }

            Box {
                AppBarButton(
                    onClick = { showCompactFilters.value = true },
                    icon = PhosphorIcons.Bold.SlidersHorizontal,
                    iconSize = 18.dp
                )

                // Passing this hands the menu's ColumnScope to DetailAccountReviewFilterSheet,
                // whose sort menu needs it as its receiver.
                IosDropdownMenu(
                    expanded = showCompactFilters.value,
                    onDismissRequest = { showCompactFilters.value = false },
                    containerColor = MaterialTheme.colorScheme.surface
                ) {
                    DetailAccountReviewFilterSheet(
                        datePickerExpanded,
                        businessValue,
                        viewModel,
                        showFilterSheet,
                        showSort,
                        currentSort,
                        topFilters,
                        selection,
                        this
                    )
                }
            }
        }
        // Drawn on every width. The spinner shows while an Excel export runs or while any print
        // type is pending.
        Box {
            AppBarButton(
                onClick = { showMenu.value = true },
                icon = DotsTwoOutlineVerticalBold,
                iconSize = 20.dp,
                isLoading = isExcelLoading.value || isPrintLoading.value != null
            )

            // Closing the popup resets showMenu.
            MyPopupMenu(
                popupMenuItems,
                showMenu.value
            ) { showMenu.value = false }
        }
    }
}

/**
 * Title bar with a back arrow. The back action is the nav controller's navigateUp, remembered per
 * controller, and the action row goes into the AppBar's extra-buttons slot.
 */
@Composable
private fun DetailAppBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactAccounts: MutableState<Boolean>,
    accountList: LazyPagingItems<LedgerReportItemResponse>,
    viewModel: DetailAccountReviewViewModel,
    selectionState: MutableState<AccountSelectionState?>,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue?,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFiltersState: MutableState<TopFiltersUi>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean>,
    popupMenuItems: List<Pair<String, ImageVector>>,
    showMenu: MutableState<Boolean>,
) {
    val browseBackNavigation = remember(browseNavController) { browseNavController::navigateUp }
    AppBar(
        title = stringResource(TextKey.detail_account_explorer),
        showBackNavigationIcon = true,
        onBackNavigationClick = browseBackNavigation,
    ) {
        AppBarContent(
            isCompactWidth = isCompactWidth,
            showCompactAccounts = showCompactAccounts,
            accountList = accountList,
            viewModel = viewModel,
            selectionState = selectionState,
            showCompactFilters = showCompactFilters,
            datePickerExpanded = datePickerExpanded,
            businessValue = businessValue,
            showFilterSheet = showFilterSheet,
            showSort = showSort,
            currentSort = currentSort,
            topFiltersState = topFiltersState,
            isExcelLoading = isExcelLoading,
            isPrintLoading = isPrintLoading,
            popupMenuItems = popupMenuItems,
            showMenu = showMenu,
        )
    }
}

// Stable key for ledger table rows.
private fun ledgerReportItemKey(item: LedgerReportItemResponse): Any = item.transactionId

/**
 * Draws one report row in LedgerReportColumn order. The first cell numbers rows by position, so
 * the item at index 0 shows "1" whatever its transaction is.
 */
@Composable
private fun ReorderableCollectionItemScope.itemRow(
    index: Int,
    item: LedgerReportItemResponse,
    browseNavController: NavHostController,
) {
    // Report rows are always drawn unselected.
    RowContent(isSelected = false) {
        RowColumnTextContent(
            text = (index + 1).toString(),
            column = LedgerReportColumn.Order
        )
        // Rows without a date show "-".
        RowColumnTextContent(
            text = item.date?.getDateFormatCompose(DateTimeFormat.YYYY_MM_DD) ?: "-",
            column = LedgerReportColumn.Date
        )
        // Tapping the document number opens that document's view. The handler is remembered per
        // controller and item.
        RowColumnLinkContent(
            text = item.documentNumber.toString(),
            column = LedgerReportColumn.DocumentNumber,
            onClick = remember(browseNavController, item) {
                {
                    browseNavController.navigate(
                        Routes.DocumentView(item.documentId)
                    )
                }
            }
        )
        RowColumnTextContent(
            text = item.account,
            textAlign = TextAlign.Start,
            column = LedgerReportColumn.Account
        )
        // A blank detail shows "-", and blank includes text made only of whitespace.
        RowColumnTextContent(
            text = item.detail.ifBlank { "-" },
            textAlign = TextAlign.Start,
            column = LedgerReportColumn.Detail
        )
        RowColumnTextContent(
            text = item.description,
            textAlign = TextAlign.Start,
            column = LedgerReportColumn.Description
        )
        // Zero amounts are left empty, so a debit line shows only its debit figure and its credit
        // cell stays blank.
        RowColumnTextContent(
            text = if (item.debtor == Decimal.ZERO) ""
            else formatCurrency(item.debtor),
            column = LedgerReportColumn.Debtor
        )
        RowColumnTextContent(
            text = if (item.creditor == Decimal.ZERO) ""
            else formatCurrency(item.creditor),
            column = LedgerReportColumn.Creditor
        )
        // The balance is shown without its sign; the diagnosis text in the next cell carries its
        // direction.
        RowColumnTextContent(
            text = formatCurrency(item.balance.decimalAbs()),
            column = LedgerReportColumn.Balance
        )
        RowColumnTextContent(
            text = item.diagnosis,
            column = LedgerReportColumn.Diagnosis
        )
        // The quantity is formatted with formatDecimal and centered.
        RowColumnTextContent(
            text = item.quantity.formatDecimal(),
            column = LedgerReportColumn.Count,
            centerAlign = true
        )
    }
}

/**
 * Walks every column so the footer cells line up with the header and the rows. Only the
 * description, debtor, creditor, balance, diagnosis and count cells get text, read from the view
 * model's totals; every other cell is empty. As in the rows, the ending balance is shown without
 * its sign, next to its diagnosis.
 */
@Composable
private fun RowScope.totalsRow(
    totalLabel: String,
    viewModel: DetailAccountReviewViewModel,
) {
    LedgerReportColumn.entries.forEach { column ->
        RowColumnTextContent(
            text = when (column) {
                LedgerReportColumn.Description -> totalLabel
                LedgerReportColumn.Debtor -> formatCurrency(viewModel.totalDebtor.value)
                LedgerReportColumn.Creditor -> formatCurrency(viewModel.totalCreditor.value)
                LedgerReportColumn.Balance -> formatCurrency(viewModel.endingBalance.value.decimalAbs())
                LedgerReportColumn.Diagnosis -> viewModel.endingDiagnosis.value
                LedgerReportColumn.Count -> viewModel.totalQuantity.value.formatDecimal()
                else -> ""
            },
            column = column,
            centerAlign = column == LedgerReportColumn.Count
        )
    }
}

// Scaffold content of the review screen: the filter row (wide layouts only),
// the account panel (wide layouts only) and the report table.
@Composable
private fun DetailAccountReviewScreenContent(
    paddingValues: PaddingValues,
    isCompactWidth: Boolean,
    datePickerExpanded: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    showFilterSheet: MutableState<Boolean>,
    topFilters: MutableState<SourceDetailFilterState>,
    selection: MutableState<DetailAccountReviewSelectionState>,
    accountList: LazyPagingItems<LedgerAccountListDto>,
    report: LazyPagingItems<LedgerReportItemResponse>,
    totalLabel: String,
    businessValue: BusinessValue,
    viewModel: DetailAccountReviewViewModel,
    currentSort: LedgerReportOrderColumn,
    browseNavController: NavHostController,
) {
    // Fills the scaffold body and applies its padding, so the content starts below the top bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // On wide windows the filters and action buttons sit in a row above the table. On compact
        // windows the same controls open from the top bar.
        if (!isCompactWidth) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
            ) {
                DetailAccountTopFilters(
                    modifier = Modifier.weight(1f),
                    filters = topFilterState(topFilters),
                    selection = selectionState(selection),
                    datePickerExpanded = datePickerExpanded,
                    businessValue = businessValue,
                    viewModel = viewModel,
                )
                // Sort changes from this row also go to updateOrderColumn.
                val ledgerAction = remember(viewModel) { viewModel::updateSort }
                LedgerActionButtons(
                    carded = false,
                    showFilterSheet = showFilterSheet,
                    showSort = showSort,
                    currentSort = currentSort,
                    onAction = ledgerAction,
                )
            }
        }

        // Takes the height left under the filter row, which the account panel and the table share.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            if (!isCompactWidth) {
                // Read through selectionState, so this layout follows every change of the
                // selection.
                val accountId = selectionState(selection).accountId
                val detailSelected = selectionState(selection).detailId != null
                // Remembered per viewModel so the panel gets stable callbacks. The search text
                // reaches updateAccountSearch through filterAccounts.
                val accountSelect = remember(viewModel) { viewModel::selectAccount }
                val accountFilter = remember(viewModel) { viewModel::filterAccounts }
                DetailAccountPanel(
                    accounts = accountList,
                    selectedAccountId = accountId,
                    detailSelected = detailSelected,
                    onSelect = accountSelect,
                    onAutocompleteChange = accountFilter,
                    modifier = Modifier
                        .width(340.dp)
                        .fillMaxHeight()
                )
            }

            // Rows are keyed by transactionId, and the key falls back to the index for an item
            // that is not loaded yet. Pull to refresh reloads both lists, not just the report,
            // while retry only retries the report.
            Table(
                rows = report,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                keySelector = { item: LedgerReportItemResponse -> reviewItemKey(item) },
                columns = LedgerReportColumn.entries.toMutableList(),
                viewType = ListViewType.TABLE,
                onRefresh = remember(accountList, report) { { accountList.refresh(); report.refresh() } },
                onRetry = remember(report) { report::retry },
                emptyContent = { },
                title = when {
                    // Uses the same order as the warning text: no detail first, then no account,
                    // then the normal title. The totals footer is drawn only when both ids are
                    // set.
                    selectionState(selection).detailId == null -> stringResource(TextKey.select_the_subsidiary_account)
                    selectionState(selection).accountId == null -> stringResource(TextKey.select_an_account)
                    else -> stringResource(TextKey.subsidiary_account_review)
                },
                showTotalPager = selectionState(selection).detailId != null && selectionState(selection).accountId != null,
                rowContent = { index, item ->
                    reviewItemRow(browseNavController, this, index, item)
                },
                totalRowContent = { scope ->
                    totalRowContent(totalLabel, viewModel, scope)
                }
            )
        }
    }
}

// Account panel: a search field, a divider and the account table.
@Composable
private fun DetailAccountPanelContent(
    searchTextField: FieldStates,
    detailSelected: Boolean,
    accountList: LazyPagingItems<DetailAccountReviewAccountItemResponse>,
    selectedAccountId: Long?,
    onSelect: (DetailAccountReviewAccountItemResponse) -> Unit,
) {
    // The panel content is padded 12 dp, with the search field above the account list.
    Column(modifier = Modifier.fillMaxSize().padding(12.dp)) {
        // Search is enabled only while detailSelected is true, so the query can only change once a
        // detail is selected. Typing and the keyboard action go to separate handlers. Input is
        // capped at 100 characters.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            fieldModifier = Modifier.heightIn(min = 55.dp),
            backgroundColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            bordered = false,
            shape = RoundedCornerShape(16.dp),
            leadingIcon = PhosphorIcons.Duotone.MagnifyingGlass,
            leadingIconClickable = false,
            isSearchMode = true,
            focusRequester = searchTextField.focusRequester,
            enabled = detailSelected,
            value = searchTextField.textField.value,
            hint = stringResource(TextKey.search),
            maxChar = 100,
            error = searchTextField.error.value,
            onValueChange = { DetailAccountPanelSearchValueChanged(searchTextField, it) },
            onAction = { DetailAccountPanelSearchTextChanged(searchTextField, it) },
        )
        Spacer(modifier = Modifier.height(8.dp))
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // Accounts are keyed by their id and drawn as a list, and refresh and retry act on the
        // account list only. With no detail picked, the empty text asks for one; once a detail is
        // picked, it says no account has transactions.
        Table(
            modifier = Modifier.fillMaxSize(),
            height = 0.dp,
            data = accountList,
            onItemKey = ::DetailAccountPanelItemKey,
            listViewType = ListViewType.LIST,
            onRefresh = accountList::refresh,
            onRetry = accountList::retry,
            itemReorderable = { account ->
                DetailAccountPanelItem(selectedAccountId, onSelect, this, account)
            },
            emptyDescription = if (detailSelected)
                stringResource(TextKey.no_accounts_with_transactions)
            else
                stringResource(TextKey.select_the_subsidiary_account),
            showEmptyIcon = detailSelected,
        )
    }
}

/**
 * One account in the panel. The whole row is the click target, and selection only changes the text
 * colors.
 */
@Composable
private fun DetailAccountRow(
    account: DetailAccountReviewAccountItemResponse,
    selected: Boolean,
    onSelect: () -> Unit
) {
    Surface(
        onClick = onSelect,
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 9.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            Text(
                text = account.name,
                color = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium
            )
            // The path is only shown when it adds something beyond the account name.
            if (account.path != account.name) {
                Text(
                    text = account.path,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
            // The balance is shown without its sign and followed by the diagnosis text. For a
            // balance of -1250, the figure is 1250 in currency format, then the diagnosis.
            Text(
                text = "${account.balance.decimalAbs().formatCurrency()} ${account.diagnosis}",
                color = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * Uses the dateStart/dateEnd copy overload, so only the start and end dates change.
 */
private fun detailAccountTopFiltersDateSelected(
    viewModel: DetailAccountReviewViewModel,
    topFilters: SourceDetailFilterState,
    start: LocalDate,
    end: LocalDate
) {
    viewModel.updateFilters(topFilters.copy(dateStart = start, dateEnd = end))
}

/**
 * Through the accountId/accountName copy overload, the id and name land in the project fields.
 */
private fun detailAccountTopFiltersAccountSelected(
    viewModel: DetailAccountReviewViewModel,
    topFilters: SourceDetailFilterState,
    id: Long,
    name: String
) {
    viewModel.updateFilters(topFilters.copy(accountId = id, accountName = name))
}

private fun detailAccountTopFiltersTypeSelected(
    viewModel: DetailAccountReviewViewModel,
    id: Long,
    title: String,
    subtitle: String,
    item: Any?,
    isSelected: Boolean
) {
    // Keys that do not name a DetailType are ignored.
    ((item as? SimpleListItem)?.key)
        ?.let { key -> runCatching { DetailType.valueOf(key) }.getOrNull() }
        ?.let(viewModel::selectDetailType)
}

// This file calls the shared components, the view model and its own pieces under the names and
// shapes below; these forms hand them on to the settled ones.
private typealias SelectionUiModel = DetailAccountReviewAccountItemResponse
private typealias SelectionItemModel = DetailAccountReviewSelectionState
private typealias AccountSelectionState = DetailAccountReviewSelectionState
/**
 * CustomDatePeriod and TopFiltersUi both name SourceDetailFilterState, so the top-filter state
 * keeps one type through every layer.
 */
private typealias CustomDatePeriod = SourceDetailFilterState
private typealias TopFiltersUi = SourceDetailFilterState
/**
 * ReportFormProvider names PrintType, so the print loading state stays MutableState<PrintType?>
 * underneath.
 */
private typealias ReportFormProvider = PrintType

/**
 * Maps this file's names onto the shared item. id becomes order, value becomes id, primaryColor
 * and secondaryColor become color and iconColor, and visibility becomes enabled.
 */
private fun PopUpMenuItem(
    id: Int,
    value: PopUpItem,
    label: String,
    icon: ImageVector? = null,
    primaryColor: Color,
    secondaryColor: Color,
    visibility: Boolean = true,
    onClick: () -> Unit,
) = PopUpMenuItem(order = id, id = value, label = label, icon = icon, color = primaryColor, iconColor = secondaryColor, enabled = visibility, action = onClick)

/**
 * Passes the action to the shared OnResume as onResume.
 */
@Composable
private fun OnResume(action: () -> Unit) = OnResume(onResume = action)

/**
 * Renames the parameters for the shared sheet: enums becomes filterList, filterConfig becomes
 * filter, and onUpdatedFilters becomes onFilterChange.
 */
@Composable
private fun FilterBottomSheet(
    show: MutableState<Boolean>,
    enums: List<Filter>,
    filterConfig: Map<Filter, FilterMutableItem>,
    onUpdatedFilters: (Map<Filter, FilterMutableItem>) -> Unit,
) = FilterBottomSheet(show = show, filterList = enums, filter = filterConfig, onFilterChange = onUpdatedFilters)

/**
 * The two strings are preference keys, not values. isLoading carries the pending print type, or
 * null.
 */
@Composable
private fun PrintBottomSheet(
    show: MutableState<Boolean>,
    printColumns: List<TableColumn>,
    selectedPrintColumns: String,
    pageType: String,
    pageTypeDefaultValue: String,
    isLoading: PrintType?,
    onClick: (PrintType, PageType, List<PrintColumn>) -> Unit,
) = PrintBottomSheet(
    show = show, columns = printColumns, columnsPreferenceKey = selectedPrintColumns, pageTypePreferenceKey = pageType,
    defaultPageType = pageTypeDefaultValue, isLoading = isLoading, onPrint = onClick
)

/**
 * Wraps one filter and its config in a one-entry map.
 */
private fun DetailAccountReviewViewModel.updateFilter(filter: LedgerReportFilter, config: FilterMutableItem) =
    onColumnFiltersUpdated(this, mapOf(filter to config))

// The chosen print type is kept by the screen; the view model prints the page with the columns.
private fun DetailAccountReviewViewModel.pdf(columns: List<PrintColumn>, onlyDate: Boolean, type: PrintType, pageType: PageType) =
    print(pageType, columns)

/**
 * The index must be a valid DetailType ordinal, or the entries lookup throws. The type items built
 * in DetailAccountTopFilters carry ordinals as their ids.
 */
private fun DetailAccountReviewViewModel.onDetailTypeSelected(index: Long) = selectDetailType(DetailType.entries[index.toInt()])

/**
 * A null id is ignored, so removing a detail goes through clearDetailSelection instead.
 */
private fun DetailAccountReviewViewModel.onDetailSelected(id: Long?, name: String) {
    if (id != null) selectDetail(id, name)
}

private fun DetailAccountReviewViewModel.clearDetailSelection() = clearDetail()

/**
 * Selects an account by its id.
 */
private fun DetailAccountReviewViewModel.onAccountTypeSelect(accountId: Long) = selectAccount(accountId)

/**
 * Updates the account search text, as filterAccounts below also does.
 */
private fun DetailAccountReviewViewModel.onSortingSelect(text: String) = updateAccountSearch(text)

private fun DetailAccountReviewViewModel.filterAccounts(text: String) = updateAccountSearch(text)

/**
 * onSortSelect and updateSort both set the report's order column.
 */
private fun DetailAccountReviewViewModel.onSortSelect(value: LedgerReportOrderColumn) = updateOrderColumn(value)

private fun DetailAccountReviewViewModel.updateSort(value: LedgerReportOrderColumn) = updateOrderColumn(value)

/**
 * The named parameters differ from the class's own, so calls that pass dateStart and dateEnd
 * resolve to this overload.
 */
private fun SourceDetailFilterState.copy(dateStart: LocalDate, dateEnd: LocalDate) = copy(startDate = dateStart, endDate = dateEnd)

// The id and name picked in the filters' project picker.
private fun SourceDetailFilterState.copy(accountId: Long, accountName: String) = copy(projectId = accountId, projectName = accountName)

/**
 * Reads the filter state's current value through the SourceDetailFilterState helper.
 */
private fun topFilterState(filters: MutableState<SourceDetailFilterState>) = SourceDetailFilterState(filters)

private fun selectionState(selection: MutableState<DetailAccountReviewSelectionState>) = DetailAccountReviewSelectionState(selection)

/**
 * Widens the Int id to Long. In the detail type picker the id is the type's ordinal, the key its
 * enum name and the name its label.
 */
private fun SimpleListItem(id: Int, key: String, name: String) = SimpleListItem(id = id.toLong(), key = key, name = name)

@Composable
private fun detailTypeSelectionLabel(detailType: DetailType): String = detailType.detailTypeSelectionLabel()

private fun detailTypeSelectionIcon(detailType: DetailType): ImageVector = detailType.detailTypeSelectionIcon()

@Composable
private fun formatCurrency(value: Decimal): String = value.formatCurrency()

/**
 * Each cast targets a generic type, so it is unchecked and the same objects reach DetailAppBar
 * under its parameter types. AppBarContent and the compact helpers cast them back to the types the
 * screen created.
 */
@Composable
private fun DetailAccountReviewTopBar(
    browseNavController: NavHostController,
    isCompactWidth: Boolean,
    showCompactAccounts: MutableState<Boolean>,
    accountList: LazyPagingItems<DetailAccountReviewAccountItemResponse>,
    viewModel: DetailAccountReviewViewModel,
    selection: MutableState<DetailAccountReviewSelectionState>,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<PrintType?>,
    popupMenuItems: List<PopUpMenuItem>,
    showMenu: MutableState<Boolean>,
) {
    @Suppress("UNCHECKED_CAST")
    DetailAppBar(
        browseNavController, isCompactWidth, showCompactAccounts, accountList as LazyPagingItems<LedgerReportItemResponse>,
        viewModel, selection as MutableState<AccountSelectionState?>, showCompactFilters, datePickerExpanded, businessValue,
        showFilterSheet, showSort, currentSort, topFilters, isExcelLoading, isPrintLoading as MutableState<Boolean>,
        popupMenuItems as List<Pair<String, ImageVector>>, showMenu
    )
}

/**
 * The more-buttons slot is always shown and holds the action row.
 */
@Composable
private fun AppBar(title: String, showBackNavigationIcon: Boolean, onBackNavigationClick: () -> Any, content: @Composable () -> Unit) =
    AppBar(title = title, showBackButton = showBackNavigationIcon, onBackClick = { onBackNavigationClick() }, showMoreButton = true, moreButtons = content)

// The top bar hands its states on as it got them from the screen.
@Composable
@Suppress("UNCHECKED_CAST")
private fun AppBarContent(
    isCompactWidth: Boolean,
    showCompactAccounts: MutableState<Boolean>,
    accountList: LazyPagingItems<LedgerReportItemResponse>,
    viewModel: DetailAccountReviewViewModel,
    selectionState: MutableState<AccountSelectionState?>,
    showCompactFilters: MutableState<Boolean>,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue?,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFiltersState: MutableState<TopFiltersUi>,
    isExcelLoading: MutableState<Boolean>,
    isPrintLoading: MutableState<Boolean>,
    popupMenuItems: List<Pair<String, ImageVector>>,
    showMenu: MutableState<Boolean>,
) {
    // When businessValue is null, the function returns before drawing the actions row.
    DetailAccountReviewActions(
        isCompactWidth, showCompactAccounts, accountList as LazyPagingItems<SelectionUiModel>, viewModel, selectionState,
        showCompactFilters, datePickerExpanded, businessValue ?: return, showFilterSheet, showSort, currentSort,
        topFiltersState as MutableState<CustomDatePeriod?>, isExcelLoading, isPrintLoading as MutableState<ReportFormProvider?>,
        popupMenuItems as List<PopUpMenuItem>, showMenu
    )
}

/**
 * Casts the selection back to the non-null state type; the object is still the screen's selection.
 */
@Composable
@Suppress("UNCHECKED_CAST")
private fun DetailAccountReviewCompactContent(
    showCompactAccounts: MutableState<Boolean>,
    accountList: LazyPagingItems<SelectionUiModel>,
    viewModel: DetailAccountReviewViewModel,
    selection: MutableState<SelectionItemModel?>,
) = DetailAccountReviewMenu(showCompactAccounts, accountList, viewModel, selection as MutableState<DetailAccountReviewSelectionState>)

/**
 * Runs the sort menu with the dropdown's ColumnScope as receiver, casting the top filters and the
 * selection back to their screen types.
 */
@Composable
@Suppress("UNCHECKED_CAST")
private fun DetailAccountReviewFilterSheet(
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DetailAccountReviewViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<CustomDatePeriod?>,
    selection: MutableState<SelectionItemModel?>,
    scope: ColumnScope,
) = with(scope) {
    DetailAccountReviewSortMenu(
        datePickerExpanded, businessValue, viewModel, showFilterSheet, showSort, currentSort,
        topFilters as MutableState<SourceDetailFilterState>, selection as MutableState<DetailAccountReviewSelectionState>
    )
}

/**
 * Forwards every argument by name to DetailAccountReviewScreenContent, whose parameters come in a
 * different order.
 */
@Composable
private fun DetailAccountReviewContent(
    isCompactWidth: Boolean,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DetailAccountReviewViewModel,
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    topFilters: MutableState<SourceDetailFilterState>,
    selection: MutableState<DetailAccountReviewSelectionState>,
    accountList: LazyPagingItems<DetailAccountReviewAccountItemResponse>,
    report: LazyPagingItems<LedgerReportItemResponse>,
    browseNavController: NavHostController,
    totalLabel: String,
    paddingValues: PaddingValues,
) = DetailAccountReviewScreenContent(
    paddingValues = paddingValues, isCompactWidth = isCompactWidth, datePickerExpanded = datePickerExpanded, showSort = showSort,
    showFilterSheet = showFilterSheet, topFilters = topFilters, selection = selection, accountList = accountList, report = report,
    totalLabel = totalLabel, businessValue = businessValue, viewModel = viewModel, currentSort = currentSort,
    browseNavController = browseNavController
)

// The detail type picker: the selected index names the item of the type list.
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier,
    title: String,
    titleIcon: ImageVector,
    dropdownType: DropdownType,
    selectedDropdownItemIndex: Long,
    selectedItemTitle: String,
    itemBackgroundColor: Color,
    dropdownItems: List<Any?>,
    onItemSelected: (Long, String, String?, Any?, Boolean) -> Unit,
) = CustomDropdownMenuBox(
    modifier = modifier, backgroundColor = itemBackgroundColor, label = title, leadingIcon = titleIcon,
    dropdownType = dropdownType, items = dropdownItems.filterIsInstance<SimpleListItem>(),
    selectedItemId = selectedDropdownItemIndex, selectedItemName = selectedItemTitle,
    onItemSelected = { id, name, displayName, item, auto -> if (id != null) onItemSelected(id, name, displayName, item, auto) }
)

/**
 * Turns a tapped account into its id for onSelect.
 */
@Composable
private fun detailAccountPanelBody(
    searchTextField: FieldStates,
    detailSelected: Boolean,
    accountList: LazyPagingItems<DetailAccountReviewAccountItemResponse>,
    selectedAccountId: Long?,
    onSelect: (Long) -> Unit,
) = DetailAccountPanelContent(searchTextField, detailSelected, accountList, selectedAccountId) { onSelect(it.id) }

/**
 * Adapts names for the shared filter row. expanded becomes datePickerExpanded, onDateRangeChanged
 * becomes onDateSelected, and onProjectCleared becomes onClearProject.
 */
@Composable
private fun DateRangeProjectFilters(
    modifier: Modifier,
    expanded: MutableState<Boolean>,
    calendarType: CalendarType,
    startDate: LocalDate?,
    endDate: LocalDate?,
    projectId: Long?,
    projectName: String,
    onDateRangeChanged: (LocalDate, LocalDate) -> Unit,
    onProjectSelected: (Long, String) -> Unit,
    onProjectCleared: () -> Unit,
    boxPaddingTop: Boolean,
    additionalContent: @Composable RowScope.() -> Unit,
) = DateRangeProjectFilters(
    modifier = modifier, datePickerExpanded = expanded, calendarType = calendarType, startDate = startDate, endDate = endDate,
    projectId = projectId, projectName = projectName, onDateSelected = onDateRangeChanged, onProjectSelected = onProjectSelected,
    onClearProject = onProjectCleared, additionalContent = additionalContent
)

/**
 * These helpers take the filters captured by the caller's remembered lambda, not a fresh read of
 * the state.
 */
private fun applyDateRangeFilter(viewModel: DetailAccountReviewViewModel, topFilters: SourceDetailFilterState, start: LocalDate, end: LocalDate) =
    detailAccountTopFiltersDateSelected(viewModel, topFilters, start, end)

private fun applyAccountFilter(viewModel: DetailAccountReviewViewModel, topFilters: SourceDetailFilterState, id: Long, name: String) =
    detailAccountTopFiltersAccountSelected(viewModel, topFilters, id, name)

/**
 * The list is cast to SnapshotStateList<Any?> for the picker, whose adapter keeps only the
 * SimpleListItem entries again.
 */
@Composable
@Suppress("UNCHECKED_CAST")
private fun detailAccountTopFiltersSelectors(
    selection: DetailAccountReviewSelectionState,
    viewModel: DetailAccountReviewViewModel,
    typeItems: SnapshotStateList<SimpleListItem>,
    modifier: Modifier,
) = DetailAccountTopFiltersContent(selection, viewModel, typeItems as SnapshotStateList<Any?>, modifier)

/**
 * This overload and the next one differ only in parameter names and order. Calls are told apart by
 * their named arguments, for example hasSelectedDetail here and onAutocompleteChange in the next
 * one.
 */
@Composable
private fun DetailAccountPanel(
    accounts: LazyPagingItems<DetailAccountReviewAccountItemResponse>,
    modifier: Modifier,
    selectedAccountId: Long?,
    hasSelectedDetail: Boolean,
    onAccountTypeSelect: (Long) -> Unit,
    onSortingSelect: (String) -> Unit,
) = DetailAccountPanel(
    modifier = modifier, accountList = accounts, selectedAccountId = selectedAccountId, detailSelected = hasSelectedDetail,
    onSelect = onAccountTypeSelect, onSearchText = onSortingSelect
)

@Composable
private fun DetailAccountPanel(
    accounts: LazyPagingItems<DetailAccountReviewAccountItemResponse>,
    selectedAccountId: Long?,
    detailSelected: Boolean,
    onSelect: (Long) -> Unit,
    onAutocompleteChange: (String) -> Unit,
    modifier: Modifier,
) = DetailAccountPanel(
    modifier = modifier, accountList = accounts, selectedAccountId = selectedAccountId, detailSelected = detailSelected,
    onSelect = onSelect, onSearchText = onAutocompleteChange
)

/**
 * Same pattern: this overload takes the view model as onEvent, the next one as viewModel, and both
 * forward to the main filter row.
 */
@Composable
private fun DetailAccountTopFilters(
    filters: SourceDetailFilterState,
    modifier: Modifier,
    selection: DetailAccountReviewSelectionState,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    onEvent: DetailAccountReviewViewModel,
) = DetailAccountTopFilters(
    modifier = modifier, topFilters = filters, selection = selection, datePickerExpanded = datePickerExpanded,
    businessValue = businessValue, viewModel = onEvent
)

@Composable
private fun DetailAccountTopFilters(
    filters: SourceDetailFilterState,
    selection: DetailAccountReviewSelectionState,
    modifier: Modifier,
    datePickerExpanded: MutableState<Boolean>,
    businessValue: BusinessValue,
    viewModel: DetailAccountReviewViewModel,
) = DetailAccountTopFilters(
    modifier = modifier, topFilters = filters, selection = selection, datePickerExpanded = datePickerExpanded,
    businessValue = businessValue, viewModel = viewModel
)

/**
 * isEnglish here and carded in the next overload both become the shared buttons' dropdownMenu
 * flag.
 */
@Composable
private fun LedgerActionButtons(
    showFilterSheet: MutableState<Boolean>,
    isEnglish: Boolean,
    showSort: MutableState<Boolean>,
    currentSort: LedgerReportOrderColumn,
    onAction: (LedgerReportOrderColumn) -> Unit,
) = LedgerActionButtons(dropdownMenu = isEnglish, showFilterSheet = showFilterSheet, showSort = showSort, currentSort = currentSort, onSortChange = onAction)

@Composable
private fun LedgerActionButtons(
    showFilterSheet: MutableState<Boolean>,
    showSort: MutableState<Boolean>,
    carded: Boolean,
    currentSort: LedgerReportOrderColumn,
    onAction: (LedgerReportOrderColumn) -> Unit,
) = LedgerActionButtons(dropdownMenu = carded, showFilterSheet = showFilterSheet, showSort = showSort, currentSort = currentSort, onSortChange = onAction)

@Composable
private fun RowScope.RowColumnTextContent(text: String?, column: TableColumn, centerAlign: Boolean) =
    RowColumnTextContent(text = text, column = column, textAlign = TextAlign.Center)

/**
 * Report rows are keyed by transactionId.
 */
private fun reviewItemKey(item: LedgerReportItemResponse): Any = ledgerReportItemKey(item)

/**
 * Puts the reorderable item scope in receiver position for itemRow.
 */
@Composable
private fun reviewItemRow(browseNavController: NavHostController, scope: ReorderableCollectionItemScope, index: Int, item: LedgerReportItemResponse) =
    with(scope) { itemRow(index, item, browseNavController) }

/**
 * Puts the row scope in receiver position for totalsRow.
 */
@Composable
private fun totalRowContent(totalLabel: String, viewModel: DetailAccountReviewViewModel, scope: RowScope) =
    with(scope) { totalsRow(totalLabel, viewModel) }

// The report table, under the ledger columns' header: its totals row shows only while the pager
// has a total to show.
@Composable
private fun <T : Any> Table(
    rows: LazyPagingItems<T>,
    modifier: Modifier,
    keySelector: (T) -> Any,
    columns: MutableList<TableColumn>,
    viewType: ListViewType,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    emptyContent: @Composable () -> Unit,
    title: String,
    showTotalPager: Boolean,
    rowContent: @Composable ReorderableCollectionItemScope.(Int, T) -> Unit,
    totalRowContent: @Composable (RowScope) -> Unit,
) = Table(
    modifier = modifier, list = rows, key = { index -> rows.peek(index)?.let(keySelector) ?: index }, columns = columns,
    listViewType = viewType, onRefresh = onRefresh, onRetry = onRetry, emptyTitle = title, tableRow = rowContent,
    tableHeader = { LedgerReportHeaderCells() },
    tableFooter = if (showTotalPager) ({ totalRowContent(this) }) else null
)

// The account list of the panel.
@Composable
private fun <T : Any> Table(
    modifier: Modifier,
    height: Dp,
    data: LazyPagingItems<T>,
    onItemKey: (T) -> Any,
    listViewType: ListViewType,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    itemReorderable: @Composable ReorderableCollectionItemScope.(T) -> Unit,
    emptyDescription: String,
    showEmptyIcon: Boolean,
) = Table(
    modifier = modifier, list = data, key = { index -> data.peek(index)?.let(onItemKey) ?: index }, listViewType = listViewType,
    onRefresh = onRefresh, onRetry = onRetry, listContent = itemReorderable, emptyDescription = emptyDescription
)

/**
 * Fixes the keyboard action to Search. Pressing it hands the field's current text to onAction.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    fieldModifier: Modifier,
    backgroundColor: Color,
    bordered: Boolean,
    shape: Shape,
    leadingIcon: ImageVector,
    leadingIconClickable: Boolean,
    isSearchMode: Boolean,
    focusRequester: FocusRequester,
    enabled: Boolean,
    value: TextFieldValue,
    hint: String,
    maxChar: Int,
    error: String,
    onValueChange: (TextFieldValue) -> Unit,
    onAction: (String) -> Unit,
) = CustomTextField(
    modifier = modifier, value = value, onValueChange = onValueChange, placeholder = hint, leadingIcon = leadingIcon,
    focusRequester = focusRequester, imeAction = ImeAction.Search, maxLength = maxChar, error = error, enabled = enabled,
    containerColor = backgroundColor, onImeAction = { onAction(value.text) }
)

/**
 * Typing goes straight into the field state.
 */
private fun DetailAccountPanelSearchValueChanged(searchTextField: FieldStates, value: TextFieldValue) = searchTextField.onValueChange(value)

/**
 * Rewrites the field with the same text and the cursor at its end. For "cash", the value becomes
 * text "cash" with selection TextRange(4). The text is unchanged, so the panel's search effect
 * does not run again.
 */
private fun DetailAccountPanelSearchTextChanged(searchTextField: FieldStates, text: String) =
    searchTextField.onValueChange(TextFieldValue(text, TextRange(text.length)))

/**
 * Accounts are keyed by their id.
 */
private fun DetailAccountPanelItemKey(account: DetailAccountReviewAccountItemResponse): Any = account.id

/**
 * A row counts as selected when its id equals selectedAccountId. With no selected account, no row
 * matches.
 */
@Composable
private fun DetailAccountPanelItem(
    selectedAccountId: Long?,
    onSelect: (DetailAccountReviewAccountItemResponse) -> Unit,
    scope: ReorderableCollectionItemScope,
    account: DetailAccountReviewAccountItemResponse,
) = DetailAccountRow(account = account, selected = account.id == selectedAccountId, onSelect = { onSelect(account) })
