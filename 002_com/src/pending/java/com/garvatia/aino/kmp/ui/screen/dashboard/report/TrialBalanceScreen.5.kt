package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Sort
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.TrialBalanceOrderColumn
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun TrialBalanceScreen(
    browseNavController: NavHostController,
    viewModel: TrialBalanceViewModel = koinViewModel()
) {
    val businessValue = koinInject<BusinessValue>()
    val windowSize = rememberWindowSizeClass()
    val isCompactWidth = windowSize == WindowSizeClass.Compact
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val showFilterSheet = remember { mutableStateOf(false) }
    var topFilters by remember { mutableStateOf<SourceDetailFilterState>(SourceDetailFilterState()) }
    val showSort = remember { mutableStateOf(false) }

    // Pass the current top filters to the filter sheet when it opens.
    LaunchedEffect(showFilterSheet.value) {
        if (showFilterSheet.value) {
            viewModel.setPendingFilterStateForSheet(
                TrialBalancePendingFilterState(
                    createdAtGte = topFilters.startDate?.toString(),
                    createdAtLte = topFilters.endDate?.toString(),
                    projectId = topFilters.projectId,
                    projectName = topFilters.projectName
                )
            )
        }
    }

    val scope = rememberCoroutineScope()
    val isPrintLoading = remember { mutableStateOf(false) }
    val printService = koinInject<PrintService>()
    val documentPackager = koinInject<DocumentPackager>()

    val handlePrint: () -> Unit = {
        isPrintLoading.value = true
        scope.launch {
            try {
                // On Android a file already held by the print service is used first. Otherwise,
                // and on any other platform where the cast yields null, a trial balance PDF is
                // rendered from the current top filters.
                val token = (printService as? AndroidPrintService)?.consumeShareFile()
                    ?: documentPackager.renderTrialBalancePdf(businessValue, viewModel.buildExportParams(topFilters.startDate, topFilters.endDate, topFilters.projectId))
                // These fixed waits keep the print icon in its loading state around the share
                // call.
                delay(1000)
                // Sharing happens only when a file was obtained. A null token just ends the
                // loading state.
                if (token != null) {
                    printService.share(token.fileName)
                    delay(500)
                }
            } finally {
                // This runs in finally so the print icon stops loading even when rendering or
                // sharing throws or the scope is cancelled.
                isPrintLoading.value = false
            }
        }
    }

    val showMenu = remember { mutableStateOf(false) }
    // This single permission check picks Excel or PDF export for both the overflow menu item and
    // the wide-layout download icon.
    val canUseExcel = businessValue.hasPermission(LocalAinoStrings.current.hub_feature_excel_output_f8H7nQ3w)

    // The list is rebuilt on every recomposition, so its labels and handlers always reflect the
    // current permission and filters.
    val popupItems = mutableListOf<PopupMenuItem>(
        PopupMenuItem(text = if (canUseExcel) LocalAinoStrings.current.reports_export_document_excel_xlsx_share_XlTB1tSR else LocalAinoStrings.current.reports_export_document_pdf_share_52hC5hxl, icon = Icons.Default.FileDownload, onClick = {
            if (canUseExcel) {
                viewModel.shareTrialBalanceExcelDocument(
                    startDate = topFilters.startDate,
                    endDate = topFilters.endDate,
                    projectId = topFilters.projectId
                )
            }
            else {
                viewModel.shareTrialBalanceDocument(
                    startDate = topFilters.startDate,
                    endDate = topFilters.endDate,
                    projectId = topFilters.projectId
                )
            }
        }),
        PopupMenuItem(text = LocalAinoStrings.current.print_SonkjiQf, icon = Icons.Default.Print, onClick = {
            handlePrint()
        })
    )

    // Keyed on topFilters, so this runs on first composition and again after every filter change.
    // A changed request forces a refresh without the full-screen loader. An unchanged one only
    // ensures data exists.
    LaunchedEffect(topFilters) {
        val request = currentTrialBalanceRequestState(topFilters, viewModel, -1)
        if (viewModel.updateRequestState(request))
            viewModel.loadTrialBalanceReport(topFilters.startDate, topFilters.endDate, topFilters.projectId, isRefresh = true, showFullScreenLoading = false)
        else
            viewModel.ensureLoaded(topFilters.startDate, topFilters.endDate, topFilters.projectId)
    }

    val content: @Composable () -> Unit = {
        TrialBalanceList(
            viewModel = viewModel,
            selectedStartDate = topFilters.startDate,
            selectedEndDate = topFilters.endDate,
            selectedProjectId = topFilters.projectId,
            onItemClick = { item ->
                browseNavController.navigate(Routes.AccountTransactions(
                    accountId = item.id,
                    accountName = item.name,
                    startDate = topFilters.startDate?.toString(),
                    endDate = topFilters.endDate?.toString(),
                    projectId = topFilters.projectId,
                    projectName = topFilters.projectName
                ))
            }
        )
    }

    UnifiedFilterScreenTemplate(
        content = content,
        isError = uiState.isLoadError,
        onRetry = { viewModel.loadTrialBalanceReport(topFilters.startDate, topFilters.endDate, topFilters.projectId, isRefresh = true) },
        isDateRangeLoading = uiState.isFilterLoading,
        searchState = null,
        topFilterState = topFilters,
        onTopFilterStateChange = { topFilters = it },
        showTopProjectFilter = true,
        showTopFilterSheetIcon = false,
        showProjectFilterSheet = false,
        appBar = {
            AppBar(
                text = stringResource(TextKey.trial_balance),
                isBack = true,
                onBackClick = { browseNavController.popBackStack() },
                actions = {
                    AppAnimatedIconView(
                        icon = Icons.Default.Sort,
                        iconTint = AppTheme.colors.primaryContainer,
                        onClick = { showSort.value = !showSort.value }
                    )
                    AppSpacer(
                        width = 8.dp
                    )
                    if (isCompactWidth) {
                        // Compact width groups export and print behind this menu. Wider layouts
                        // show them as separate icons below.
                        AppAnimatedIconView(
                            icon = Icons.Default.MoreVert,
                            iconTint = AppTheme.colors.primaryContainer,
                            onClick = { showMenu.value = !showMenu.value }
                        )
                    }
                    else {
                        AppAnimatedIconView(
                            icon = Icons.Default.FileDownload,
                            iconTint = AppTheme.colors.primaryContainer,
                            onClick = {
                                if (canUseExcel) {
                                    viewModel.shareTrialBalanceExcelDocument(
                                        startDate = topFilters.startDate,
                                        endDate = topFilters.endDate,
                                        projectId = topFilters.projectId
                                    )
                                } else {
                                    viewModel.shareTrialBalanceDocument(
                                        startDate = topFilters.startDate,
                                        endDate = topFilters.endDate,
                                        projectId = topFilters.projectId
                                    )
                                }
                            }
                        )
                        AppSpacer(
                            width = 8.dp
                        )
                        // Only this icon shows print progress. The menu entry starts the same
                        // handler but shows no loading state.
                        AppAnimatedIconView(
                            icon = Icons.Default.Print,
                            isLoading = isPrintLoading.value,
                            iconTint = AppTheme.colors.primaryContainer,
                            onClick = handlePrint
                        )
                    }

                    Popup(
                        show = showMenu.value,
                        items = popupItems,
                        onDismiss = { showMenu.value = false }
                    )
                }
            )
        }
    )

    if (showSort.value) {
        DataUpdateAsc(
            onDismiss = { showSort.value = false },
            list = currentTrialBalanceSortValues(topFilters, viewModel)
                .map { value ->
                    AscItem(
                        value = value,
                        label = mapToTrialBalanceOrderColumnName(value)
                    )
                },
            defaultValue = TrialBalanceOrderColumn.NAME_VALUE
        ) {
            val request = currentTrialBalanceRequestState(topFilters, viewModel, -1)
            // enumValueOf throws IllegalArgumentException unless the value exactly matches a
            // constant name. The sort list must therefore only hold values that match
            // TrialBalanceOrderColumn constants.
            val orderColumn = enumValueOf<TrialBalanceOrderColumn>(it.value)
            // The new order column is layered onto the request built from the current filters. The
            // report reloads only when the view model accepts it as a change.
            if (viewModel.updateRequestState(
                    request.copy(
                        orderColumn = orderColumn
                    ),
                    appliedFrom = null,
                    updateFromSortDialog = true
                )
            )
                viewModel.loadTrialBalanceReport(topFilters.startDate, topFilters.endDate, topFilters.projectId, isRefresh = true, showFullScreenLoading = false)
        }
    }
}

private fun currentTrialBalanceRequestState(
    topFilters: SourceDetailFilterState,
    viewModel: TrialBalanceViewModel,
    limit: Int
): TrialBalanceRequestState {
    // Fields not set below, such as the order column, carry over from the selected request. If
    // there is no selected request, or it is of another type, the defaults are used instead.
    val current = (viewModel.uiState.value.selectedRequest as? TrialBalanceRequestState) ?: TrialBalanceRequestState()
    return current.copy(
        createdAtGte = topFilters.startDate?.toString(),
        createdAtLte = topFilters.endDate?.toString(),
        projectId = topFilters.projectId,
        projectName = topFilters.projectName,
        limit = limit
    )
}

private fun currentTrialBalanceSortValues(
    topFilters: SourceDetailFilterState,
    viewModel: TrialBalanceViewModel
): List<String> {
    // This order sets the order of the entries shown in the sort dialog.
    return listOf(
        TrialBalanceOrderColumn.NAME_VALUE,
        TrialBalanceOrderColumn.ID_VALUE
    )
}

private fun mapToTrialBalanceOrderColumnName(column: String): String {
    // Unknown values fall back to the raw column string as their label.
    return when (column) {
        TrialBalanceOrderColumn.NAME_VALUE -> "Account Name"
        TrialBalanceOrderColumn.ID_VALUE -> "Account Id"
        else -> column
    }
}
