package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.EditFinancialRequest
import com.garvatia.aino.data.model.EditFinancialYearRequest
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.PreferenceImageFormat
import com.garvatia.aino.data.model.PreferenceItemResponse
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.data.model.WarehouseSystemType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.component.screenContentMaxWidth
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.model.TabItem
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingEndPortraitTop
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.kmp.ui.utils.stringResource
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun FinancialSettingScreen(
    navHostController: NavHostController
) {
    // The NavHostController is handed to the view model as a Koin parameter so it can handle back
    // navigation itself.
    val viewModel: FinancialSettingViewModel =
        koinViewModel<FinancialSettingViewModel>(vmClass = FinancialSettingViewModel::class) { parametersOf(navHostController) }
    val state by viewModel.collectAsState()
    // Both values are captured once, on first composition. If the state does not hold one yet, a
    // platform or Koin lookup supplies it, and the effects below push that value back into the
    // view model.
    val activity = remember { state.activity ?: getActivityOrNull() }
    val businessId = remember { state.businessId ?: getKoin().getBusinessId() }
    // A local holder is used because BusinessLogoTab takes a MutableState it can write into
    // directly.
    val businessLogoBytes = remember { mutableStateOf(state.businessLogoBytes) }

    LaunchedEffect(state.activity) {
        // Only fills the view model when it has no activity, so a value already held there is
        // never overwritten.
        if (state.activity == null) viewModel.setActivity(activity)
    }
    LaunchedEffect(state.businessId) {
        // Same rule as for the activity. The remembered businessId is also what the content below
        // receives.
        if (state.businessId == null) viewModel.setBusinessId(businessId)
    }
    LaunchedEffect(state.businessLogoBytes) {
        // ByteArray equality is by reference, so contents are compared. This keeps an array with
        // the same bytes from replacing the local value. Two nulls count as equal here.
        if (!state.businessLogoBytes.contentEquals(businessLogoBytes.value))
            businessLogoBytes.value = state.businessLogoBytes
    }

    // Text is resolved here and passed down as plain strings, so the content composable does not
    // look up TextKey itself.
    FinancialSettingContent(
        isLoading = state.isLoading,
        isSaving = state.isSaving,
        isFinancialInformationLoaded = state.isFinancialInformationLoaded,
        isFinancialYearInformationLoaded = state.isFinancialYearInformationLoaded,
        isBusinessLogoLoaded = state.isBusinessLogoLoaded,
        arePreferencesLoaded = state.arePreferencesLoaded,
        areAccountsLoaded = state.areAccountsLoaded,
        warehouseSystemItems = state.warehouseSystemItems,
        warehouseEvaluationItems = state.warehouseEvaluationItems,
        calendarItems = state.calendarItems,
        selectedWarehouseSystem = state.selectedWarehouseSystem,
        selectedWarehouseEvaluation = state.selectedWarehouseEvaluation,
        selectedCurrency = state.selectedCurrency,
        selectedCalendar = state.selectedCalendar,
        vatValue = state.vatValue,
        startDateValue = state.startDateValue,
        endDateValue = state.endDateValue,
        financialYearTitleValue = state.financialYearTitleValue,
        businessLogoBytes = businessLogoBytes,
        businessLogoUrl = remember { mutableStateOf(state.businessLogoUrl) },
        imageSelectionErrorMessage = state.imageSelectionErrorMessage,
        onBusinessLogoChange = { bytes, extension -> viewModel.updateBusinessLogo(bytes, extension) },
        onBusinessLogoClear = { viewModel.clearBusinessLogo() },
        snackBarHostState = LocalSnackBarHost.current,
        onBackClick = { viewModel.onBack() },
        businessId = businessId,
        financialYearId = state.currentFinancialYearId,
        onWarehouseSystemChange = { value ->
            viewModel.onIntent(FinancialSettingIntent.UpdateWarehouseSystem(value))
        },
        onWarehouseEvaluationChange = { value ->
            viewModel.onIntent(FinancialSettingIntent.UpdateWarehouseEvaluation(value))
        },
        onCalendarChange = { value ->
            viewModel.onIntent(FinancialSettingIntent.UpdateCalendar(value))
        },
        onVatChange = { value ->
            viewModel.onIntent(FinancialSettingIntent.UpdateVat(value))
        },
        onFinancialYearChange = { startDate, endDate, title ->
            viewModel.onIntent(FinancialSettingIntent.UpdateFinancialYear(startDate, endDate, title))
        },
        onSaveFinancial = { payload ->
            viewModel.onIntent(FinancialSettingIntent.SaveFinancialInformation(payload))
        },
        onSaveFinancialYear = { payload ->
            viewModel.onIntent(FinancialSettingIntent.SaveFinancialYear(payload))
        },
        onSaveBusinessLogo = { viewModel.saveBusinessLogo() },
        preferences = state.preferences,
        onSavePreferences = { payload ->
            viewModel.onIntent(FinancialSettingIntent.SavePreferences(payload))
        },
        vatRateLabel = stringResource(TextKey.vat_rate),
        requiredFieldMessage = stringResource(TextKey.this_field_is_required),
        startDateLabel = stringResource(TextKey.start_date),
        endDateLabel = stringResource(TextKey.end_date),
        financialYearTitleLabel = stringResource(TextKey.fiscal_year_title),
        startDateRequiredMessage = stringResource(TextKey.start_date_is_required),
        endDateRequiredMessage = stringResource(TextKey.end_date_is_required),
        financialYearTitleRequiredMessage = stringResource(TextKey.fiscal_year_title_is_required),
        startDateBeforeEndMessage = stringResource(TextKey.date_must_be_before),
        vatRangeErrorMessage = stringResource(TextKey.vat_rate_range),
        defaultContactId = state.defaultContactId,
        defaultContactName = state.defaultContactName,
        accountItems = state.accountItems,
        isUpdatingInvoiceDocuments = state.isUpdatingInvoiceDocuments,
        isUpdatingContactCashFlowDocuments = state.isUpdatingContactCashFlowDocuments,
        onUpdateInvoiceDocuments = {
            viewModel.onIntent(FinancialSettingIntent.UpdateInvoiceDocuments)
        },
        onUpdateContactCashFlowDocuments = {
            viewModel.onIntent(FinancialSettingIntent.UpdateContactCashFlowDocuments)
        }
    )
}

@Composable
private fun FinancialSettingContent(
    isLoading: Boolean,
    isSaving: Boolean,
    isFinancialInformationLoaded: Boolean,
    isFinancialYearInformationLoaded: Boolean,
    isBusinessLogoLoaded: Boolean,
    arePreferencesLoaded: Boolean,
    areAccountsLoaded: Boolean,
    warehouseSystemItems: SnapshotStateList<SimpleListItem>,
    warehouseEvaluationItems: SnapshotStateList<SimpleListItem>,
    calendarItems: SnapshotStateList<SimpleListItem>,
    selectedWarehouseSystem: WarehouseSystemType?,
    selectedWarehouseEvaluation: WarehouseEvaluationMethod?,
    selectedCurrency: Currency?,
    selectedCalendar: CalendarType,
    vatValue: String,
    startDateValue: LocalDateTime,
    endDateValue: LocalDateTime,
    financialYearTitleValue: String,
    snackBarHostState: StackedSnakbarHostState,
    onBackClick: () -> Unit,
    onWarehouseSystemChange: (WarehouseSystemType) -> Unit,
    onWarehouseEvaluationChange: (WarehouseEvaluationMethod) -> Unit,
    onCalendarChange: (CalendarType) -> Unit,
    onSaveFinancial: (EditFinancialRequest) -> Unit,
    onSaveFinancialYear: (EditFinancialYearRequest) -> Unit,
    onSaveBusinessLogo: () -> Unit,
    businessLogoBytes: MutableState<ByteArray?>,
    businessLogoUrl: MutableState<String?>,
    imageSelectionErrorMessage: String,
    onBusinessLogoChange: (ByteArray, PreferenceImageFormat) -> Unit,
    onBusinessLogoClear: () -> Unit,
    businessId: Long,
    financialYearId: Long,
    onVatChange: (String) -> Unit,
    onFinancialYearChange: (String, LocalDateTime, LocalDateTime) -> Unit,
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    onSavePreferences: (EditPreferenceRequest) -> Unit,
    vatRateLabel: String,
    requiredFieldMessage: String,
    startDateLabel: String,
    endDateLabel: String,
    financialYearTitleLabel: String,
    startDateRequiredMessage: String,
    endDateRequiredMessage: String,
    financialYearTitleRequiredMessage: String,
    startDateBeforeEndMessage: String,
    vatRangeErrorMessage: String,
    defaultContactId: MutableState<Long>,
    defaultContactName: MutableState<String>,
    accountItems: SnapshotStateList<AccountItemResponse>,
    isUpdatingInvoiceDocuments: Boolean,
    isUpdatingContactCashFlowDocuments: Boolean,
    onUpdateInvoiceDocuments: () -> Unit,
    onUpdateContactCashFlowDocuments: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The page count must equal the size of tabItems and the number of page branches below. Adding
    // a tab means changing all three.
    val pagerState = rememberPagerState(pageCount = { 7 })

    // Saving is only possible once the data shown on the current tab has been loaded
    val isSaveEnabled = !isLoading && !isSaving && when (pagerState.currentPage) {
        0 -> isFinancialInformationLoaded
        // The fiscal year tab also needs the financial information loaded, because it is given the
        // calendar type selected on tab 0.
        1 -> isFinancialYearInformationLoaded && isFinancialInformationLoaded
        2 -> isBusinessLogoLoaded
        3 -> arePreferencesLoaded
        // The default accounts tab reads saved preferences and also needs the account list to fill
        // its pickers.
        4 -> arePreferencesLoaded && areAccountsLoaded
        else -> false
    }

    // Each tab with a form watches its own trigger, and the save button writes Unit into it to ask
    // that tab to validate and submit. The default structural equality policy treats writing Unit
    // over Unit as no change, so a second save only registers if the watching tab puts it back to
    // null after handling it.
    var financialInfoSubmit = remember { mutableStateOf<Any?>(null) }
    var fiscalYearSubmit = remember { mutableStateOf<Any?>(null) }
    var invoiceSettingsSubmit = remember { mutableStateOf<Any?>(null) }
    var defaultAccountsSubmit = remember { mutableStateOf<Any?>(null) }

    val financialInfoTabTitle = stringResource(TextKey.financial_information)
    val fiscalYearTabTitle = stringResource(TextKey.fiscal_year_information)
    val businessLogoTabTitle = stringResource(TextKey.business_logo)
    val invoiceSettingsTabTitle = stringResource(TextKey.invoice_settings)
    val defaultAccountsTabTitle = stringResource(TextKey.default_accounts)
    val updateInformationTabTitle = stringResource(TextKey.update_information)
    val priceListsTabTitle = stringResource(TextKey.price_lists)

    // The list is keyed on the resolved titles, so it is rebuilt when the language changes. The
    // list order fixes each tab's page index.
    val tabItems = remember(
        financialInfoTabTitle,
        fiscalYearTabTitle,
        businessLogoTabTitle,
        invoiceSettingsTabTitle,
        defaultAccountsTabTitle,
        updateInformationTabTitle,
        priceListsTabTitle
    ) {
        listOf(
            TabItem(title = financialInfoTabTitle),
            TabItem(title = fiscalYearTabTitle),
            TabItem(title = businessLogoTabTitle),
            TabItem(title = invoiceSettingsTabTitle),
            TabItem(title = defaultAccountsTabTitle),
            TabItem(title = updateInformationTabTitle),
            TabItem(title = priceListsTabTitle)
        )
    }

    // Wider than LG gives two columns. Every tab adds a single item spanning all columns, so that
    // item fills the row either way.
    val detailGridColumns = if (LocalWindowSize.current.width.isGreaterThan(WindowType.LG)) 2 else 1

    // Remembering on pagerState and scope keeps the same lambda across recompositions.
    // scrollToPage jumps straight to the page without animating.
    val onTabSelected: (Int) -> Unit = remember(pagerState, scope) {
        { index ->
            scope.launch {
                pagerState.scrollToPage(index)
            }
        }
    }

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
                .screenContentMaxWidth(),
            topBar = {
                SubHeader(
                    modifier = Modifier
                        .fillMaxWidth(),
                    title = stringResource(TextKey.financial_information),
                    onBackClick = onBackClick,
                    onSaveClick = {
                        if (isSaveEnabled) {
                            // These page numbers must match the ones in isSaveEnabled and the tab
                            // order in tabItems. A page with no branch here has nothing to save
                            // from the header.
                            when (pagerState.currentPage) {
                                0 -> financialInfoSubmit.value = Unit
                                1 -> fiscalYearSubmit.value = Unit
                                // The logo tab gets no trigger. Its save goes straight to the view
                                // model.
                                2 -> onSaveBusinessLogo()
                                3 -> invoiceSettingsSubmit.value = Unit
                                4 -> defaultAccountsSubmit.value = Unit
                            }
                        }
                    },
                    isSaveEnabled = isSaveEnabled,
                    useNavigationIconAsAction = false
                )
            },
            containerColor = MaterialTheme.colorScheme.surface
        ) { contentPadding ->
            HorizontalTabRow(
                pagerState = pagerState,
                tabItems = tabItems,
                onTabSelected = onTabSelected
            ) { page ->
                when (page) {
                    // The grid tabs apply the Scaffold's top and bottom content padding
                    // themselves, so content is not drawn under the header.
                    0 -> InfoList(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(
                                top = contentPadding.calculateTopPadding(),
                                bottom = contentPadding.calculateBottomPadding()
                            ),
                        gridCells = GridCells.Fixed(detailGridColumns),
                        content = {
                            item(span = { GridItemSpan(detailGridColumns) }) {
                                FinancialInfoTab(
                                    warehouseSystemItems = warehouseSystemItems,
                                    warehouseEvaluationItems = warehouseEvaluationItems,
                                    selectedWarehouseSystem = selectedWarehouseSystem,
                                    selectedWarehouseEvaluation = selectedWarehouseEvaluation,
                                    selectedCurrency = selectedCurrency,
                                    vatValue = vatValue,
                                    calendarItems = calendarItems,
                                    selectedCalendar = selectedCalendar,
                                    onWarehouseSystemChange = onWarehouseSystemChange,
                                    onWarehouseEvaluationChange = onWarehouseEvaluationChange,
                                    onCalendarChange = onCalendarChange,
                                    vatRateLabel = vatRateLabel,
                                    requiredFieldMessage = requiredFieldMessage,
                                    onVatChange = onVatChange,
                                    vatRangeErrorMessage = vatRangeErrorMessage,
                                    submitTrigger = financialInfoSubmit,
                                    onSave = { payload ->
                                        onSaveFinancial(payload)
                                    }
                                )
                            }
                        }
                    )

                    1 -> InfoList(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(
                                top = contentPadding.calculateTopPadding(),
                                bottom = contentPadding.calculateBottomPadding()
                            ),
                        gridCells = GridCells.Fixed(detailGridColumns),
                        content = {
                            item(span = { GridItemSpan(detailGridColumns) }) {
                                FinancialYearTab(
                                    startDateValue = startDateValue,
                                    endDateValue = endDateValue,
                                    financialYearTitleValue = financialYearTitleValue,
                                    calendarType = selectedCalendar,
                                    financialYearId = financialYearId,
                                    startDateLabel = startDateLabel,
                                    endDateLabel = endDateLabel,
                                    financialYearTitleLabel = financialYearTitleLabel,
                                    requiredFieldMessage = requiredFieldMessage,
                                    startDateRequiredMessage = startDateRequiredMessage,
                                    endDateRequiredMessage = endDateRequiredMessage,
                                    financialYearTitleRequiredMessage = financialYearTitleRequiredMessage,
                                    startDateBeforeEndMessage = startDateBeforeEndMessage,
                                    submitTrigger = fiscalYearSubmit,
                                    onDateRangeChange = { title, startDate, endDate ->
                                        onFinancialYearChange(title, startDate, endDate)
                                    },
                                    onSave = { payload ->
                                        onSaveFinancialYear(payload)
                                    }
                                )
                            }
                        }
                    )

                    2 -> InfoList(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(
                                top = contentPadding.calculateTopPadding(),
                                bottom = contentPadding.calculateBottomPadding()
                            ),
                        gridCells = GridCells.Fixed(detailGridColumns),
                        content = {
                            item(span = { GridItemSpan(detailGridColumns) }) {
                                BusinessLogoTab(
                                    businessLogoBytes = businessLogoBytes,
                                    businessLogoUrl = businessLogoUrl,
                                    onImageChange = { bytes, format ->
                                        onBusinessLogoChange(bytes, format)
                                    },
                                    onImageClear = {
                                        onBusinessLogoClear()
                                    },
                                    snackBarHostState = snackBarHostState,
                                    imageSelectionErrorMessage = imageSelectionErrorMessage
                                )
                            }
                        }
                    )

                    // This tab and the default accounts tab are placed without the InfoList
                    // wrapper, and the Scaffold content padding is not applied to them here.
                    3 -> InvoiceSettingsTab(
                        preferences = preferences,
                        businessId = businessId,
                        financialYearId = financialYearId,
                        onSave = { key, value ->
                            onSavePreferences(
                                EditPreferenceRequest(
                                    preferenceKey = key,
                                    preferenceValue = value
                                )
                            )
                        },
                        submitTrigger = invoiceSettingsSubmit
                    )

                    4 -> DefaultAccountsTab(
                        preferences = preferences,
                        defaultContactId = defaultContactId,
                        defaultContactName = defaultContactName,
                        onSave = { key, id, name ->
                            onSavePreferences(
                                EditPreferenceRequest(
                                    preferenceKey = key,
                                    preferenceValue = if (id != null)
                                        "${id}SEPARATORaino_list_json$name"
                                    else
                                        ""
                                )
                            )
                        },
                        accountItems = accountItems,
                        modifier = Modifier.fillMaxSize(),
                        submitTrigger = defaultAccountsSubmit
                    )

                    5 -> InfoList(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(
                                top = contentPadding.calculateTopPadding(),
                                bottom = contentPadding.calculateBottomPadding()
                            ),
                        gridCells = GridCells.Fixed(detailGridColumns),
                        content = {
                            item(span = { GridItemSpan(detailGridColumns) }) {
                                // Each update action has its own busy flag, so the two document
                                // updates can show progress independently.
                                UpdateInformationTab(
                                    isUpdatingInvoiceDocuments = isUpdatingInvoiceDocuments,
                                    isUpdatingContactCashFlowDocuments = isUpdatingContactCashFlowDocuments,
                                    onUpdateInvoiceDocuments = onUpdateInvoiceDocuments,
                                    onUpdateContactCashFlowDocuments = onUpdateContactCashFlowDocuments
                                )
                            }
                        }
                    )

                    6 -> InfoList(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(
                                top = contentPadding.calculateTopPadding(),
                                bottom = contentPadding.calculateBottomPadding()
                            ),
                        gridCells = GridCells.Fixed(detailGridColumns),
                        content = {
                            item(span = { GridItemSpan(detailGridColumns) }) {
                                // Price list changes are saved through onSave as they happen.
                                // There is no submit trigger, since the header save is disabled on
                                // this page.
                                PriceListsTab(
                                    preferences = preferences,
                                    onSave = { key, value ->
                                        onSavePreferences(
                                            EditPreferenceRequest(
                                                preferenceKey = key,
                                                preferenceValue = value
                                            )
                                        )
                                    }
                                )
                            }
                        }
                    )
                }
            }
        }
    }
    // Drawn after the Column so it sits above the whole screen while loading. The surface colour
    // at 0.4 alpha lets the content show through dimmed.
    if (isLoading) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.4f)),
            contentAlignment = Alignment.Center
        ) {
            CircularWavyProgressIndicator(
                modifier = Modifier
                    .size(35.dp),
                stroke = rememberStroke(5.dp),
                trackStroke = rememberStroke(5.dp)
            )
        }
    }
}
