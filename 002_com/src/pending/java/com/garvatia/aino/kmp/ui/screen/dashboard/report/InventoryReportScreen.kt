package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MaterialTheme.colorScheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.navOptions
import androidx.paging.compose.collectAsLazyPagingItems
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.CaretDown
import com.adamglin.phosphoricons.regular.CaretUp
import com.adamglin.phosphoricons.regular.FunnelSimple
import com.adamglin.phosphoricons.regular.House
import com.adamglin.phosphoricons.regular.MicrosoftExcelLogo
import com.adamglin.phosphoricons.regular.Printer
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.FilterFiledType
import com.garvatia.aino.data.model.InventoryReportOrderColumn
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
import com.garvatia.aino.kmp.ui.model.columns.InventoryReportColumn
import com.garvatia.aino.kmp.ui.model.columns.InventoryReportFilter
import com.garvatia.aino.kmp.ui.model.columns.InventoryReportSort
import com.garvatia.aino.kmp.ui.model.columns.inventoryReportExcludedPrintColumnIds
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.FilterBottomSheet
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Suppress("ASSIGNED_VALUE_IS_NEVER_READ")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InventoryReportScreen(
    viewModel: InventoryReportViewModel = koinViewModel(),
    browseNavController: NavHostController = LocalBrowseNavController.current,
    businessValue: BusinessValue = koinInject(),
    preferencesFKeys: PreferencesFKeys = koinInject()

) {
    val report = viewModel.reportPaging.collectAsLazyPagingItems()
    val topFilters = viewModel.filters

    val showFilterSheet = remember { mutableStateOf(false) }
    val displayType = viewModel.displayType


    val showPrintSheet = remember { mutableStateOf(false) }
    var showSort = remember { mutableStateOf(false) }
    val showCompactFilters = remember { mutableStateOf(false) }
    var showMenu = remember { mutableStateOf(false) }
    val datePickerExpanded = remember { mutableStateOf(false) }

    // Saved across recreation so the financial-year dates below are written into the filters once
    // only. Later recompositions or restored state must not overwrite a date range the user has
    // since changed or cleared.
    var initialized = rememberSaveable { mutableStateOf(false) }
    // The first resume is skipped; every later resume refreshes the report.
    val shouldRefreshOnNextResume = rememberSaveable { mutableStateOf(false) }
    val printType = remember { mutableStateOf<PrintType?>(null) }
    // Starts as A4_LANDSCAPE, matching the defaultPageType string given to PrintBottomSheet. Keep
    // the two in sync.
    val pageType = remember { mutableStateOf(PageType.A4_LANDSCAPE) }
    var isExcelLoading = rememberSaveable { mutableStateOf(false) }
    // Holds the print type being produced, with null meaning idle. The print button's loading
    // state is derived from this being non-null.
    var isPrintLoading = rememberSaveable { mutableStateOf<PrintType?>(null) }

    // Any width up to and including XL uses the compact search layout.
    val isCompactWidth = LocalWindowSize.current.width.isLessThanOrEqualTo(WindowType.XL)
    val mySnackBar = LocalSnackBarHostState.current
    val emptyListExportWarning = stringResource(TextKey.empty_list)
    val totalLabel = stringResource(TextKey.total)
    val canViewSupplier = businessValue.accessProfile.hasPermission("contact.view")
    // Without the "contact.view" permission, the LastSupplier column, filter and sort are all
    // dropped. Keying remember on canViewSupplier rebuilds these lists if the permission changes.
    val reportColumns = remember(canViewSupplier) {
        InventoryReportColumn.entries.filter { canViewSupplier || it != InventoryReportColumn.LastSupplier }
    }
    val excludedPrintColumnIds = remember(canViewSupplier) {
        inventoryReportExcludedPrintColumnIds(canViewSupplier)
    }
    val reportFilters = remember(canViewSupplier) {
        InventoryReportFilter.entries
            .filter { it.filterType != FilterFiledType.NONE }
            .filter { canViewSupplier || it != InventoryReportFilter.LastSupplier }
    }
    val reportSorts = remember(canViewSupplier) {
        InventoryReportSort.entries.filter { canViewSupplier || it != InventoryReportSort.LastSupplier }
    }
    // The sort order is stored as the enum name in a string. A missing value, or one that valueOf
    // rejects with an IllegalArgumentException, falls back to CODE_ASC instead of crashing the
    // screen.
    val currentSort = viewModel.filterConfigs[InventoryReportFilter.OrderColumn]
        ?.value?.value
        ?.let { runCatching { InventoryReportOrderColumn.valueOf(it) }.getOrNull() }
        ?: InventoryReportOrderColumn.CODE_ASC
    val printer = PhosphorIcons.Regular.Printer
    val microsoftExcelLogo = PhosphorIcons.Regular.MicrosoftExcelLogo
    val hasPermission = businessValue.accessProfile.hasPermission("reports.inventory")
    // Uses the same permission key as print, so both menu items are shown or hidden together.
    val hasPermissionExcel = businessValue.accessProfile.hasPermission("reports.inventory")

    // itemCount only reflects items already in the current paging snapshot. While the first page
    // is still loading, this shows the empty-list warning instead of opening the sheet.
    val onPrint: () -> Unit = remember(report, mySnackBar, emptyListExportWarning) {
        {
            if (report.itemCount == 0) {
                mySnackBar.showWarningSnackbar(
                    message = emptyListExportWarning,
                    duration = StackedSnackbarDuration.Short
                )
            } else {
                showPrintSheet.value = true
            }
        }
    }
    // Uses the same empty check as print, so an Excel export is only requested when at least one
    // row is loaded.
    val onExportExcel: () -> Unit = remember(report, mySnackBar, emptyListExportWarning, viewModel) {
        {
            if (report.itemCount == 0) {
                mySnackBar.showWarningSnackbar(
                    message = emptyListExportWarning,
                    duration = StackedSnackbarDuration.Short
                )
            } else {
                viewModel.exportExcel()
            }
        }
    }
    // Order matters: the export and print buttons further down read these items by index, with 1
    // for Excel and 0 for print. Reordering the list swaps their actions.
    val popupMenuItems = listOf(
        PopUpMenuItem(1, PopUpItem.EXPORT_AND_PRINT, stringResource(TextKey.export_and_print), printer, colorScheme.onSurface, colorScheme.onSurface, onClick = onPrint, hasPermission = hasPermission),
        PopUpMenuItem(2, PopUpItem.EXPORT_TO_EXCEL, stringResource(TextKey.export_to_excel), microsoftExcelLogo, colorScheme.onSurface, colorScheme.onSurface, onClick = onExportExcel, hasPermission = hasPermissionExcel)
    )

    // Runs on every recomposition with the latest print state. The callback closes the print
    // sheet.
    viewModel.printData.value.HandlePrintState(isPrintLoading, printType.value, pageType.value) {
        showPrintSheet.value = false
    }
    viewModel.exportExcelData.value.HandleExcelState(isExcelLoading)

    // Keyed on the financial-year dates, but the initialized guard means a later change of those
    // dates does not reset filters that were already set. The third and fourth copy arguments are
    // passed by position, as null and an empty string.
    LaunchedEffect(businessValue.financialYearStartDate, businessValue.financialYearEndDate) {
        if (!initialized.value) {
            viewModel.updateFilters(
                topFilters.value.copy(
                    startDate = businessValue.financialYearStartDate,
                    endDate = businessValue.financialYearEndDate,
                    null,
                    ""
                )
            )
            initialized.value = true
        }
    }
    // The first resume only sets the flag, because collecting the paging flow already loads the
    // first page. Each later resume, such as coming back from an item detail, forces a reload.
    OnResume {
        if (shouldRefreshOnNextResume.value) {
            report.refresh()
        } else {
            shouldRefreshOnNextResume.value = true
        }
    }

    // Both collections are copied into new mutable ones typed by the base Filter. Edits in the
    // sheet reach the view model only through onApply.
    FilterBottomSheet(
        showFilterSheet = showFilterSheet,
        filters = reportFilters.map { it as Filter }.toMutableList(),
        filterConfigs = viewModel.filterConfigs.mapKeys { it.key as Filter }.toMutableMap(),
        onApply = { updated -> viewModel.applyFilters(updated) }
    )

    // Every column is passed here, including LastSupplier. Keeping it out of print when supplier
    // access is missing depends on excludedPrintColumnIds. The chosen print and page type are
    // stored before the PDF request so HandlePrintState sees the choice that matches the result.
    PrintBottomSheet(
        showSheet = showPrintSheet,
        columns = InventoryReportColumn.entries.toMutableList(),
        selectedColumnsPref = preferencesFKeys.inventoryReportPrintColumns,
        selectedPageTypePref = preferencesFKeys.inventoryReportPrintPageType,
        defaultPageType = "A4_LANDSCAPE",
        excludedFromPrintColumnIds = excludedPrintColumnIds,
        isLoading = isPrintLoading.value,
        onConfirm = { type, selectedPageType, columns ->
            printType.value = type
            pageType.value = selectedPageType
            viewModel.getPdfByteArray(
                type,
                selectedPageType,
                columns,
            )
        }
    )
    Column(modifier = Modifier.fillMaxSize().background(colorScheme.surface).paddingEndPortraitTop(), horizontalAlignment = Alignment.CenterHorizontally) {
        Scaffold(
            modifier = Modifier.fillMaxHeight().fillMaxWidth(),
            topBar = {
                Box(modifier = Modifier.widthIn(max = 503.dp).padding(horizontal = 12.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
                    ListScreenHeader(
                        title = stringResource(TextKey.inventory_report),
                        subtitle = FinancialYearHeaderSubtitle(financialYearStartDate = businessValue.financialYearStartDate),
                        createPermission = Unit,
                        leadingContent = {
                            PageHeaderBackButton(
                                onBack = unsafeLambda {
                                    // With nothing on the app stack there is no screen to return
                                    // to, so this goes to the dashboard instead. launchSingleTop
                                    // prevents stacking a second dashboard entry.
                                    if (AppNavigator.appStack.isEmpty()) {
                                        browseNavController.navigate(Dashboard1) { navOptions { launchSingleTop = true } }
                                    } else AppNavigator.goBack()
                                }
                            )
                        },
                        searchQuery = topFilters.value.searchQuery,
                        onSearchChange = { query ->
                            viewModel.updateFilters(topFilters.value.copy(searchQuery = query))
                        },
                        searchContent = {
                            ListScreenSearchContent(
                                isCompact = isCompactWidth,
                                createButtonText = null,
                                collapsedControlText = stringResource(TextKey.filter),
                                expanded = showCompactFilters.value,
                                onExpandedChange = { showCompactFilters.value = it },
                                onFilterClick = unsafeLambda {
                                    // Opening the filter sheet also sets showSort, which flips the
                                    // trailing caret to point up.
                                    showFilterSheet.value = true
                                    showSort.value = true
                                },
                                leadingIcon = PhosphorIcons.Regular.FunnelSimple,
                                trailingIcon = if (showSort.value) PhosphorIcons.Regular.CaretUp else PhosphorIcons.Regular.CaretDown,
                                customControls = {
                                    InventoryReportFilterControls(
                                        viewModel = viewModel,
                                        showFilterSheet = showFilterSheet,
                                        showSort = showSort.value,
                                        onSortMenuExpandedChange = { showSort.value = it },
                                        sortItems = reportSorts,
                                        currentSort = currentSort,
                                    )
                                },
                                leadingContentFull = {
                                    KeepManufacturingDateRangeToggle(
                                        displayType = displayType,
                                        onToggleSourceChanged = { _, value ->
                                            viewModel.setDisplayType(if (value) DisplayType.CARD else DisplayType.LIST)
                                        }
                                    )
                                },
                                leadingContentCompact = {
                                    KeepManufacturingDateRangeToggle(
                                        displayType = displayType,
                                        onToggleSourceChanged = { _, value ->
                                            viewModel.setDisplayType(if (value) DisplayType.CARD else DisplayType.LIST)
                                        }
                                    )
                                },
                                rowTrailing = {
                                    ListScreenLayoutQuickActions(
                                        layoutContent = {
                                            FullDateRangePicker(
                                                expanded = datePickerExpanded.value,
                                                onExpandedChange = { datePickerExpanded.value = it },
                                                title = stringResource(TextKey.date_range),
                                                canClear = true,
                                                startDate = topFilters.value.startDate,
                                                endDate = topFilters.value.endDate,
                                                onRangeApply = { start, end ->
                                                    viewModel.updateFilters(
                                                        topFilters.value.copy(
                                                            startDate = start,
                                                            endDate = end
                                                        )
                                                    )
                                                },
                                                onClear = unsafeLambda {
                                                    // Clearing sets both dates to null, which also drops
                                                    // the financial-year range applied on first launch.
                                                    viewModel.updateFilters(
                                                        topFilters.value.copy(
                                                            startDate = null,
                                                            endDate = null
                                                        )
                                                    )
                                                }
                                            )
                                        },
                                        exportContent = {
                                            FullReportActionButton(
                                                icon = PhosphorIcons.Regular.MicrosoftExcelLogo,
                                                text = stringResource(TextKey.export_to_excel),
                                                isLoading = isExcelLoading.value,
                                                onClick = popupMenuItems[1].onClick
                                            )
                                        },
                                        printContent = {
                                            FullReportActionButton(
                                                icon = PhosphorIcons.Regular.Printer,
                                                text = stringResource(TextKey.export_and_print),
                                                isLoading = isPrintLoading.value != null,
                                                onClick = popupMenuItems[0].onClick
                                            )
                                        }
                                    )
                                }
                            )
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            },
            containerColor = colorScheme.surface,
        ){ paddingValues ->

            Column(modifier = Modifier.fillMaxSize().padding(paddingValues), horizontalAlignment = Alignment.CenterHorizontally) {
                InventoryReportList(
                    report = report,
                    columns = reportColumns,
                    displayType = displayType,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    onCardClick = { item ->
                        AppNavigator.navigateTo(ItemDetailRoute(detailArgs = ItemDetailArgs(
                            itemId = item.itemId,
                            itemStatus = item.status?.uppercase(),
                            isFromDashboard = true
                        )), browseNavController)
                    }
                )

                // The footer, with the back button and total, is shown only while the snapshot
                // holds at least one item.
                if (report.itemCount > 0) {
                    Column(modifier = Modifier.fillMaxWidth().paddingBottom(bottom = 10.dp, top = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        if (!canViewSupplier) {
                            VerticalSpace(20.dp)
                        }
                        Row(modifier = Modifier.widthIn(max = 503.dp).fillMaxWidth().paddingStart(12.dp).paddingEnd(12.dp), Arrangement.SpaceBetween, Alignment.Bottom) {
                            Box(modifier = Modifier, contentAlignment = Alignment.BottomCenter) {
                                BaseFloatingActionButton(onClick = {
                                    if (AppNavigator.appStack.isEmpty()) {
                                        browseNavController.navigate(Dashboard1) {
                                            navOptions {
                                                launchSingleTop = true
                                            }
                                        }
                                    } else {
                                        AppNavigator.goBack()
                                    }
                                }, icon = {
                                    AnimatedContent(AppNavigator.appStack.isEmpty(), modifier = Modifier, transitionSpec = { fadeIn(tween(1000)) togetherWith fadeOut(tween(1000)) }, label = "fab_icon_tween") { targetIsHome ->
                                        Icon(if (targetIsHome) PhosphorIcons.Regular.House else Icons.AutoMirrored.Filled.ArrowBack, null, modifier = Modifier.size(18.dp), tint = colorScheme.background)
                                    }
                                }, modifier = Modifier, containerColor = colorScheme.primary, shape = CircleShape)
                            }
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(" $totalLabel : ", color = colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.W600, fontFamily = fontCustomFamily())
                                // This is the count in the current paging snapshot, not
                                // necessarily the full report size, so it can change as further
                                // pages load.
                                Text(text = report.itemCount.toString(), color = colorScheme.onSurface, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, fontFamily = fontCustomFamily())
                            }
                        }
                    }
                }
            }
        }
    }
}
