/*
 * Builds the financial settings screen: a tab row over a seven-page pager whose pages edit
 * financial information, the fiscal year, the business logo, invoice switches, default accounts,
 * data updates and price lists. The public entry resolves the view models and helpers through Koin
 * and passes them to the private screen, which starts the loads once, copies each Success into
 * local state holders, and hands those holders and the change and save callbacks down through
 * FinancialSettingContentPage to FinancialSettingPage. Each form tab writes a save closure into
 * one of four *TabOnSave holders the first time it is composed. The top bar's ✓ button runs every
 * closure stored so far, plus the logo save when the logo page is showing. Saves and loads go to
 * FinancialSettingViewModel, the account list comes from AccountViewModel, and many small
 * functions near the end adapt argument names and shapes to the shared components.
 */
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
import org.koin.compose.koinInject
import androidx.compose.runtime.toMutableStateList
import com.garvatia.aino.kmp.ui.theme.localSnackBarHostState
import org.koin.core.parameter.parametersOf
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.component.ScrollLazyVerticalGrid
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.utils.textToDecimal
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.focus.FocusRequester
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getDateFormat
import kotlinx.datetime.LocalDate
import kotlinx.datetime.atTime
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.generated.resources.Res
import io.github.vinceglb.filekit.dialogs.openFilePicker
import io.github.vinceglb.filekit.name
import com.garvatia.aino.platform.toCropImageBitmap
import com.adamglin.phosphoricons.duotone.IdentificationCard
import com.adamglin.phosphoricons.duotone.MapPin
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropCompressionOptions
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropDialog
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropImageResult
import com.garvatia.aino.platform.businessLogo
import io.github.vinceglb.filekit.ImageFormat
import kotlinx.coroutines.flow.collectLatest
import org.jetbrains.compose.resources.vectorResource
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.garvatia.aino.kmp.ui.component.MyBox
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.screen.dialog.ConfirmDialog
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import androidx.compose.runtime.mutableStateListOf
import com.garvatia.aino.data.model.PreferenceItemRequest
import androidx.compose.runtime.DisposableEffect
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ListStar
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.adamglin.phosphoricons.duotone.CheckCircle
import com.adamglin.phosphoricons.duotone.CircleHalf
import com.adamglin.phosphoricons.duotone.CurrencyCircleDollar
import com.adamglin.phosphoricons.duotone.EyeSlash
import com.adamglin.phosphoricons.duotone.Percent
import com.adamglin.phosphoricons.duotone.Repeat
import com.garvatia.aino.utils.toPrefString
import com.garvatia.aino.data.model.FinancialInformationResponse
import com.garvatia.aino.data.model.FinancialYearInformationResponse
import com.garvatia.aino.kmp.ui.screen.business.currencyName
import com.garvatia.aino.utils.AppConfig
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.endOfDay
import com.garvatia.aino.utils.startOfDay
import com.garvatia.aino.utils.toDateSlashString
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal
import io.ktor.util.date.getTimeMillis
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.PreferencesFKeys
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.AppBarButton
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.FinancialSettingViewModel
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.key
import androidx.compose.foundation.pager.HorizontalPager
import com.garvatia.aino.kmp.ui.component.MyTab
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import com.adamglin.phosphoricons.duotone.Stack
import com.adamglin.phosphoricons.duotone.Warehouse
import com.garvatia.aino.kmp.ui.component.CustomTextField
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.phosphoricons.duotone.CalendarBlank
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import com.garvatia.aino.kmp.ui.component.DateTextField
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.sp
import com.adamglin.phosphoricons.duotone.ArrowsClockwise
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.kmp.ui.component.CheckableCard

/**
 * Public entry of the screen. It takes the financial, contact and account view models, the
 * preference helpers and the current business from Koin, and the stacked snackbar host from its
 * composition local. It passes them through FinancialSettingScreenRecompose to the private
 * FinancialSettingScreen overload. That overload takes eight parameters, so the eight-argument
 * call there cannot resolve back to this one-parameter function.
 */
@Composable
fun FinancialSettingScreen(
    navHostController: NavHostController
) {
    FinancialSettingScreenRecompose(
        viewModel = koinViewModel(),
        businessNavController = navHostController,
        snackBarHostState = localSnackBarHostState.current,
        preferencesHelper = koinInject(),
        preferencesFKeys = koinInject(),
        currentBusiness = koinInject(),
        contactViewModel = koinViewModel(),
        accountViewModel = koinViewModel()
    )
}

// Joins the view model's separate states to the top bar, the tab pager and the *TabOnSave holders.
@Composable
private fun FinancialSettingScreen(
    viewModel: FinancialSettingViewModel,
    businessNavController: NavHostController,
    snackBarHostState: StackedSnakbarHostState,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    currentBusiness: BusinessValue?,
    contactViewModel: ContactViewModel,
    accountViewModel: AccountViewModel
) {
    // Used only to launch the animated page scroll after a tab tap; Compose cancels it when the
    // screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Seven pages, one per title in tabItems below. canSaveCurrentTab and FinancialSettingPage
    // both switch on the page index, so the titles, those two switches and this count must stay in
    // the same order and size.
    val pagerState = rememberPagerState(pageCount = { 7 })
    // Keyed on Unit, so the five loads start once each time the screen enters composition and are
    // not repeated on recomposition; their results come back through the view model states read
    // just below.
    LaunchedEffect(Unit) {
        viewModel.loadFinancialInformation()
        viewModel.loadFinancialYearInformation()
        viewModel.loadPreferences()
        viewModel.loadBusinessLogo()
        // The account list feeds the default-account pickers; its results are mirrored into
        // accountItems further down.
        accountViewModel.getAccountList()
    }
    // Reading .value here subscribes this composable to each state. Every new load result
    // recomposes the screen and restarts the LaunchedEffect keyed on that result.
    val financialInformation = viewModel.financialInformationData.value
    val financialYearInformation = viewModel.financialYearInformationData.value
    val preferenceList = viewModel.preferenceData.value
    val businessLogo = viewModel.businessLogoData.value
    // Builds a lookup by preference name. The map is empty until the preference load is a Success,
    // items with a null name are dropped, and when two items share a name the later one wins,
    // because toMap keeps the last pair. The map is rebuilt on every recomposition and shared by
    // the invoice, default-account and price-list pages.
    val preferences = ((preferenceList as? com.garvatia.aino.data.model.State.Success)?.data?.preferences.orEmpty())
        .mapNotNull { item -> item.name?.let { it to item } }.toMap()
    // Holds the loaded accounts in a snapshot list, so the default-account page recomposes when
    // the list is refilled. Like every holder below, it lives only while the screen stays in
    // composition, because it uses plain remember.
    val accountItems = remember { mutableStateListOf<AccountItemResponse>() }
    // VAT text as typed. It is first filled from the loaded tax, then updated on every keystroke
    // through onVatChange, and the financial tab's text field resyncs from it.
    val vatValue = remember { mutableStateOf("") }
    val selectedWarehouseSystem = remember { mutableStateOf<WarehouseSystemType?>(null) }
    val selectedWarehouseEvaluation = remember { mutableStateOf<WarehouseEvaluationMethod?>(null) }
    // Stays null until financial information loads. financialInfoGridContent adds no grid items
    // while this, the warehouse system or the warehouse evaluation is still null.
    val selectedCurrency = remember { mutableStateOf<Currency?>(null) }
    // Null means no calendar has been chosen or loaded yet. The page argument below then falls
    // back to the business's calendar, and after that to the first CalendarType entry.
    val selectedCalendar = remember { mutableStateOf<CalendarType?>(null) }
    val financialYearTitle = remember { mutableStateOf("") }
    val startDate = remember { mutableStateOf<LocalDateTime?>(null) }
    val endDate = remember { mutableStateOf<LocalDateTime?>(null) }
    // Logo bytes shown on the logo page. When set, they take priority over businessLogoUrl when
    // the preview request is built.
    val businessLogoBytes = remember { mutableStateOf<ByteArray?>(null) }
    val businessLogoUrl = remember { mutableStateOf<String?>(null) }
    // The upload that the ✓ button sends from the logo page. It is non-null only after a crop has
    // produced both bytes and a format, and it goes back to null when the logo is cleared.
    val businessLogoUpload = remember { mutableStateOf<PreferenceImageUpload?>(null) }
    val defaultContactId = remember { mutableStateOf<Long?>(null) }
    val defaultContactName = remember { mutableStateOf("") }
    // Save holders. Each form tab writes its save closure here once, when it is first composed,
    // and the ✓ button invokes whatever is stored at click time. A holder stays null until its
    // page has been shown, so tabs the user never opened are skipped when saving.
    val financialTabOnSave = remember { mutableStateOf<(() -> Unit)?>(null) }
    val financialYearTabOnSave = remember { mutableStateOf<(() -> Unit)?>(null) }
    val invoiceTabOnSave = remember { mutableStateOf<(() -> Unit)?>(null) }
    val defaultAccountsTabOnSave = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Restarts for each new state object. Only a Success with data copies the values in, so a
    // later Loading or Error leaves the fields as they were.
    LaunchedEffect(financialInformation) {
        if (financialInformation is com.garvatia.aino.data.model.State.Success) financialInformation.data?.let { info ->
            populateFinancialInfo(
                info, vatValue, selectedWarehouseSystem, selectedWarehouseEvaluation, selectedCurrency, selectedCalendar
            )
        }
    }
    // Same rule for the fiscal year: the title and both dates are replaced together, and only by a
    // Success with data.
    LaunchedEffect(financialYearInformation) {
        if (financialYearInformation is com.garvatia.aino.data.model.State.Success) financialYearInformation.data?.let { info ->
            financialYearTitle.value = info.financialYearTitle
            startDate.value = info.startDate
            endDate.value = info.endDate
        }
    }
    val accountList = accountViewModel.accountListData.value
    // Refills the shared list in place on each Success and drops null entries. Clearing first
    // keeps accounts from an earlier load out of the list; Loading and Error leave the list
    // untouched.
    LaunchedEffect(accountList) {
        if (accountList is com.garvatia.aino.data.model.State.Success) {
            accountItems.clear()
            accountItems.addAll(accountList.data.orEmpty().filterNotNull())
        }
    }
    LaunchedEffect(businessLogo) {
        // Copies the loaded bytes whenever the logo load succeeds. This also replaces any bytes
        // that were picked but not yet saved, and a Success with null data clears the preview
        // bytes.
        if (businessLogo is com.garvatia.aino.data.model.State.Success) businessLogoBytes.value = businessLogo.data
    }
    // True while any of the four edit calls is Loading, and the ✓ button shows progress from it.
    // The two document-update calls are tracked separately, and only the data-update page reads
    // them.
    val isSaving = listOf(
        viewModel.editFinancialData.value, viewModel.editFinancialYearData.value,
        viewModel.editPreferenceData.value, viewModel.editBusinessLogoData.value
    ).any { it is com.garvatia.aino.data.model.State.Loading }
    // Gates the ✓ button by the page in view. Page 0 needs financial information. Page 1 needs
    // both the fiscal year and financial information. Page 2 is blocked only while the logo is
    // loading. Pages 3 and 4 need the preferences, and pages 5 and 6 never enable it.
    val canSaveCurrentTab = when (pagerState.currentPage) {
        0 -> financialInformation is com.garvatia.aino.data.model.State.Success
        1 -> financialYearInformation is com.garvatia.aino.data.model.State.Success && financialInformation is com.garvatia.aino.data.model.State.Success
        // A failed logo load does not block this page; only Loading does, so a new logo can still
        // be picked and sent after an Error.
        2 -> businessLogo !is com.garvatia.aino.data.model.State.Loading
        3, 4 -> preferenceList is com.garvatia.aino.data.model.State.Success
        else -> false
    }
    // Titles in page order. The pager, canSaveCurrentTab and FinancialSettingPage all rely on this
    // order; for example, index 2 must stay the business logo page.
    val tabItems = listOf(
        TextKey.financial_information, TextKey.fiscal_year_information, TextKey.business_logo,
        TextKey.invoice_settings, TextKey.default_accounts, TextKey.update_information, TextKey.price_lists
    ).map { TabItem(title = stringResource(it)) }
    // The top bar receives the four save holders themselves, not their values, so a click reads
    // whatever each tab has registered by then. The body rebuilds the three dropdown lists from
    // the enum entries on every recomposition, with each item's id set to the entry's ordinal and
    // its key set to the entry's name. The calendar falls back from the local choice to the
    // business's calendar and then to the first entry. businessId and financialYearId become 0
    // when no business is current.
    Scaffold(
        topBar = {
            financialSettingContentTopBar(
                pagerState = pagerState,
                onBack = { businessNavController.navigateUp() },
                canSaveCurrentTab = canSaveCurrentTab,
                onSaveBusinessLogo = { viewModel.editBusinessLogo(businessLogoUpload.value) },
                isSaving = isSaving,
                saveFinancialTabAction = financialTabOnSave,
                saveFinancialYearAction = financialYearTabOnSave,
                saveInvoiceAction = invoiceTabOnSave,
                saveDefaultAccountsAction = defaultAccountsTabOnSave
            )
        }
    ) { paddingValues ->
        FinancialSettingContentPage(
            pagerState = pagerState,
            tabItems = tabItems,
            onTabSelected = { index -> onTabSelected(pagerState, coroutineScope, index) },
            gridColumns = if (LocalWindowSize.current.width.isGreaterThan(WindowType.LG)) 2 else 1,
            warehouseSystemItems = WarehouseSystemType.entries
                .map { SimpleListItem(id = it.ordinal.toLong(), key = it.name, name = warehouseSystemName(it)) }.toMutableStateList(),
            warehouseEvaluationItems = WarehouseEvaluationMethod.entries
                .map { SimpleListItem(id = it.ordinal.toLong(), key = it.name, name = warehouseEvaluationName(it)) }.toMutableStateList(),
            calendarItems = CalendarType.entries
                .map { SimpleListItem(id = it.ordinal.toLong(), key = it.name, name = calendarTypeName(it)) }.toMutableStateList(),
            selectedWarehouseSystem = selectedWarehouseSystem.value,
            selectedWarehouseEvaluation = selectedWarehouseEvaluation.value,
            selectedCurrency = selectedCurrency.value,
            selectedCalendar = selectedCalendar.value ?: currentBusiness?.calendarType ?: CalendarType.entries.first(),
            vatValue = vatValue.value,
            onWarehouseSystemChange = { selectedWarehouseSystem.value = it },
            onWarehouseEvaluationChange = { selectedWarehouseEvaluation.value = it },
            onCalendarChange = { selectedCalendar.value = it },
            onVatChange = { vatValue.value = it },
            onSaveFinancial = { request -> submitFinancial(viewModel, request) },
            vatRateLabel = stringResource(TextKey.vat_rate),
            requiredFieldMessage = stringResource(TextKey.required_field),
            vatRangeErrorMessage = stringResource(TextKey.percent_must_be_between_0_and_100),
            startDateValue = startDate.value,
            endDateValue = endDate.value,
            financialYearTitleValue = financialYearTitle.value,
            onSaveFinancialYear = { request -> submitFinancialYear(viewModel, request) },
            onFinancialYearChange = { title, startAt, endAt ->
                financialYearTitle.value = title
                startDate.value = startAt
                endDate.value = endAt
            },
            startDateLabel = stringResource(TextKey.start_date),
            endDateLabel = stringResource(TextKey.end_date),
            financialYearTitleLabel = stringResource(TextKey.fiscal_year_title),
            startDateRequiredMessage = stringResource(TextKey.fiscal_year_start_date_required),
            endDateRequiredMessage = stringResource(TextKey.fiscal_year_end_date_required),
            financialYearTitleRequiredMessage = stringResource(TextKey.fiscal_year_title_required),
            startDateBeforeEndMessage = stringResource(TextKey.end_date_must_be_after_start_date),
            businessLogoBytes = businessLogoBytes,
            businessLogoUrl = businessLogoUrl,
            onBusinessLogoChange = { bytes, format ->
                onBusinessLogoSelected(businessLogoBytes, businessLogoUrl, businessLogoUpload, bytes, format)
            },
            onBusinessLogoClear = {
                onBusinessLogoSelected(businessLogoBytes, businessLogoUrl, businessLogoUpload, null, null)
            },
            snackBarHostState = snackBarHostState,
            imageSelectionErrorMessage = stringResource(TextKey.image_was_not_selected_please_try_again),
            businessId = currentBusiness?.businessId ?: 0L,
            financialYearId = currentBusiness?.financialYearId ?: 0L,
            preferences = preferences,
            onSavePreferences = { request -> submitPreferences(viewModel, request) },
            defaultContactId = defaultContactId,
            defaultContactName = defaultContactName,
            accountItems = accountItems,
            isUpdatingInvoiceDocuments = viewModel.updateInvoiceDocumentsData.value is com.garvatia.aino.data.model.State.Loading,
            isUpdatingContactCashFlowDocuments =
                viewModel.updateContactCashFlowDocumentsData.value is com.garvatia.aino.data.model.State.Loading,
            onUpdateInvoiceDocuments = { viewModel.updateInvoiceDocuments() },
            onUpdateContactCashFlowDocuments = { viewModel.updateContactCashFlowDocuments() },
            financialTabOnSave = financialTabOnSave,
            financialYearTabOnSave = financialYearTabOnSave,
            invoiceTabOnSave = invoiceTabOnSave,
            defaultAccountsTabOnSave = defaultAccountsTabOnSave,
            paddingValues = paddingValues,
        )
    }
}

/**
 * A self-contained form of the settings body with its own pager and top bar. Its ✓ button sets one
 * of four submit triggers for the page in view, or calls onSaveBusinessLogo directly on page 2.
 * Each form tab turns its trigger into a call of its save action through registerOnSubmit. While
 * isLoading is true, a tinted box with a progress indicator is emitted after the content.
 */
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
    // Scope for tab taps; scrollToPage below jumps to the page without animating.
    val scope = rememberCoroutineScope()
    // A page state separate from the screen's pagerState. isSaveEnabled and the ✓ routing both
    // read this state's currentPage.
    val pagerState = rememberPagerState(pageCount = { 7 })

    // Saving is only possible once the data shown on the current tab has been loaded
    val isSaveEnabled = !isLoading && !isSaving && when (pagerState.currentPage) {
        0 -> isFinancialInformationLoaded
        1 -> isFinancialYearInformationLoaded && isFinancialInformationLoaded
        2 -> isBusinessLogoLoaded
        3 -> arePreferencesLoaded
        // The default-accounts page also waits for the accounts, because its pickers resolve
        // stored ids and names against them.
        4 -> arePreferencesLoaded && areAccountsLoaded
        else -> false
    }

    // Submit triggers: writing Unit asks the matching tab to save. registerOnSubmit sets the value
    // back to null after running the save, so the next Unit write is a real state change again and
    // relaunches its effect.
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

    // Keyed on all seven titles, so the list is rebuilt only when a title string changes, for
    // example after a language switch. Across other recompositions it keeps the same identity.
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

    // Two grid columns on windows wider than the LG class, otherwise one.
    val detailGridColumns = if (LocalWindowSize.current.width.isGreaterThan(WindowType.LG)) 2 else 1

    // Remembered for this pager state and scope, so the tab row receives the same lambda across
    // recompositions.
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
        // screenContentMaxWidth caps the form's width, and the surrounding Column centers it.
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
                            // The routing mirrors isSaveEnabled: pages with a form set their
                            // trigger, page 2 saves the logo at once, and pages 5 and 6 fall
                            // through with nothing to do. A second click before the trigger is
                            // reset writes the same Unit value. That is not a state change, so it
                            // starts no extra save.
                            when (pagerState.currentPage) {
                                0 -> financialInfoSubmit.value = Unit
                                1 -> fiscalYearSubmit.value = Unit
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
                    // Each form page sits in a single grid item that spans every column, with the
                    // Scaffold's top and bottom padding applied around the grid.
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
                                // The FinancialInfoTab overload near the end of the file fixes one
                                // column and connects submitTrigger to the tab's save
                                // registration.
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
                                // FinancialYearTab passes everything to FinancialYearInfoTab with
                                // one column. Dates chosen there reach onFinancialYearChange only
                                // once both ends are set.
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
                                // Logo edits go straight into the caller's byte and URL states.
                                // The save itself is the direct onSaveBusinessLogo call in the
                                // routing above.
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

                    // Each preference the invoice tab produces is wrapped in its own single-item
                    // EditPreferenceRequest, so one save sends one request per preference.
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

                    // Each default account is stored as its id and resolved name joined by a fixed
                    // separator token in one string. When the tab's value gave no readable id, an
                    // empty string is stored instead.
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

                    // Document updates run from their own cards after a confirmation dialog, not
                    // through the ✓ button.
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
                                UpdateInformationTab(
                                    isUpdatingInvoiceDocuments = isUpdatingInvoiceDocuments,
                                    isUpdatingContactCashFlowDocuments = isUpdatingContactCashFlowDocuments,
                                    onUpdateInvoiceDocuments = onUpdateInvoiceDocuments,
                                    onUpdateContactCashFlowDocuments = onUpdateContactCashFlowDocuments
                                )
                            }
                        }
                    )

                    // Price lists render their own product price tab; nothing on this page is
                    // saved by the ✓ button.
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
    // Emitted after the Column, so in a parent that stacks its children the tinted box and its 35
    // dp indicator lie over the form while isLoading is true.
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

// Financial information tab: a VAT text field kept in sync with vatValue, a lazy grid of the
// financial settings, and a save action registered with the host.
@Composable
private fun FinancialInfoTab(
    columns: Int,
    warehouseSystemItems: SnapshotStateList<SimpleListItem>,
    warehouseEvaluationItems: SnapshotStateList<SimpleListItem>,
    calendarItems: SnapshotStateList<SimpleListItem>,
    selectedWarehouseSystem: WarehouseSystemType?,
    selectedWarehouseEvaluation: WarehouseEvaluationMethod?,
    selectedCurrency: Currency?,
    selectedCalendar: CalendarType,
    vatValue: String,
    onWarehouseSystemChange: (WarehouseSystemType) -> Unit,
    onWarehouseEvaluationChange: (WarehouseEvaluationMethod) -> Unit,
    onCalendarChange: (CalendarType) -> Unit,
    onVatChange: (String) -> Unit,
    onSaveFinancial: (EditFinancialRequest) -> Unit,
    registerOnSave: (() -> Unit) -> Unit,
    vatRateLabel: String,
    requiredFieldMessage: String,
    vatRangeErrorMessage: String
) {
    // The field keeps its own TextFieldValue, seeded from vatValue. The effect below writes later
    // external values into it, such as the formatted tax once financial information loads.
    val vatField = rememberTextField(TextFieldValue(vatValue), "")

    // Restarts whenever vatValue changes, including changes that the user's own typing causes
    // through onVatChange.
    LaunchedEffect(vatValue) {
        vatField.updateText(vatValue)
    }
    // The grid items come from financialInfoGridContent, which adds nothing until the warehouse
    // system, the warehouse evaluation and the currency are all known.
    ScrollLazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        financialInfoGridContent(
            selectedWarehouseSystem,
            warehouseSystemItems,
            selectedWarehouseEvaluation,
            warehouseEvaluationItems,
            selectedCurrency,
            selectedCalendar,
            calendarItems,
            onCalendarChange,
            vatField,
            onVatChange,
            this
        )
    }
    // Rebuilt on every recomposition with the latest calendar, callback and field, and
    // rememberUpdatedState lets the closure registered below call this newest version. The request
    // carries only the calendar and the VAT decimal; the warehouse and currency values are
    // displayed but are not part of it. Validation trims the text, while textToDecimal receives it
    // exactly as typed.
    val saveFinancialAction by rememberUpdatedState {
        if (validateVatField(vatField, requiredFieldMessage, vatRangeErrorMessage)) {
            onSaveFinancial(
                EditFinancialRequest(selectedCalendar, textToDecimal(vatField.textField.value.text))
            )
        }
    }
    // Register once; the wrapper always calls the latest save action.
    LaunchedEffect(Unit) {
        registerOnSave { saveFinancialAction() }
    }
}

/**
 * Returns null unless both dates are set. Otherwise both become LocalDateTime at 00:00, so the end
 * value marks the start of the last day rather than its end. Callers treat null as a reason not to
 * report a change yet.
 */
private fun buildFinancialYearDates(
    startDate: LocalDate?,
    endDate: LocalDate?
): Pair<LocalDateTime, LocalDateTime>? {
    if (startDate == null || endDate == null) return null
    return Pair(startDate.atTime(0, 0), endDate.atTime(0, 0))
}

/**
 * Empty string for a missing date. Otherwise getDateFormat writes the date year-month-day for the
 * given calendar type.
 */
private fun formatFinancialDate(date: LocalDate?, calendarType: CalendarType): String {
    return date?.let { it.getDateFormat(DateTimeFormat.YYYY_MM_DD, calendarType) }.orEmpty()
}

/**
 * Reports the title with both dates only when both are set. With either date missing the call is
 * skipped, so a title or date edit made while one date is empty does not reach the screen's state.
 */
private fun propagateFinancialYearChange(
    field: FieldStates,
    onFinancialYearChange: (String, LocalDateTime, LocalDateTime) -> Unit,
    startDate: MutableState<LocalDate?>,
    endDate: MutableState<LocalDate?>,
    title: String
) {
    val dates = buildFinancialYearDates(startDate.value, endDate.value)
    if (dates != null) {
        val (start, end) = dates
        onFinancialYearChange(title, start, end)
    }
}

/**
 * Checks the three fields in turn, writing a message into each field's error or clearing it, and
 * returns false if any check failed. All three checks always run, so every problem shows at once
 * rather than one per save attempt.
 */
private fun validateFinancialYearFields(
    financialYearTitleField: FieldStates,
    startDateField: FieldStates,
    endDateField: FieldStates,
    startDate: LocalDate?,
    endDate: LocalDate?,
    startDateRequiredMessage: String,
    endDateRequiredMessage: String,
    financialYearTitleRequiredMessage: String,
    startDateBeforeEndMessage: String
): Boolean {
    var isValid = true

    // A missing start date is reported here. When it is missing, none of the end-date branches
    // below write the end field's error, so that error keeps whatever it showed before.
    if (startDate == null) {
        startDateField.error.value = startDateRequiredMessage
        isValid = false
    } else {
        startDateField.error.value = ""
    }

    // Order matters here. A missing end date takes precedence over the ordering check, and the
    // ordering check puts the same message on both fields. For example, a start on day 10 and an
    // end on day 5 of the same month mark both dates, while equal dates pass, because only start >
    // end fails.
    if (endDate == null) {
        endDateField.error.value = endDateRequiredMessage
        isValid = false
    } else if (startDate != null && startDate > endDate) {
        startDateField.error.value = startDateBeforeEndMessage
        endDateField.error.value = startDateBeforeEndMessage
        isValid = false
    } else if (startDate != null){
        startDateField.error.value = ""
        endDateField.error.value = ""
    }

    // Trimmed before the check, so a title made only of spaces counts as missing; the request
    // later sends the same trimmed text.
    val title = financialYearTitleField.textField.value.text.trim()
    if (title.isBlank()) {
        financialYearTitleField.error.value = financialYearTitleRequiredMessage
        isValid = false
    }else{
        financialYearTitleField.error.value = ""
    }

    return isValid
}

/**
 * Fiscal year form. It holds local date states copied from the loaded values, three date fields
 * and a title field, and it registers its save action with the host once. The title follows a
 * suggestion built from the end date until the user types a title of their own. Text and message
 * states are saved per calendar type, so switching calendars starts them afresh, and the caller
 * also recreates this whole tab when the calendar changes.
 */
@Composable
private fun FinancialYearInfoTab(
    columns: Int,
    startDateValue: LocalDateTime?,
    endDateValue: LocalDateTime?,
    financialYearTitleValue: String,
    onSaveFinancialYear: (EditFinancialYearRequest) -> Unit,
    calendarType: CalendarType,
    registerOnSave: (() -> Unit) -> Unit,
    onFinancialYearChange: (String, LocalDateTime, LocalDateTime) -> Unit,
    startDateLabel: String,
    endDateLabel: String,
    financialYearTitleLabel: String,
    startDateRequiredMessage: String,
    endDateRequiredMessage: String,
    financialYearTitleRequiredMessage: String,
    startDateBeforeEndMessage: String
) {
    // Local copies of the dates as LocalDate. The pickers write here first, and the effects below
    // replace these values whenever the caller passes new ones.
    val startDate = remember { mutableStateOf(startDateValue?.date) }
    val endDate = remember { mutableStateOf(endDateValue?.date) }

    // Seeded from the caller's title; the effect keyed on financialYearTitleValue keeps the field
    // in step after that.
    val financialYearTitleField = rememberTextField(
        TextFieldValue(financialYearTitleValue),
        ""
    )
    // The last title this tab suggested, saved across configuration changes. A current title equal
    // to it is treated as one the user has not typed.
    var lastSuggestedFinancialYearTitle by rememberSaveable { mutableStateOf("") }

    // Keyed on calendarType, so a calendar change gives a fresh text built in the new calendar
    // instead of restoring the saved text from the old one.
    val startDateText = rememberSaveable(calendarType, stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(formatFinancialDate(startDate.value, calendarType)))
    }
    // A new FieldStates wrapper, with a new FocusRequester, is built on every recomposition around
    // the saved text and message states. The contents survive recomposition, but the wrapper
    // object does not.
    val startDateField = FieldStates(
        startDateText,
        rememberSaveable(calendarType) { mutableStateOf("") },
        rememberSaveable(calendarType) { mutableStateOf("") },
        FocusRequester()
    )
    val endDateText = rememberSaveable(calendarType, stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(formatFinancialDate(endDate.value, calendarType)))
    }
    val endDateField = FieldStates(
        endDateText,
        rememberSaveable(calendarType) { mutableStateOf("") },
        rememberSaveable(calendarType) { mutableStateOf("") },
        FocusRequester()
    )
    // Empty when there is no end date. Otherwise it is the localized fiscal-year-ending text with
    // the end date formatted in the current calendar.
    val suggestedFinancialYearTitle = endDate.value?.let { calculatedEndDate ->
        stringResource(
            TextKey.fiscal_year_ending_value,
            calculatedEndDate.getDateFormat(
                DateTimeFormat.YYYY_MM_DD,
                calendarType
            )
        )
    }.orEmpty()

    // Pushes each new title from the caller into the field, including the title that this tab
    // itself has just reported through onFinancialYearChange.
    LaunchedEffect(financialYearTitleValue) {
        updateText(financialYearTitleField, financialYearTitleValue)
    }

    // Apply the suggested title only while the user hasn't typed a title of their own.
    LaunchedEffect(suggestedFinancialYearTitle) {
        // No end date means no suggestion: the current title is left untouched and
        // lastSuggestedFinancialYearTitle keeps its previous value.
        if (suggestedFinancialYearTitle.isBlank()) return@LaunchedEffect

        val currentTitle = financialYearTitleField.textField.value.text
        // Trace: the title is blank and an end date is set, so suggestion S1 is applied and
        // recorded. A new end date gives S2, and because the title still equals S1 it becomes S2.
        // Had the user typed a title of their own, it would differ from S1 and stay as typed.
        val shouldApplySuggestion =
            currentTitle.isBlank() || currentTitle == lastSuggestedFinancialYearTitle

        if (shouldApplySuggestion) {
            updateText(financialYearTitleField, suggestedFinancialYearTitle)
            financialYearTitleField.error.value = ""
            // The applied suggestion is reported at once, so the screen's title state matches what
            // the field shows; with either date missing, the report is skipped.
            propagateFinancialYearChange(
                financialYearTitleField,
                onFinancialYearChange,
                startDate,
                endDate,
                suggestedFinancialYearTitle
            )
        }

        // Recorded even when the suggestion was not applied, so the next comparison is against the
        // newest suggestion.
        lastSuggestedFinancialYearTitle = suggestedFinancialYearTitle
    }

    // A new start value from the caller replaces the local date and rewrites the field's text in
    // the current calendar.
    LaunchedEffect(startDateValue) {
        startDate.value = startDateValue?.date
        updateText(startDateField, formatFinancialDate(startDate.value, calendarType))
    }

    LaunchedEffect(endDateValue) {
        endDate.value = endDateValue?.date
        updateText(endDateField, formatFinancialDate(endDate.value, calendarType))
    }

    // Reformats both texts when the calendar changes. The text states above are keyed on
    // calendarType as well, so they are already fresh at this point.
    LaunchedEffect(calendarType) {
        updateText(startDateField, formatFinancialDate(startDate.value, calendarType))
        updateText(endDateField, formatFinancialDate(endDate.value, calendarType))
    }

    ScrollLazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        contentPadding = PaddingValues(vertical = 10.dp),
        ) {
        financialYearGridContent(
            startDateField = startDateField,
            startDateLabel = startDateLabel,
            calendarType = calendarType,
            financialYearTitleField = financialYearTitleField,
            onFinancialYearChange = onFinancialYearChange,
            startDate = startDate,
            endDate = endDate,
            endDateField = endDateField,
            endDateLabel = endDateLabel,
            columns = columns,
            financialYearTitleLabel = financialYearTitleLabel
        )
    }

    // Registered once below and always run in its latest form. It validates first, writing
    // messages into the fields, then builds both dates at midnight and the trimmed title. After a
    // passing validation both dates are set, so the elvis return after buildFinancialYearDates
    // only satisfies the types.
    val saveFinancialYearAction by rememberUpdatedState<() -> Unit> {
        if (!validateFinancialYearFields(
                financialYearTitleField = financialYearTitleField,
                startDateField = startDateField,
                endDateField = endDateField,
                startDate = startDate.value,
                endDate = endDate.value,
                startDateRequiredMessage = startDateRequiredMessage,
                endDateRequiredMessage = endDateRequiredMessage,
                financialYearTitleRequiredMessage = financialYearTitleRequiredMessage,
                startDateBeforeEndMessage = startDateBeforeEndMessage
            )
        ) {
            return@rememberUpdatedState
        }
        val (startDate, endDate) =
            buildFinancialYearDates(startDate.value, endDate.value)
                ?: return@rememberUpdatedState
        val request = EditFinancialYearRequest(
            title = financialYearTitleField.textField.value.text.trim(),
            startDate = startDate,
            endDate = endDate
        )
        onSaveFinancialYear(request)
    }

    // Keyed on Unit, so registration happens once per composition of this tab; the stored closure
    // reads saveFinancialYearAction at call time.
    LaunchedEffect(Unit) {
        registerOnSave { saveFinancialYearAction() }
    }

}

/**
 * Adds four grid items: a start date picker, a range picker, an end date picker and a title field
 * spanning the whole row. Every date change reports the title as it stands, together with both
 * dates, once both dates are set.
 */
private fun LazyGridScope.financialYearGridContent(
    startDateField: FieldStates,
    startDateLabel: String,
    calendarType: CalendarType,
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (String, LocalDateTime, LocalDateTime) -> Unit,
    startDate: MutableState<LocalDate?>,
    endDate: MutableState<LocalDate?>,
    endDateField: FieldStates,
    endDateLabel: String,
    columns: Int,
    financialYearTitleLabel: String
) {
    item {
        // A picked start date updates the local state and reports the change. Unlike the range
        // picker below, this callback writes no text into the start field.
        CompDatePickerField(
            label = startDateLabel,
            date = startDate.value,
            dateFiledState = startDateField,
            calendarType = calendarType,
            onDateSelect = { calculatedStartDate ->
                startDate.value = calculatedStartDate
                propagateFinancialYearChange(
                    financialYearTitleField,
                    onFinancialYearChange,
                    startDate,
                    endDate,
                    financialYearTitleField.textField.value.text
                )
            }
        )
    }

    item {
        // The range picker sets both dates, rewrites both texts in the current calendar, and then
        // reports once.
        CompDateRangePickerField(
            startDate = startDate.value,
            endDate = endDate.value,
            calendarType = calendarType,
            isSelectableDates = true,
            onDateRangeSelect = { calculatedStartDate, calculatedEndDate ->
                startDate.value = calculatedStartDate
                updateText(startDateField, formatFinancialDate(calculatedStartDate, calendarType))
                endDate.value = calculatedEndDate
                updateText(endDateField, formatFinancialDate(calculatedEndDate, calendarType))
                propagateFinancialYearChange(
                    financialYearTitleField,
                    onFinancialYearChange,
                    startDate,
                    endDate,
                    financialYearTitleField.textField.value.text
                )
            }
        )
    }

    item {
        CompDatePickerField(
            label = endDateLabel,
            date = endDate.value,
            dateFiledState = endDateField,
            calendarType = calendarType,
            onDateSelect = { calculatedEndDate ->
                endDate.value = calculatedEndDate
                propagateFinancialYearChange(
                    financialYearTitleField,
                    onFinancialYearChange,
                    startDate,
                    endDate,
                    financialYearTitleField.textField.value.text
                )
            }
        )
    }

    // The title field reports each edit with both dates. If either date is missing, the lambda
    // returns early and the screen's title keeps its old value. buildFinancialYearDates runs twice
    // here, once for each date.
    textFiledState(
        financialYearTitleField,
        financialYearTitleLabel,
        false,
        1,
        columns,
    ) { updateText ->
        onFinancialYearChange(
            updateText,
            buildFinancialYearDates(startDate.value, endDate.value)?.first ?: return@textFiledState,
            buildFinancialYearDates(startDate.value, endDate.value)?.second
                ?: return@textFiledState,
        )
    }
}

/**
 * Titles for a set of setting tabs, with each object pointing at one TextKey; several of those
 * keys are built by name near the end of the file. Inside this interface, the nested Currency
 * object shadows the imported Currency model type.
 */
private sealed interface SettingTab {
    val titleKey: TextKey

    data object FinancialYear : SettingTab {
        override val titleKey = TextKey.financial_year
    }

    data object Dimension : SettingTab {
        override val titleKey = TextKey.dimension
    }

    data object BusinessLogo : SettingTab {
        override val titleKey = TextKey.business_logo
    }

    data object BusinessInfo : SettingTab {
        override val titleKey = TextKey.business_information
    }

    data object Document : SettingTab {
        override val titleKey = TextKey.document
    }

    data object Currency : SettingTab {
        override val titleKey = TextKey.currency
    }

    data object Number : SettingTab {
        override val titleKey = TextKey.numbers
    }
}

/**
 * A read-only stock feature row. The switch has no change handler, so it only mirrors
 * stockFeatureEnabled, and the supporting line shows stockActivationCost after a fixed leading
 * character.
 */
@Composable
private fun StockTab(stockFeatureEnabled: Boolean, stockActivationCost: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        Card {
            ListItem(
                headlineContent = {
                    Text(text = "Track inventory and stock levels")
                },
                supportingContent = {
                    val subText = "\uE080${stockActivationCost}"
                    Text(text = subText)
                },
                leadingContent = {
                    Icon(
                        imageVector = vectorResource(Res.drawable.ic_warehouse),
                        contentDescription = null
                    )
                },
                trailingContent = {
                    Switch(
                        checked = stockFeatureEnabled,
                        onCheckedChange = null,
                        modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                    )
                }
            )
        }
    }
}

/**
 * Logo editor. It shows the logo from picked bytes or from the remote URL, lets the user pick an
 * image, crops and compresses it in CropDialog, and hands the result to onLogoChange. Removing the
 * logo clears any crop in progress and calls onClearLogo. businessId and financialYearId go into
 * the headers of the remote image request.
 */
@Composable
private fun BusinessLogoTab(
    logoBytes: MutableState<ByteArray?>,
    logoUrl: String?,
    onLogoChange: (ByteArray?, PreferenceImageFormat) -> Unit,
    onClearLogo: () -> Unit,
    snackBarHostState: StackedSnakbarHostState,
    imageSelectionErrorMessage: String,
    businessId: Long,
    financialYearId: Long
) {
    val context = LocalPlatformContext.current
    val coroutineScope = rememberCoroutineScope()
    // rememberSaveable keeps this flag across configuration changes; the bitmap below uses plain
    // remember and does not survive them.
    val showCropDialog = rememberSaveable { mutableStateOf(false) }
    val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    val choosePhotoLabel = stringResource(TextKey.select_photo)
    val removePhotoLabel = stringResource(TextKey.delete_photo)
    // Format of the image being cropped, taken from the picked file's name; it stays PNG until a
    // file is picked.
    val pendingImageFormat = remember { mutableStateOf(ImageFormat.PNG) }
    // Crop output settings, passed on by the helper near the end of the file: the pending format,
    // at most 300000 bytes, quality 85 and a largest dimension of 1024. The helper maps maxWidth
    // to maxDimension.
    val cropDialogOptions = CropCompressionOptions(
        pendingImageFormat.value,
        300000,
        85,
        maxWidth = 1024
    )
    // On a crop result the bitmap is dropped, and the bytes with their format go to onLogoChange,
    // which sets the bytes state that the preview reads.
    CropDialog(
        showCropDialog = showCropDialog,
        imageBitmap = imageBitmap.value,
        options = cropDialogOptions,
        onCropResult = { result: CropImageResult ->
            imageBitmap.value = null
            onLogoChange(result.bytes, result.format)
        }
    )

    // Headers sent with the remote logo request
    val headers = NetworkHeaders.Builder()
        .set("BusinessId", businessId.toString())
        .set("FinancialId", financialYearId.toString())
        .build()

    // Keyed only on the bytes and the URL. Bytes win over the URL, the URL request carries the
    // business headers, and with neither the model is null. A change of businessId alone does not
    // rebuild a request that has already been remembered.
    val imageModel = remember(logoBytes.value, logoUrl) {
        when {
            logoBytes.value != null -> ImageRequest.Builder(context)
                .data(logoBytes.value)
                .crossfade(true)
                .build()

            logoUrl != null -> {
                ImageRequest.Builder(context)
                    .data(logoUrl)
                    .crossfade(true)
                    .httpHeaders(headers)
                    .build()
            }

            else -> null
        }
    }

    // Remembered without keys, so the closure keeps the scope, snackbar host and error message
    // from the first composition. The picker flow emits nothing when the user cancels, and then
    // nothing else happens.
    val onChooseLogo = remember {
        {
            coroutineScope.launch {
                // A fresh FilePickerRepositoryImpl opens the platform picker on each tap.
                // collectLatest cancels handling of an older result if a newer one arrives.
                FilePickerRepositoryImpl().pickImageByte().collectLatest { result ->
                    when (result) {
                        is ImagePickerState.Error -> snackBarHostState.showSnackbar(
                            coroutineScope = coroutineScope,
                            getString = { imageSelectionErrorMessage },
                            isError = true
                        )

                        is ImagePickerState.Success -> {
                            // The format is stored before the bitmap and the dialog flag, so the
                            // crop options rebuilt on the next recomposition already use it when
                            // the dialog opens.
                            pendingImageFormat.value = result.fileKitImageFormat
                            imageBitmap.value = result.image
                            showCropDialog.value = true
                        }
                    }
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .size(200.dp)
                .clip(MaterialTheme.shapes.extraLarge)
                .background(MaterialTheme.colorScheme.surface),
            contentAlignment = Alignment.Center
        ) {
            // The platform businessLogo is shown while the image loads and whenever the request
            // fails.
            AsyncImage(
                model = imageModel,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                placeholder = businessLogo,
                error = businessLogo
            )
        }

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Button(
                onClick = { onChooseLogo() },
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
            ) {
                Text(text = choosePhotoLabel)
            }

            // Closes any open crop, drops the pending bitmap and clears the logo. It is enabled,
            // and shows a hand cursor, only while there are bytes or a URL to clear.
            OutlinedButton(
                onClick = {
                    showCropDialog.value = false
                    imageBitmap.value = null
                    onClearLogo()
                },
                modifier = if (logoBytes.value != null || logoUrl != null)
                    Modifier.pointerHoverIcon(PointerIcon.Hand)
                else Modifier,
                enabled = logoBytes.value != null || logoUrl != null
            ) {
                Text(text = removePhotoLabel)
            }
        }
    }
}

/**
 * Business number and address fields with a save button. Both fields report only through
 * onManualChange, because their real-time callbacks are empty.
 */
@Composable
private fun BusinessInfoTab(
    address: String,
    onAddressChange: (String) -> Unit,
    businessNumber: String,
    onBusinessNumberChange: (String) -> Unit,
    onSave: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SettingTextField(
            value = businessNumber,
            onManualChange = onBusinessNumberChange,
            onRealtimeChange = {},
            placeholder = stringResource(TextKey.business_number),
            leadingIcon = {
                Icon(
                    imageVector = vectorResource(Res.drawable.ic_registration_number),
                    contentDescription = null
                )
            }
        )

        SettingTextField(
            value = address,
            onManualChange = onAddressChange,
            onRealtimeChange = {},
            placeholder = stringResource(TextKey.address),
            leadingIcon = {
                Icon(
                    imageVector = vectorResource(Res.drawable.ic_address),
                    contentDescription = null
                )
            }
        )

        SettingSaveButton(
            modifier = Modifier
                .fillMaxWidth()
                .pointerHoverIcon(PointerIcon.Hand),
            onClick = onSave
        )
    }
}

/**
 * Two update cards, each asking for confirmation before it runs. The dialog's title and message
 * come from pendingAction and fall back to empty strings when nothing is pending.
 */
@Composable
private fun DataUpdateTab(
    columns: Int,
    isUpdatingInvoiceDocuments: Boolean,
    isUpdatingContactCashFlowDocuments: Boolean,
    onUpdateInvoiceDocuments: () -> Unit,
    onUpdateContactCashFlowDocuments: () -> Unit,
) {
    // Only one update may run at a time
    val isBusy = isUpdatingInvoiceDocuments || isUpdatingContactCashFlowDocuments
    val showConfirmationDialog = remember { mutableStateOf(false) }
    // The action the open dialog will run. A card's run button sets it while opening the dialog,
    // and confirm or dismiss clears it.
    var pendingAction by remember { mutableStateOf<DataUpdateAction?>(null) }
    val invoiceDocumentsTitle = stringResource(TextKey.update_invoice_documents)
    val contactCashFlowDocumentsTitle = stringResource(TextKey.update_receipt_and_payment_documents)

    // The title and body are recomputed from the pending action on every recomposition, so the
    // dialog always names the action it is about to run.
    ConfirmDialog(
        showConfirmationDialog,
        pendingAction?.let {
            when (it) {
                DataUpdateAction.INVOICE_DOCUMENTS -> invoiceDocumentsTitle
                DataUpdateAction.CONTACT_CASH_FLOW_DOCUMENTS -> contactCashFlowDocumentsTitle
            }
        } ?: "",
        pendingAction?.let {
            val actionTitle = when (it) {
                DataUpdateAction.INVOICE_DOCUMENTS -> invoiceDocumentsTitle
                DataUpdateAction.CONTACT_CASH_FLOW_DOCUMENTS -> contactCashFlowDocumentsTitle
            }
            stringResource(TextKey.confirm_run_action, actionTitle)
        } ?: "",
        stringResource(TextKey.run),
        stringResource(TextKey.cancel),
        onConfirm = {
            showConfirmationDialog.value = false
            when (pendingAction) {
                // By this point the dialog has been closed; the chosen update then starts, and a
                // null pending action runs nothing.
                DataUpdateAction.INVOICE_DOCUMENTS -> onUpdateInvoiceDocuments()
                DataUpdateAction.CONTACT_CASH_FLOW_DOCUMENTS -> onUpdateContactCashFlowDocuments()
                null -> Unit
            }

            pendingAction = null
        },
        onDismiss = {
            showConfirmationDialog.value = false
            pendingAction = null
        },
    )

    ScrollLazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Both cards disable while either update runs, and the running card shows progress on its
        // button.
        item {
            DataUpdateActionCard(
                title = invoiceDocumentsTitle,
                description = stringResource(TextKey.invoice_documents_updater_description),
                isRunning = isUpdatingInvoiceDocuments,
                enabled = !isBusy,
                onRun = {
                    showConfirmationDialog.value = true
                    pendingAction = DataUpdateAction.INVOICE_DOCUMENTS
                },
            )
        }
        item {
            DataUpdateActionCard(
                title = contactCashFlowDocumentsTitle,
                description = stringResource(TextKey.contact_cash_flow_documents_updater_description),
                isRunning = isUpdatingContactCashFlowDocuments,
                enabled = !isBusy,
                onRun = {
                    showConfirmationDialog.value = true
                    pendingAction = DataUpdateAction.CONTACT_CASH_FLOW_DOCUMENTS
                },
            )
        }
    }
}

/**
 * Centered title, muted description and a run button. While isRunning is true, the button text
 * switches to the loading label and the button shows progress.
 */
@Composable
private fun DataUpdateActionCard(title: String, description: String, isRunning: Boolean, enabled: Boolean, onRun: () -> Unit) {
    MyBox(Modifier.fillMaxWidth()) {
        Column(
            Modifier.fillMaxWidth().padding(20.dp),
            Arrangement.Center,
            CenterHorizontally,
        ) {
            MyText(title, Modifier.fillMaxWidth(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            MyText(
                text = description,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(modifier = Modifier.height(20.dp))
            MyButton(
                onClick = onRun,
                text = if (isRunning) stringResource(TextKey.loading) else stringResource(TextKey.run),
                enabled = enabled,
                showProgress = isRunning,
            )
        }
    }
}

// Tab for choosing the default accounts; it registers its save action with the parent screen.
@Composable
private fun DefaultAccountsTab(
    columns: Int,
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    registerOnSave: (() -> Unit) -> Unit,
    onSavePreferences: (EditPreferenceRequest) -> Unit,
    accountItems: SnapshotStateList<AccountItemResponse>,
) {
    // Validators registered by the composed pickers. Saving runs them and proceeds only when all
    // return true. They are added and removed by identity, so each picker must pass the same
    // lambda to both calls.
    val validators = remember { mutableStateListOf<() -> Boolean>() }
    // Remembered, so the pickers receive the same functions on every recomposition and their
    // DisposableEffects are not restarted.
    val registerValidator: (() -> Boolean) -> Unit =
        remember { { validators.add(it) } }
    val unregisterValidator: (() -> Boolean) -> Unit =
        remember { { validators.remove(it) } }
    // Eight id/name pairs, one per default-account slot, saved across configuration changes. An id
    // is null until it is loaded from preferences, picked, or filled by the button.
    var saleInvoiceReceiveId by rememberSaveable { mutableStateOf<Long?>(null) }
    var saleReturnPaymentId by rememberSaveable { mutableStateOf<Long?>(null) }
    var purchasePaymentId by rememberSaveable { mutableStateOf<Long?>(null) }
    var purchaseReturnReceiveId by rememberSaveable { mutableStateOf<Long?>(null) }
    var receiveFromContactId by rememberSaveable { mutableStateOf<Long?>(null) }
    var paymentToContactId by rememberSaveable { mutableStateOf<Long?>(null) }
    var serviceSaleReturnId by rememberSaveable { mutableStateOf<Long?>(null) }
    var servicePurchaseReturnId by rememberSaveable { mutableStateOf<Long?>(null) }
    var saleInvoiceReceiveName by rememberSaveable { mutableStateOf("") }
    var saleReturnPaymentName by rememberSaveable { mutableStateOf("") }
    var purchasePaymentName by rememberSaveable { mutableStateOf("") }
    var purchaseReturnReceiveName by rememberSaveable { mutableStateOf("") }
    var receiveFromContactName by rememberSaveable { mutableStateOf("") }
    var paymentToContactName by rememberSaveable { mutableStateOf("") }
    var serviceSaleReturnName by rememberSaveable { mutableStateOf("") }
    var servicePurchaseReturnName by rememberSaveable { mutableStateOf("") }

    // A plain copy of the accounts. As an effect key it compares by content, so the effects below
    // restart only when the account list actually changes.
    val accountItemsSnapshot = accountItems.toList()

    // Option lists for the pickers, rebuilt by the effect below. The first six slots get
    // receivable then payable accounts. Each service slot gets a fixed entry followed by the
    // matching revenue or expense accounts and then the net profit accounts.
    val receivablePayableItems = remember { mutableStateListOf<AccountItemResponse>() }
    val serviceSaleReturnItems = remember { mutableStateListOf<AccountItemResponse>() }
    val servicePurchaseReturnItems = remember { mutableStateListOf<AccountItemResponse>() }

    // Bumped when preferences arrive empty. Each picker uses this value as a key, so a bump
    // recreates every dropdown and drops its internal state.
    var preferenceRefreshTrigger by remember { mutableStateOf(0) }

    // Runs only when accounts are present; an empty list leaves the option lists and the names as
    // they were.
    LaunchedEffect(accountItemsSnapshot) {
        if (accountItemsSnapshot.isNotEmpty()) {
            receivablePayableItems.clear()
            serviceSaleReturnItems.clear()
            servicePurchaseReturnItems.clear()

            // Grouping uses the key extension near the end of the file. receivable and payable
            // come from their AccountKey, revenue and expense from the root of the key's parent
            // chain, and net_profit_header from an account key of that name in lower case.
            val receivable = accountItemsSnapshot.filter { it.key == "receivable" }
            val payable = accountItemsSnapshot.filter { it.key == "payable" }
            val netProfit = accountItemsSnapshot.filter { it.key == "net_profit_header" }
            val revenue = accountItemsSnapshot.filter { it.key == "revenue" }
            val expense = accountItemsSnapshot.filter { it.key == "expense" }

            if (receivable.isNotEmpty()) {
                receivablePayableItems.addAll(receivable)
            }

            if (payable.isNotEmpty()) {
                receivablePayableItems.addAll(payable)
            }

            // The fixed entry is built with id 0 and an account key matched by name. It exists
            // only in the option list, not in accountItemsSnapshot.
            serviceSaleReturnItems.addAll(
                listOf(
                    AccountItemResponse(
                        name = "بازیافت / حذف ایتم",
                        key = "recycle_delete_item",
                    )
                )
            )

            if (revenue.isNotEmpty()) {
                serviceSaleReturnItems.addAll(revenue)
            }

            if (netProfit.isNotEmpty()) {
                serviceSaleReturnItems.addAll(netProfit)
            }

            servicePurchaseReturnItems.addAll(
                listOf(
                    AccountItemResponse(
                        name = "بازیافت / حذف ایتم",
                        key = "recycle_delete_item",
                    )
                )
            )

            if (expense.isNotEmpty()) {
                servicePurchaseReturnItems.addAll(expense)
            }

            if (netProfit.isNotEmpty()) {
                servicePurchaseReturnItems.addAll(netProfit)
            }

            // Keep the shown names of the chosen accounts in step with the loaded accounts.
            fun nameOf(id: Long?): String? =
                id?.let { sid -> accountItemsSnapshot.firstOrNull { it.id == sid }?.name }

            // A name is replaced only when its id is found, so an id that no loaded account
            // carries keeps the last name shown for it.
            nameOf(saleInvoiceReceiveId)?.let { saleInvoiceReceiveName = it }
            nameOf(saleReturnPaymentId)?.let { saleReturnPaymentName = it }
            nameOf(purchasePaymentId)?.let { purchasePaymentName = it }
            nameOf(purchaseReturnReceiveId)?.let { purchaseReturnReceiveName = it }
            nameOf(receiveFromContactId)?.let { receiveFromContactName = it }
            nameOf(paymentToContactId)?.let { paymentToContactName = it }
            nameOf(serviceSaleReturnId)?.let { serviceSaleReturnName = it }
            nameOf(servicePurchaseReturnId)?.let { servicePurchaseReturnName = it }
        }

    }

    // Restarts when either the preferences or the account list changes, so selections are applied
    // whichever of the two arrives second.
    LaunchedEffect(preferences, accountItemsSnapshot) {
        if (preferences.isEmpty()) {
            // Empty preferences bump the refresh key instead, which recreates every picker.
            preferenceRefreshTrigger++
        } else {
            // Without accounts no stored id can be resolved, so nothing is applied until the
            // accounts arrive.
            if (accountItemsSnapshot.isEmpty()) return@LaunchedEffect

            preferences.forEach { (key, pref) ->
                val itemId = pref.value?.toLongOrNull() ?: return@forEach
                val item = accountItemsSnapshot.firstOrNull { it.id == itemId } ?: return@forEach

                // Preferences other than the eight default-account keys are ignored, and a missing
                // account name is shown as empty.
                when (key) {
                    PreferenceKey.DEFAULT_ACCOUNT_SALE_INVOICE_RECEIVE -> {
                        saleInvoiceReceiveId = item.id
                        saleInvoiceReceiveName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_SALE_RETURN_PAYMENT -> {
                        saleReturnPaymentId = item.id
                        saleReturnPaymentName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_PURCHASE_PAYMENT -> {
                        purchasePaymentId = item.id
                        purchasePaymentName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_PURCHASE_RETURN_RECEIVE -> {
                        purchaseReturnReceiveId = item.id
                        purchaseReturnReceiveName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_RECEIVE_FROM_CONTACT -> {
                        receiveFromContactId = item.id
                        receiveFromContactName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_PAYMENT_TO_CONTACT -> {
                        paymentToContactId = item.id
                        paymentToContactName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_SERVICE_SALE_RETURN -> {
                        serviceSaleReturnId = item.id
                        serviceSaleReturnName = item.name.orEmpty()
                    }

                    PreferenceKey.DEFAULT_ACCOUNT_SERVICE_PURCHASE_RETURN -> {
                        servicePurchaseReturnId = item.id
                        servicePurchaseReturnName = item.name.orEmpty()
                    }

                    else -> {}
                }
            }
        }
    }

    // Validators run in order, and all() stops at the first false. A picker that the lazy grid has
    // not composed has no validator registered at that moment, so its slot is not checked, and any
    // null id is written as "0". All eight slots are built into the list below.
    val saveDefaultAccountsAction: () -> Unit = {
        if (validators.all { it() }) {
            val updatedPreferences = listOf(
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_SALE_INVOICE_RECEIVE,
                    (saleInvoiceReceiveId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_SALE_RETURN_PAYMENT,
                    (saleReturnPaymentId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_PURCHASE_PAYMENT,
                    (purchasePaymentId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_PURCHASE_RETURN_RECEIVE,
                    (purchaseReturnReceiveId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_RECEIVE_FROM_CONTACT,
                    (receiveFromContactId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_PAYMENT_TO_CONTACT,
                    (paymentToContactId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_SERVICE_SALE_RETURN,
                    (serviceSaleReturnId ?: 0L).toString()
                ),
                PreferenceItemRequest(
                    PreferenceKey.DEFAULT_ACCOUNT_SERVICE_PURCHASE_RETURN,
                    (servicePurchaseReturnId ?: 0L).toString()
                ),
            )
            // On the screen's path this single request goes straight to editPreferences; the
            // submit-trigger form of the tab instead splits it into one call per item.
            onSavePreferences(EditPreferenceRequest(updatedPreferences.toMutableList()))
        }
    }

    // The registered closure calls this delegate, which always holds the lambda from the latest
    // recomposition and therefore the latest ids.
    val saveDefaultAccountsActionDelegate by rememberUpdatedState(saveDefaultAccountsAction)
    LaunchedEffect(Unit) { registerOnSave { saveDefaultAccountsActionDelegate() } }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End
        ) {
            // Fills every empty slot with a default and keeps slots that already have an id. The
            // two sale slots take the first account keyed cash_banks (the book check always
            // passes, since book is fixed), and the contact slots take the first receivable or
            // payable account. Two purchase slots look up an account by a fixed name, and the
            // service slots look up the fixed entry's name, which is found only if a loaded
            // account carries it. Each slot's name then becomes the chosen account's name, or
            // stays unchanged when no named account has that id.
            Button(
                onClick = {
                    val byIdLong: (Long?) -> AccountItemResponse? = { id ->
                        id?.let { sid -> accountItemsSnapshot.firstOrNull { it.id == sid } }
                    }
                    val byKeyShort: (String) -> AccountItemResponse? = { key ->
                        accountItemsSnapshot.firstOrNull { it.key == key && it.book == "short" }
                    }
                    val byName: (String) -> AccountItemResponse? = { name ->
                        accountItemsSnapshot.firstOrNull { it.name == name }
                    }

                    saleInvoiceReceiveId = saleInvoiceReceiveId
                        ?: byKeyShort("cash_banks")?.id
                    saleInvoiceReceiveName = saleInvoiceReceiveId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: saleInvoiceReceiveName

                    saleReturnPaymentId = saleReturnPaymentId
                        ?: byKeyShort("cash_banks")?.id
                    saleReturnPaymentName = saleReturnPaymentId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: saleReturnPaymentName

                    purchasePaymentId = purchasePaymentId
                        ?: byIdLong(byName("موجودی بانکی")?.id)?.id
                    purchasePaymentName = purchasePaymentId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: purchasePaymentName

                    purchaseReturnReceiveId = purchaseReturnReceiveId
                        ?: byIdLong(byName("موجودی بانکی")?.id)?.id
                    purchaseReturnReceiveName = purchaseReturnReceiveId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: purchaseReturnReceiveName

                    paymentToContactId = paymentToContactId ?: byKeyShort("payable")?.id
                    paymentToContactName = paymentToContactId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: paymentToContactName

                    receiveFromContactId = receiveFromContactId ?: byKeyShort("receivable")?.id
                    receiveFromContactName = receiveFromContactId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: receiveFromContactName

                    serviceSaleReturnId = serviceSaleReturnId
                        ?: byIdLong(byName("بازیافت / حذف ایتم")?.id)?.id
                    serviceSaleReturnName = serviceSaleReturnId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: serviceSaleReturnName

                    servicePurchaseReturnId = servicePurchaseReturnId
                        ?: byIdLong(byName("بازیافت / حذف ایتم")?.id)?.id
                    servicePurchaseReturnName = servicePurchaseReturnId?.let { id ->
                        accountItemsSnapshot.firstOrNull { it.id == id && !it.name.isNullOrEmpty() }?.fullCode
                    } ?: servicePurchaseReturnName
                },
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
            ) {
                Text(text = "تکمیل حساب پیشفرض")
            }
        }

        // Eight pickers, one per slot, each given its option list as a lambda, its id and name
        // with setters, and the shared validators and refresh key.
        ScrollLazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = Modifier.fillMaxSize(),
            padding = PaddingValues(vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The first six slots share the receivable/payable list; the two service slots further
            // down use their own lists.
            singleSelectAccountPickerSection(
                title = "فروش / تسویه فاکتور خرید",
                fullCodeState = saleInvoiceReceiveName,
                onFullCodeChange = { saleInvoiceReceiveName = it },
                idState = saleInvoiceReceiveId,
                onIdChange = { saleInvoiceReceiveId = it },
                year = 1,
                items = { receivablePayableItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "برگشت از فروش / پرداخت هزینه های فاکتور فروش",
                fullCodeState = saleReturnPaymentName,
                onFullCodeChange = { saleReturnPaymentName = it },
                idState = saleReturnPaymentId,
                onIdChange = { saleReturnPaymentId = it },
                year = 2,
                items = { receivablePayableItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "پرداخت اصل / هزینه های فاکتور خرید",
                fullCodeState = purchasePaymentName,
                onFullCodeChange = { purchasePaymentName = it },
                idState = purchasePaymentId,
                onIdChange = { purchasePaymentId = it },
                year = 3,
                items = { receivablePayableItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "برگشت از خرید / هزینه های فاکتور خرید",
                fullCodeState = purchaseReturnReceiveName,
                onFullCodeChange = { purchaseReturnReceiveName = it },
                idState = purchaseReturnReceiveId,
                onIdChange = { purchaseReturnReceiveId = it },
                year = 2,
                items = { receivablePayableItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "دریافت از مشتری / دریافت هزینه های سرویس خدمات",
                fullCodeState = receiveFromContactName,
                onFullCodeChange = { receiveFromContactName = it },
                idState = receiveFromContactId,
                onIdChange = { receiveFromContactId = it },
                year = 0,
                items = { receivablePayableItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "پرداخت به تأمین کننده / پرداخت هزینه های سرویس خدمات",
                fullCodeState = paymentToContactName,
                onFullCodeChange = { paymentToContactName = it },
                idState = paymentToContactId,
                onIdChange = { paymentToContactId = it },
                year = 0,
                items = { receivablePayableItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "برگشت از (فروشنده)خدمات / درآمدهای سرویس خدمات",
                fullCodeState = serviceSaleReturnName,
                onFullCodeChange = { serviceSaleReturnName = it },
                idState = serviceSaleReturnId,
                onIdChange = { serviceSaleReturnId = it },
                year = 0,
                items = { serviceSaleReturnItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )

            singleSelectAccountPickerSection(
                title = "برگشت از (خریدار)خدمات / هزینه های سرویس خدمات",
                fullCodeState = servicePurchaseReturnName,
                onFullCodeChange = { servicePurchaseReturnName = it },
                idState = servicePurchaseReturnId,
                onIdChange = { servicePurchaseReturnId = it },
                year = 0,
                items = { servicePurchaseReturnItems },
                onDismissRequest = {},
                showDialogState = false,
                preferenceRefreshTrigger = preferenceRefreshTrigger,
                registerValidator = registerValidator,
                unregisterValidator = unregisterValidator,
            )
        }
    }
}

/**
 * Dropdown of suggested accounts with a trailing select-account entry (id -1). Choosing that entry
 * opens a second, account-wide dropdown filtered by accountsKey and detailTypes. An id that is not
 * among the suggestions is shown with the select-account label, while the account's name is held
 * by the custom picker. The dropdown registers a validator that writes a required message into
 * whichever picker is visible.
 */
@Composable
private fun DefaultAccountDropdown(
    label: TextKey,
    items: SnapshotStateList<SimpleListItem>,
    idState: MutableState<Long?>,
    nameState: MutableState<String>,
    accountItems: List<AccountItemResponse>,
    accountsKey: List<AccountKey>,
    detailTypes: List<DetailType>? = null,
    registerValidator: (validator: () -> Boolean) -> Unit,
    unregisterValidator: (validator: () -> Boolean) -> Unit,
    refreshTrigger: Int,
) {
    val selectOptionLabel = stringResource(TextKey.select_account)
    // Sentinel id of the appended select-account entry; onItemClick compares the chosen id against
    // it.
    val selectOptionValue = -1L

    // Whether the account-wide dropdown is shown; saved so it survives configuration changes.
    val newAccountDropDownVisibility = rememberSaveable { mutableStateOf(false) }
    val newAccountNameState = rememberSaveable { mutableStateOf("") }
    val items2ErrorMessage = rememberSaveable { mutableStateOf("") }
    val newAccountErrorMessage = rememberSaveable { mutableStateOf("") }
    val requiredMessage = stringResource(TextKey.required_field)

    // A copy of the suggestions used as an effect key, so the effects restart when the list's
    // content changes.
    val currentItems = items.toList()
    val itemsWithSelectOption = remember { mutableStateListOf<SimpleListItem>() }

    // Keep select option item in list
    LaunchedEffect(currentItems, selectOptionLabel) {
        // Rebuilt in full each time, so the select-account entry ends the list exactly once.
        itemsWithSelectOption.clear()
        itemsWithSelectOption.addAll(currentItems)
        itemsWithSelectOption.add(
            SimpleListItem(
                id = selectOptionValue,
                name = selectOptionLabel,
            ),
        )
    }

    // Syncs the display with the id. An id missing from the suggestions opens the account-wide
    // dropdown and looks its name up in accountItems, while a suggested id closes that dropdown
    // and shows the suggestion's name. A null id changes nothing. The refresh key reruns this
    // after preferences reload.
    LaunchedEffect(currentItems, idState.value, refreshTrigger) {
        val currentId = idState.value
        val foundItem = currentItems.firstOrNull { it.id == currentId }
        if (currentId != null && foundItem == null) {
            newAccountDropDownVisibility.value = true
            nameState.value = selectOptionLabel
            newAccountNameState.value =
                accountItems.find { it.id == currentId }?.name.orEmpty()
        } else if (foundItem != null) {
            newAccountDropDownVisibility.value = false
            newAccountNameState.value = ""
            nameState.value = foundItem.name
        }
    }


    // Remembered once; it reads the state objects at call time, so it always checks the current
    // id. It returns false only for a null id, putting the required message on the custom dropdown
    // when that is open and on the main one otherwise.
    val validateAccount = remember {
        {
            when(idState.value){
                null -> {
                    // No account selected
                    if (newAccountDropDownVisibility.value) {
                        newAccountErrorMessage.value = requiredMessage
                        items2ErrorMessage.value = ""
                    } else {
                        items2ErrorMessage.value = requiredMessage
                        newAccountErrorMessage.value = ""
                    }

                    false
                }
                else -> {
                    // An account is selected
                    if (newAccountDropDownVisibility.value) {
                        newAccountErrorMessage.value = ""
                        items2ErrorMessage.value = ""
                    } else {
                        items2ErrorMessage.value = ""
                        newAccountErrorMessage.value = ""
                    }

                    true
                }
            }
        }
    }

    // The key is the remembered validator, so it registers once per composition of the dropdown
    // and is removed by identity when the dropdown leaves composition.
    DisposableEffect(validateAccount) {
        registerValidator(validateAccount)
        onDispose {
            unregisterValidator(validateAccount)
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        CustomDropdownMenuBox(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(label),
            prefixIcon = PhosphorIcons.Duotone.ListStar,
            items = itemsWithSelectOption,
            itemSelected = nameState.value,
            error = items2ErrorMessage.value,
            onItemClick = { id, name, _, _, _ ->
                if (id == selectOptionValue) {
                    // Choosing the select-account entry clears the id, so validation fails until
                    // an account is picked in the second dropdown.
                    newAccountDropDownVisibility.value = true
                    nameState.value = selectOptionLabel
                    idState.value = null
                } else {
                    newAccountDropDownVisibility.value = false
                    nameState.value = name
                    idState.value = id
                }
                items2ErrorMessage.value = ""
                newAccountNameState.value = ""
                newAccountErrorMessage.value = ""
            }
        )
        // Show the account picker for a custom account
        if (newAccountDropDownVisibility.value) {
            // Picking an account that is already among the suggestions folds back into the main
            // dropdown. Any other account keeps the select-account label and records its name
            // here.
            CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.account),
                prefixIcon = PhosphorIcons.Duotone.ListStar,
                selectedId = idState.value,
                dropDownType = DropdownType.ACCOUNTS,
                error = newAccountErrorMessage.value,
                accountsKey = accountsKey,
                detailTypes = detailTypes,
                onItemClick = { id, name, _, _, _ ->
                       val suggestedItem = currentItems.firstOrNull { it.id == id }
                       if (suggestedItem != null) {
                           newAccountDropDownVisibility.value = false
                           newAccountNameState.value = ""
                           idState.value = id
                           nameState.value = suggestedItem.name
                       } else {
                           newAccountNameState.value = name
                           idState.value = id
                           nameState.value = selectOptionLabel
                       }
                       newAccountErrorMessage.value = ""
                       items2ErrorMessage.value = ""
                    },
                clearSelectedItem = {
                    idState.value = null
                    newAccountNameState.value = ""
                    newAccountErrorMessage.value = ""
                }
            )
        }
    }
}

// Rebuilds the list with one item per key that has a matching account, in key order.
internal fun SnapshotStateList<SimpleListItem>.updateAccountItems(
    accountsKey: List<AccountKey>,
    accounts: List<AccountItemResponse>,
) {
    clear()
    // Keys without a matching account are skipped, and only the first account per key is used. For
    // example, keys A, B and C with accounts for A and C give two items, in that order. Item ids
    // are account ids and item keys are the AccountKey names.
    accountsKey.forEach { key ->
        accounts.find { it.accountKey == key }?.let { account ->
            add(
                SimpleListItem(
                    id = account.id,
                    key = key.name,
                    title = account.name,
                )
            )
        }
    }
}

// Sets each name state to the name of the account whose id is selected, or "" if none matches.
internal fun updateAccountNames(
    accountItems: List<AccountItemResponse>,
    selections: List<Pair<MutableState<Long?>, MutableState<String>>>,
) {
    // A null id, or an id that no account carries, becomes an empty name.
    selections.forEach { (idState, nameState) ->
        nameState.value = idState.value?.let { accountId ->
            accountItems.firstOrNull { it.id == accountId }?.name
        } ?: ""
    }
}

// Loads the stored account id for each selection and resolves its account name.
internal fun applyPreferenceSelections(
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    accountItems: List<AccountItemResponse>,
    targets: List<PreferenceSelection>,
) {
    // A missing preference, or a value that does not parse as a Long, sets the id to null and so
    // clears any earlier selection; the name is then resolved the same way as in
    // updateAccountNames.
    targets.forEach { selection ->
        val id = preferences.valueOf(selection.key)?.toLongOrNull()
        selection.idState.value = id
        selection.nameState.value = id?.let { accountId ->
            accountItems.firstOrNull { it.id == accountId }?.name
        } ?: ""
    }
}

/**
 * Null both when the key is absent and when its stored value is null.
 */
internal fun Map<PreferenceKey, PreferenceItemResponse>.valueOf(key: PreferenceKey): String? = this[key]?.value

/**
 * Ten invoice switches and a default contact, saved together through the action this tab registers
 * with the host. Each switch state is saved across configuration changes and reloaded from
 * preferences whenever they change.
 */
@Composable
private fun InvoiceTab(
    columns: Int,
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    registerOnSave: (() -> Unit) -> Unit,
    onSavePreferences: (EditPreferenceRequest) -> Unit,
    defaultContactId: MutableState<Long?>,
    defaultContactName: MutableState<String>,
) {
    val invoiceAutoUpdateSalesPrice = rememberSaveable { mutableStateOf(false) }
    val invoiceAutoUpdatePurchasePrice = rememberSaveable { mutableStateOf(false) }
    val invoiceAllowSaveWithLowStock = rememberSaveable { mutableStateOf(false) }
    val invoiceHideZeroStockItems = rememberSaveable { mutableStateOf(false) }
    val invoiceAllowDuplicateRows = rememberSaveable { mutableStateOf(false) }
    val invoiceSeparateTempAndFinalNumbering = rememberSaveable { mutableStateOf(false) }
    val invoiceDisableTax = rememberSaveable { mutableStateOf(false) }
    val invoiceAllowSaveWithLowCredit = rememberSaveable { mutableStateOf(false) }
    val invoiceWarnSaleBelowPurchase = rememberSaveable { mutableStateOf(false) }
    val invoiceShowUpdateSalePriceMessage = rememberSaveable { mutableStateOf(false) }

    // Only the exact string "1" turns a switch on; a missing key, "0" or any other text leaves it
    // off.
    LaunchedEffect(preferences) {
        invoiceAutoUpdateSalesPrice.value =
            (preferences[PreferenceKey.INVOICE_AUTO_UPDATE_SALES_PRICE]?.value == "1")
        invoiceAutoUpdatePurchasePrice.value =
            (preferences[PreferenceKey.INVOICE_AUTO_UPDATE_PURCHASE_PRICE]?.value == "1")
        invoiceAllowSaveWithLowStock.value =
            (preferences[PreferenceKey.INVOICE_ALLOW_SAVE_WITH_LOW_STOCK]?.value == "1")
        invoiceHideZeroStockItems.value =
            (preferences[PreferenceKey.INVOICE_HIDE_ZERO_STOCK_ITEMS]?.value == "1")
        invoiceAllowDuplicateRows.value =
            (preferences[PreferenceKey.INVOICE_ALLOW_DUPLICATE_ROWS]?.value == "1")
        invoiceSeparateTempAndFinalNumbering.value =
            (preferences[PreferenceKey.INVOICE_SEPARATE_TEMP_AND_FINAL_NUMBERING]?.value == "1")
        invoiceDisableTax.value = (preferences[PreferenceKey.INVOICE_DISABLE_TAX]?.value == "1")
        invoiceAllowSaveWithLowCredit.value =
            (preferences[PreferenceKey.INVOICE_ALLOW_SAVE_WITH_LOW_CREDIT]?.value == "1")
        invoiceWarnSaleBelowPurchase.value =
            (preferences[PreferenceKey.INVOICE_WARN_SALE_BELOW_PURCHASE]?.value == "1")
        invoiceShowUpdateSalePriceMessage.value =
            (preferences[PreferenceKey.INVOICE_SHOW_UPDATE_SALE_PRICE_MESSAGE]?.value == "1")
    }

    // Remembered once. The list holds the state objects, not their values, so the cards and the
    // save action always see the current switch positions. Its order sets both the card order and
    // the order of items in the save request.
    val switches = remember {
        listOf(
            InvoiceSwitchState(
                PreferenceKey.INVOICE_AUTO_UPDATE_SALES_PRICE,
                invoiceAutoUpdateSalesPrice,
                TextKey.auto_update_sales_price,
                PhosphorIcons.Duotone.CurrencyCircleDollar
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_AUTO_UPDATE_PURCHASE_PRICE,
                invoiceAutoUpdatePurchasePrice,
                TextKey.auto_update_purchase_price,
                PhosphorIcons.Duotone.CurrencyCircleDollar
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_ALLOW_SAVE_WITH_LOW_STOCK,
                invoiceAllowSaveWithLowStock,
                TextKey.allow_invoices_when_inventory_is_insufficient,
                PhosphorIcons.Duotone.CheckCircle
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_HIDE_ZERO_STOCK_ITEMS,
                invoiceHideZeroStockItems,
                TextKey.hide_unavailable_stock,
                PhosphorIcons.Duotone.EyeSlash
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_ALLOW_DUPLICATE_ROWS,
                invoiceAllowDuplicateRows,
                TextKey.allow_duplicate_rows_in_invoices,
                PhosphorIcons.Duotone.Repeat
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_SEPARATE_TEMP_AND_FINAL_NUMBERING,
                invoiceSeparateTempAndFinalNumbering,
                TextKey.separate_temporary_and_permanent_invoice_numbers,
                PhosphorIcons.Duotone.CircleHalf
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_DISABLE_TAX,
                invoiceDisableTax,
                TextKey.disable_tax_in_invoices,
                PhosphorIcons.Duotone.Percent
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_ALLOW_SAVE_WITH_LOW_CREDIT,
                invoiceAllowSaveWithLowCredit,
                TextKey.allow_invoices_when_credit_limit_is_insufficient,
                PhosphorIcons.Duotone.CurrencyCircleDollar
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_WARN_SALE_BELOW_PURCHASE,
                invoiceWarnSaleBelowPurchase,
                TextKey.warn_sale_below_cost,
                PhosphorIcons.Duotone.CurrencyCircleDollar
            ),
            InvoiceSwitchState(
                PreferenceKey.INVOICE_SHOW_UPDATE_SALE_PRICE_MESSAGE,
                invoiceShowUpdateSalePriceMessage,
                TextKey.offer_sales_price_update,
                PhosphorIcons.Duotone.CurrencyCircleDollar
            )
        )
    }

    // One item per switch in list order, then the default contact id, or 0 when none is chosen;
    // toPrefString turns each Boolean into its stored form. The default contact is not read back
    // from preferences here; it comes from the states the caller passes in.
    val saveInvoicePreferences = {
        val items = mutableListOf<PreferenceItemRequest>().apply {
            switches.forEach { add(PreferenceItemRequest(it.key, it.state.value.toPrefString())) }
            add(
                PreferenceItemRequest(
                    PreferenceKey.INVOICE_DEFAULT_CONTACT, (defaultContactId.value ?: 0L).toString()
                )
            )
        }
        onSavePreferences(EditPreferenceRequest(items))
    }
    // The registered closure reads .value at call time, so it runs the lambda from the latest
    // recomposition.
    val saveInvoicePreferencesActionState = rememberUpdatedState(saveInvoicePreferences)

    // The registered callback reads the latest save action, so saving always uses current values.
    LaunchedEffect(Unit) {
        registerOnSave {
            (saveInvoicePreferencesActionState.value)()
        }
    }

    ScrollLazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
        contentPadding = PaddingValues(vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Adds the ten switch cards and then the default contact picker.
        invoiceTabGridContent(switches, defaultContactId, defaultContactName, this)
    }
}

/**
 * Copies the loaded financial fields into the screen's states. The tax goes through text, then a
 * decimal, then text again, so the VAT field shows it in the app's decimal format rather than as
 * the raw toString.
 */
private fun populateFinancialInfo(
    info: FinancialInformationResponse,
    vatValue: MutableState<String>,
    selectedWarehouseSystem: MutableState<WarehouseSystemType?>,
    selectedWarehouseEvaluation: MutableState<WarehouseEvaluationMethod?>,
    selectedCurrency: MutableState<Currency?>,
    selectedCalendar: MutableState<CalendarType?>,
) {
    selectedWarehouseSystem.value = info.warehouseSystemType
    selectedWarehouseEvaluation.value = info.warehouseEvaluationMethod
    selectedCurrency.value = info.currency
    selectedCalendar.value = info.calendar
    vatValue.value = formatDecimal(textToDecimal(info.tax.toString()))
}

/**
 * The same copy the screen performs inline for the fiscal year: the title and both dates are
 * replaced together.
 */
private fun populateFinancialYearInfo(
    info: FinancialYearInformationResponse,
    financialYearTitle: MutableState<String>,
    startDate: MutableState<LocalDateTime?>,
    endDate: MutableState<LocalDateTime?>,
) {
    financialYearTitle.value = info.financialYearTitle
    startDate.value = info.startDate
    endDate.value = info.endDate
}


/**
 * Trims first, then checks in order. Blank gives the required message. Text that is not a decimal,
 * or a value below 0 or above 100, gives the range message. Anything else clears the error. Both
 * ends are allowed: "0" and "100" pass, while "-1", "100.5" and "abc" fail.
 */
private fun validateVatField(
    vatField: FieldStates,
    vatRequiredMessage: String,
    vatRangeMessage: String,
): Boolean {
    val value = vatField.textField.value.text.trim()
    val number = value.toDecimalOrNull()
    return when {
        value.isBlank() -> {
            vatField.error.value = vatRequiredMessage
            false
        }
        number == null || number < Decimal.ZERO -> {
            vatField.error.value = vatRangeMessage
            false
        }
        number > Decimal.of(100) -> {
            vatField.error.value = vatRangeMessage
            false
        }
        else -> {
            vatField.error.value = ""
            true
        }
    }
}

/**
 * Any value other than the two handled, including null, shows as an empty string.
 */
@Composable
private fun warehouseSystemName(type: WarehouseSystemType?): String {
    return when (type) {
        WarehouseSystemType.PERIODICAL -> stringResource(TextKey.periodic)
        WarehouseSystemType.PERMANENT -> stringResource(TextKey.perpetual)
        else -> ""
    }
}

@Composable
private fun warehouseEvaluationName(type: WarehouseEvaluationMethod?): String {
    return when (type) {
        WarehouseEvaluationMethod.FIFO -> stringResource(TextKey.fifo)
        WarehouseEvaluationMethod.LIFO -> stringResource(TextKey.lifo)
        WarehouseEvaluationMethod.AVERAGE -> stringResource(TextKey.weighted_average)
        else -> ""
    }
}

/**
 * The when has no else branch, so adding a CalendarType entry will not compile until it gets a key
 * here.
 */
@Composable
private fun calendarTypeName(type: CalendarType): String {
    return stringResource(
        when (type) {
            CalendarType.JALALI -> TextKey.jalali
            CalendarType.GREGORIAN -> TextKey.gregorian
        }
    )
}

/**
 * Empty for a null currency.
 */
@Composable
private fun currencyName(currency: Currency?): String = currency?.currencyName().orEmpty()

/**
 * Reads the text after the last dot, lower-cased. "Logo.JPG" and "x.jpeg" give JPEG, while
 * "logo.png", "logo.webp", a name without a dot and null all give PNG.
 */
internal fun guessBusinessLogoImageFormat(name: String?): ImageFormat {
    val extension = name?.substringAfterLast('.', "")?.lowercase().orEmpty()
    return if (extension == "jpg" || extension == "jpeg") ImageFormat.JPEG else ImageFormat.PNG
}

/**
 * Case does not matter: "a.PNG" passes and "a.gif" does not.
 */
internal fun isSupportedBusinessLogoFormat(name: String?): Boolean {
    val extension = name?.substringAfterLast('.', "")?.lowercase().orEmpty()
    // A name without an extension is accepted; the format is detected from the bytes later.
    if (extension.isBlank()) return true
    return extension in setOf("jpg", "jpeg", "png")
}

/**
 * Only JPEG maps to JPEG; every other FileKit format becomes PNG.
 */
private fun ImageFormat.toPreferenceImageFormat(): PreferenceImageFormat = when (this) {
    ImageFormat.JPEG -> PreferenceImageFormat.JPEG
    else -> PreferenceImageFormat.PNG
}

/**
 * Any data whose first four bytes do not match is treated as JPEG, including empty or very short
 * arrays.
 */
private fun detectPreferenceImageFormat(bytes: ByteArray): PreferenceImageFormat {
    // First four bytes of the PNG file signature.
    val pngSignature = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47)
    return if (bytes.startsWithSignature(pngSignature)) {
        PreferenceImageFormat.PNG
    } else {
        PreferenceImageFormat.JPEG
    }
}

/**
 * False when the array is shorter than the signature; an empty signature always matches.
 */
private fun ByteArray.startsWithSignature(signature: ByteArray): Boolean {
    if (size < signature.size) return false
    signature.forEachIndexed { index, byte ->
        if (this[index] != byte) return false
    }
    return true
}

/**
 * The current time in milliseconds goes into the cache parameter, so each call yields a different
 * URL and a cache keyed by URL will not return an older logo.
 */
private fun buildBusinessLogoUrl(): String {
    val cache = getTimeMillis()
    return "${AppConfig.API_URL}user/business/financial_year/setting/business_logo?cache=$cache"
}

private fun setLastSuggestedFinancialYearTitle(
    lastSuggestedFinancialYearTitle: MutableState<String>,
    value: String
) {
    lastSuggestedFinancialYearTitle.value = value
}

/**
 * Stores a picked date, shows it in the current calendar, clears the field's error, and reports
 * the title with both dates through the overload that reads the title from the field.
 */
private fun updateDateField(
    calendarType: CalendarType,
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (String, LocalDateTime?, LocalDateTime?) -> Unit,
    startDate: MutableState<LocalDate?>,
    endDate: MutableState<LocalDate?>,
    targetDate: MutableState<LocalDate?>,
    targetField: FieldStates,
    selectedDate: LocalDate
) {
    targetDate.value = selectedDate
    targetField.updateText(formatFinancialDate(selectedDate, calendarType))
    targetField.error.value = ""
    propagateFinancialYearChange(
        financialYearTitleField = financialYearTitleField,
        onFinancialYearChange = onFinancialYearChange,
        startDate = startDate,
        endDate = endDate
    )
}

/**
 * Returns whichever closure the state holds at the moment of the call.
 */
private fun financialYearSaveAction(saveFinancialYearAction: State<() -> Unit>): () -> Unit =
    saveFinancialYearAction.value

private fun dataUpdatePendingAction(pendingAction: MutableState<DataUpdateAction?>): DataUpdateAction? =
    pendingAction.value

private fun setDataUpdatePendingAction(
    pendingAction: MutableState<DataUpdateAction?>,
    action: DataUpdateAction?
) {
    pendingAction.value = action
}

fun defaultAccountsSaveAction(saveDefaultAccountsAction: State<() -> Unit>): () -> Unit =
    saveDefaultAccountsAction.value

/**
 * Takes the first account with the key. When none has it, both states are cleared (id to null,
 * name to empty), so applying a default can also remove a selection.
 */
private fun applyDefaultAccount(
    accountItemsSnapshot: List<AccountItemResponse>,
    accountKey: AccountKey,
    idState: MutableState<Long?>,
    nameState: MutableState<String>
) {
    val account = accountItemsSnapshot.firstOrNull { it.accountKey == accountKey }
    idState.value = account?.id
    nameState.value = account?.name.orEmpty()
}

fun invoiceSaveAction(saveInvoicePreferencesAction: State<() -> Unit>): () -> Unit =
    saveInvoicePreferencesAction.value

private fun onWarehouseSystemSelected(
    selectedWarehouseSystem: MutableState<WarehouseSystemType?>,
    value: WarehouseSystemType
) {
    selectedWarehouseSystem.value = value
}

private fun onWarehouseEvaluationSelected(
    selectedWarehouseEvaluation: MutableState<WarehouseEvaluationMethod?>,
    value: WarehouseEvaluationMethod
) {
    selectedWarehouseEvaluation.value = value
}

private fun onCalendarSelected(
    selectedCalendar: MutableState<CalendarType?>,
    value: CalendarType
) {
    selectedCalendar.value = value
}

private fun submitFinancial(viewModel: FinancialSettingViewModel, request: EditFinancialRequest) {
    viewModel.editFinancial(request)
}

private fun submitFinancialYear(
    viewModel: FinancialSettingViewModel,
    request: EditFinancialYearRequest
) {
    viewModel.editFinancialYear(request)
}

/**
 * Used for both picking and clearing. The URL is always dropped, so the preview shows the bytes or
 * nothing, and an upload is queued only when both bytes and a format are given. Clearing passes
 * two nulls and leaves no upload.
 */
private fun onBusinessLogoSelected(
    businessLogoBytes: MutableState<ByteArray?>,
    businessLogoUrl: MutableState<String?>,
    businessLogoUpload: MutableState<PreferenceImageUpload?>,
    bytes: ByteArray?,
    format: PreferenceImageFormat?
) {
    businessLogoBytes.value = bytes
    businessLogoUrl.value = null
    businessLogoUpload.value = if (bytes != null && format != null) {
        PreferenceImageUpload(bytes, format)
    } else {
        null
    }
}

private fun onVatChanged(vatValue: MutableState<String?>, value: String) {
    vatValue.value = value
}

private fun onFinancialYearChanged(
    financialYearTitle: MutableState<String?>,
    startDate: MutableState<LocalDateTime?>,
    endDate: MutableState<LocalDateTime?>,
    title: String,
    startAt: LocalDateTime?,
    endAt: LocalDateTime?
) {
    financialYearTitle.value = title
    startDate.value = startAt
    endDate.value = endAt
}

private fun submitPreferences(viewModel: FinancialSettingViewModel, request: EditPreferenceRequest) {
    viewModel.editPreferences(request, emptyMap())
}

/**
 * Passes the eight resolved dependencies by position to the private FinancialSettingScreen
 * overload.
 */
@Composable
private fun FinancialSettingScreenRecompose(
    viewModel: FinancialSettingViewModel,
    businessNavController: NavHostController,
    snackBarHostState: StackedSnakbarHostState,
    preferencesHelper: PreferencesHelper,
    preferencesFKeys: PreferencesFKeys,
    currentBusiness: BusinessValue?,
    contactViewModel: ContactViewModel,
    accountViewModel: AccountViewModel
) {
    FinancialSettingScreen(
        viewModel,
        businessNavController,
        snackBarHostState,
        preferencesHelper,
        preferencesFKeys,
        currentBusiness,
        contactViewModel,
        accountViewModel
    )
}

/**
 * A tap on the page already showing does nothing; any other tap animates the pager to the tapped
 * page.
 */
private fun onTabSelected(
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    index: Int
) {
    if (index != pagerState.currentPage) {
        coroutineScope.launch { pagerState.animateScrollToPage(index) }
    }
}

/**
 * Top-bar ✓ button. It is disabled unless the page in view allows saving, and it shows progress
 * while any edit call runs. The click reads each holder at click time, so it runs whatever
 * closures the tabs have registered by then.
 */
@Composable
private fun financialSettingContentSaveButton(
    canSaveCurrentTab: Boolean,
    pagerState: PagerState,
    onSaveBusinessLogo: () -> Unit,
    isSaving: Boolean,
    saveFinancialTabAction: MutableState<(() -> Unit)?>,
    saveFinancialYearAction: MutableState<(() -> Unit)?>,
    saveInvoiceAction: MutableState<(() -> Unit)?>,
    saveDefaultAccountsAction: MutableState<(() -> Unit)?>
) {
    // isLoading and enabled are independent, so a save can still be clicked while an earlier one
    // shows progress.
    AppBarButton(
        icon = PhosphorIcons.Bold.Check,
        iconSize = 18.dp,
        isLoading = isSaving,
        enabled = canSaveCurrentTab,
        onClick = remember(canSaveCurrentTab, pagerState, onSaveBusinessLogo) {
            {
                // One ✓ for the whole form: runs the save action of every tab that has registered
                // one (a tab not opened yet has no edits and no action).
                if (canSaveCurrentTab) {
                    // Holders keep their closures after their pages leave the pager's composition,
                    // so a save still runs those tabs' actions with the values they last held.
                    listOf(saveFinancialTabAction, saveFinancialYearAction, saveInvoiceAction, saveDefaultAccountsAction).forEach { it.value?.invoke() }
                    // The logo page registers no action in a holder and saves through the
                    // callback passed in directly, only from its own page.
                    if (pagerState.currentPage == 2) onSaveBusinessLogo()
                }
            }
        }
    )
}

/**
 * App bar with back navigation and the ✓ save button as its only extra action.
 */
@Composable
private fun financialSettingContentTopBar(
    pagerState: PagerState,
    onBack: () -> Unit,
    canSaveCurrentTab: Boolean,
    onSaveBusinessLogo: () -> Unit,
    isSaving: Boolean,
    saveFinancialTabAction: MutableState<(() -> Unit)?>,
    saveFinancialYearAction: MutableState<(() -> Unit)?>,
    saveInvoiceAction: MutableState<(() -> Unit)?>,
    saveDefaultAccountsAction: MutableState<(() -> Unit)?>
) {
    AppBar(
        title = stringResource(TextKey.financial_settings),
        showBackButton = true,
        onBackClick = onBack,
        showMoreButton = true,
        moreButtons = {
            financialSettingContentSaveButton(
                canSaveCurrentTab = canSaveCurrentTab,
                pagerState = pagerState,
                onSaveBusinessLogo = onSaveBusinessLogo,
                isSaving = isSaving,
                saveFinancialTabAction = saveFinancialTabAction,
                saveFinancialYearAction = saveFinancialYearAction,
                saveInvoiceAction = saveInvoiceAction,
                saveDefaultAccountsAction = saveDefaultAccountsAction
            )
        }
    )
}

/**
 * Each setter writes one tab's save closure into its holder.
 */
private fun setFinancialTabOnSave(saveFinancialTabAction: MutableState<(() -> Unit)?>, value: () -> Unit) {
    saveFinancialTabAction.value = value
}

private fun setFinancialYearTabOnSave(saveFinancialYearAction: MutableState<(() -> Unit)?>, value: () -> Unit) {
    saveFinancialYearAction.value = value
}

private fun setInvoiceTabOnSave(saveInvoiceAction: MutableState<(() -> Unit)?>, value: () -> Unit) {
    saveInvoiceAction.value = value
}

private fun setDefaultAccountsTabOnSave(saveDefaultAccountsAction: MutableState<(() -> Unit)?>, value: () -> Unit) {
    saveDefaultAccountsAction.value = value
}

// Renders one page of the financial settings pager and picks the matching settings tab for that page.
// Each tab hands its save action back through the matching *TabOnSave state.
@Composable
private fun PagerScope.FinancialSettingPage(
    page: Int,
    gridColumns: Int,
    warehouseSystemItems: SnapshotStateList<SimpleListItem>,
    warehouseEvaluationItems: SnapshotStateList<SimpleListItem>,
    calendarItems: SnapshotStateList<SimpleListItem>,
    selectedWarehouseSystem: WarehouseSystemType?,
    selectedWarehouseEvaluation: WarehouseEvaluationMethod?,
    selectedCurrency: Currency?,
    selectedCalendar: CalendarType,
    vatValue: String,
    onWarehouseSystemChange: (WarehouseSystemType) -> Unit,
    onWarehouseEvaluationChange: (WarehouseEvaluationMethod) -> Unit,
    onCalendarChange: (CalendarType) -> Unit,
    onVatChange: (String) -> Unit,
    onSaveFinancial: (EditFinancialRequest) -> Unit,
    vatRateLabel: String,
    requiredFieldMessage: String,
    vatRangeErrorMessage: String,
    startDateValue: LocalDateTime?,
    endDateValue: LocalDateTime?,
    financialYearTitleValue: String,
    onSaveFinancialYear: (EditFinancialYearRequest) -> Unit,
    onFinancialYearChange: (String, LocalDateTime, LocalDateTime) -> Unit,
    startDateLabel: String,
    endDateLabel: String,
    financialYearTitleLabel: String,
    startDateRequiredMessage: String,
    endDateRequiredMessage: String,
    financialYearTitleRequiredMessage: String,
    startDateBeforeEndMessage: String,
    businessLogoBytes: MutableState<ByteArray?>,
    businessLogoUrl: MutableState<String?>,
    onBusinessLogoChange: (ByteArray?, PreferenceImageFormat) -> Unit,
    onBusinessLogoClear: () -> Unit,
    snackBarHostState: StackedSnakbarHostState,
    imageSelectionErrorMessage: String,
    businessId: Long,
    financialYearId: Long,
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    onSavePreferences: (EditPreferenceRequest) -> Unit,
    defaultContactId: MutableState<Long?>,
    defaultContactName: MutableState<String>,
    accountItems: SnapshotStateList<AccountItemResponse>,
    isUpdatingInvoiceDocuments: Boolean,
    isUpdatingContactCashFlowDocuments: Boolean,
    onUpdateInvoiceDocuments: () -> Unit,
    onUpdateContactCashFlowDocuments: () -> Unit,
    financialTabOnSave: MutableState<(() -> Unit)?>,
    financialYearTabOnSave: MutableState<(() -> Unit)?>,
    invoiceTabOnSave: MutableState<(() -> Unit)?>,
    defaultAccountsTabOnSave: MutableState<(() -> Unit)?>,
) {
    // Page indices follow the tab titles; each form page writes its closure into its holder by
    // plain assignment.
    when (page) {
        0 -> FinancialInfoTab(
            columns = gridColumns,
            warehouseSystemItems = warehouseSystemItems,
            warehouseEvaluationItems = warehouseEvaluationItems,
            calendarItems = calendarItems,
            selectedWarehouseSystem = selectedWarehouseSystem,
            selectedWarehouseEvaluation = selectedWarehouseEvaluation,
            selectedCurrency = selectedCurrency,
            selectedCalendar = selectedCalendar,
            vatValue = vatValue,
            onWarehouseSystemChange = onWarehouseSystemChange,
            onWarehouseEvaluationChange = onWarehouseEvaluationChange,
            onCalendarChange = onCalendarChange,
            onVatChange = onVatChange,
            onSaveFinancial = onSaveFinancial,
            registerOnSave = { financialTabOnSave.value = it },
            vatRateLabel = vatRateLabel,
            requiredFieldMessage = requiredFieldMessage,
            vatRangeErrorMessage = vatRangeErrorMessage,
        )

        // Keyed on the calendar, so a calendar change disposes this tab and builds it anew. The
        // local date states restart from startDateValue and endDateValue, and the tab registers a
        // fresh closure.
        1 -> key(selectedCalendar) {
            FinancialYearInfoTab(
                columns = gridColumns,
                startDateValue = startDateValue,
                endDateValue = endDateValue,
                financialYearTitleValue = financialYearTitleValue,
                onSaveFinancialYear = onSaveFinancialYear,
                calendarType = selectedCalendar,
                registerOnSave = { financialYearTabOnSave.value = it },
                onFinancialYearChange = onFinancialYearChange,
                startDateLabel = startDateLabel,
                endDateLabel = endDateLabel,
                financialYearTitleLabel = financialYearTitleLabel,
                startDateRequiredMessage = startDateRequiredMessage,
                endDateRequiredMessage = endDateRequiredMessage,
                financialYearTitleRequiredMessage = financialYearTitleRequiredMessage,
                startDateBeforeEndMessage = startDateBeforeEndMessage,
            )
        }

        // The logo page reads the URL state's current value; its save is not stored in a holder.
        2 -> BusinessLogoTab(
            logoBytes = businessLogoBytes,
            logoUrl = businessLogoUrl.value,
            onLogoChange = onBusinessLogoChange,
            onClearLogo = onBusinessLogoClear,
            snackBarHostState = snackBarHostState,
            imageSelectionErrorMessage = imageSelectionErrorMessage,
            businessId = businessId,
            financialYearId = financialYearId,
        )
        3 -> {
            InvoiceTab(
                columns = gridColumns,
                preferences = preferences,
                registerOnSave = { invoiceTabOnSave.value = it },
                onSavePreferences = onSavePreferences,
                defaultContactId = defaultContactId,
                defaultContactName = defaultContactName,
            )
        }

        // The account list is the screen's shared snapshot list, refilled whenever the account
        // load succeeds.
        4 -> DefaultAccountsTab(
            columns = gridColumns,
            preferences = preferences,
            registerOnSave = { defaultAccountsTabOnSave.value = it },
            onSavePreferences = onSavePreferences,
            accountItems = accountItems,
        )

        // Document updates run from this page's own cards; it registers nothing for the ✓ button.
        5 -> DataUpdateTab(
            columns = gridColumns,
            isUpdatingInvoiceDocuments = isUpdatingInvoiceDocuments,
            isUpdatingContactCashFlowDocuments = isUpdatingContactCashFlowDocuments,
            onUpdateInvoiceDocuments = onUpdateInvoiceDocuments,
            onUpdateContactCashFlowDocuments = onUpdateContactCashFlowDocuments,
        )

        else -> ProductPriceSettingTab(
            mySnackBar = snackBarHostState,
        )
    }
}

// Scaffold body of the financial settings: the tab row above a pager with one page per tab.
@Composable
private fun FinancialSettingContentPage(
    pagerState: PagerState,
    tabItems: List<TabItem>,
    onTabSelected: (Int) -> Unit,
    gridColumns: Int,
    warehouseSystemItems: SnapshotStateList<SimpleListItem>,
    warehouseEvaluationItems: SnapshotStateList<SimpleListItem>,
    calendarItems: SnapshotStateList<SimpleListItem>,
    selectedWarehouseSystem: WarehouseSystemType?,
    selectedWarehouseEvaluation: WarehouseEvaluationMethod?,
    selectedCurrency: Currency?,
    selectedCalendar: CalendarType,
    vatValue: String,
    onWarehouseSystemChange: (WarehouseSystemType) -> Unit,
    onWarehouseEvaluationChange: (WarehouseEvaluationMethod) -> Unit,
    onCalendarChange: (CalendarType) -> Unit,
    onVatChange: (String) -> Unit,
    onSaveFinancial: (EditFinancialRequest) -> Unit,
    vatRateLabel: String,
    requiredFieldMessage: String,
    vatRangeErrorMessage: String,
    startDateValue: LocalDateTime?,
    endDateValue: LocalDateTime?,
    financialYearTitleValue: String,
    onSaveFinancialYear: (EditFinancialYearRequest) -> Unit,
    onFinancialYearChange: (String, LocalDateTime, LocalDateTime) -> Unit,
    startDateLabel: String,
    endDateLabel: String,
    financialYearTitleLabel: String,
    startDateRequiredMessage: String,
    endDateRequiredMessage: String,
    financialYearTitleRequiredMessage: String,
    startDateBeforeEndMessage: String,
    businessLogoBytes: MutableState<ByteArray?>,
    businessLogoUrl: MutableState<String?>,
    onBusinessLogoChange: (ByteArray?, PreferenceImageFormat) -> Unit,
    onBusinessLogoClear: () -> Unit,
    snackBarHostState: StackedSnakbarHostState,
    imageSelectionErrorMessage: String,
    businessId: Long,
    financialYearId: Long,
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    onSavePreferences: (EditPreferenceRequest) -> Unit,
    defaultContactId: MutableState<Long?>,
    defaultContactName: MutableState<String>,
    accountItems: SnapshotStateList<AccountItemResponse>,
    isUpdatingInvoiceDocuments: Boolean,
    isUpdatingContactCashFlowDocuments: Boolean,
    onUpdateInvoiceDocuments: () -> Unit,
    onUpdateContactCashFlowDocuments: () -> Unit,
    financialTabOnSave: MutableState<(() -> Unit)?>,
    financialYearTabOnSave: MutableState<(() -> Unit)?>,
    invoiceTabOnSave: MutableState<(() -> Unit)?>,
    defaultAccountsTabOnSave: MutableState<(() -> Unit)?>,
    paddingValues: PaddingValues,
) {
    // Tab row above the pager; the pager takes the remaining height through weight(1f).
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValues),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A tab tap goes to onTabSelected, which animates the pager. The row highlights
        // pagerState.currentPage, so a swipe moves the highlight too.
        MyTab(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 10.dp),
            currentTab = pagerState.currentPage,
            tabList = tabItems,
            scrollable = true,
            onClick = onTabSelected
        )
        // beyondViewportPageCount = 0 keeps no pages beyond those in view, so a tab registers its
        // save closure the first time its page is shown.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            beyondViewportPageCount = 0,
        ) { page ->
            FinancialSettingPage(
                gridColumns = gridColumns,
                warehouseSystemItems = warehouseSystemItems,
                warehouseEvaluationItems = warehouseEvaluationItems,
                calendarItems = calendarItems,
                selectedWarehouseSystem = selectedWarehouseSystem,
                selectedWarehouseEvaluation = selectedWarehouseEvaluation,
                selectedCurrency = selectedCurrency,
                selectedCalendar = selectedCalendar,
                vatValue = vatValue,
                onWarehouseSystemChange = onWarehouseSystemChange,
                onWarehouseEvaluationChange = onWarehouseEvaluationChange,
                onCalendarChange = onCalendarChange,
                onVatChange = onVatChange,
                onSaveFinancial = onSaveFinancial,
                vatRateLabel = vatRateLabel,
                requiredFieldMessage = requiredFieldMessage,
                vatRangeErrorMessage = vatRangeErrorMessage,
                startDateValue = startDateValue,
                endDateValue = endDateValue,
                financialYearTitleValue = financialYearTitleValue,
                onSaveFinancialYear = onSaveFinancialYear,
                onFinancialYearChange = onFinancialYearChange,
                startDateLabel = startDateLabel,
                endDateLabel = endDateLabel,
                financialYearTitleLabel = financialYearTitleLabel,
                startDateRequiredMessage = startDateRequiredMessage,
                endDateRequiredMessage = endDateRequiredMessage,
                financialYearTitleRequiredMessage = financialYearTitleRequiredMessage,
                startDateBeforeEndMessage = startDateBeforeEndMessage,
                businessLogoBytes = businessLogoBytes,
                businessLogoUrl = businessLogoUrl,
                onBusinessLogoChange = onBusinessLogoChange,
                onBusinessLogoClear = onBusinessLogoClear,
                snackBarHostState = snackBarHostState,
                imageSelectionErrorMessage = imageSelectionErrorMessage,
                businessId = businessId,
                financialYearId = financialYearId,
                preferences = preferences,
                onSavePreferences = onSavePreferences,
                defaultContactId = defaultContactId,
                defaultContactName = defaultContactName,
                accountItems = accountItems,
                isUpdatingInvoiceDocuments = isUpdatingInvoiceDocuments,
                isUpdatingContactCashFlowDocuments = isUpdatingContactCashFlowDocuments,
                onUpdateInvoiceDocuments = onUpdateInvoiceDocuments,
                onUpdateContactCashFlowDocuments = onUpdateContactCashFlowDocuments,
                financialTabOnSave = financialTabOnSave,
                financialYearTabOnSave = financialYearTabOnSave,
                invoiceTabOnSave = invoiceTabOnSave,
                defaultAccountsTabOnSave = defaultAccountsTabOnSave,
                page = page,
            )
        }
    }
}

// Callback of FinancialInfoTab that ignores every argument.
private val financialInfoTabNoOpCallback: (Long, String, String, Any?, Boolean) -> Unit =
    { _, _, _, _, _ -> }

/**
 * Shows the warehouse system as a dropdown. Its selection callback does nothing, so the displayed
 * value changes only through selectedWarehouseSystem.
 */
@Composable
private fun LazyGridItemScope.warehouseSystemItem(
    selectedWarehouseSystem: WarehouseSystemType,
    warehouseSystemItems: SnapshotStateList<SimpleListItem>
) = CustomDropdownMenuBox(
    modifier = Modifier.fillMaxWidth(),
    itemList = warehouseSystemItems,
    hint = stringResource(TextKey.inventory_accounting_system),
    selectedText = warehouseSystemName(selectedWarehouseSystem),
    prefixLeadingIcon = PhosphorIcons.Duotone.Stack,
    onItemSelected = { _, _, _, _, _ -> }
)

/**
 * Same form for the evaluation method, with its own hint and icon.
 */
@Composable
private fun LazyGridItemScope.warehouseEvaluationItem(
    selectedWarehouseEvaluation: WarehouseEvaluationMethod,
    warehouseEvaluationItems: SnapshotStateList<SimpleListItem>
) = CustomDropdownMenuBox(
    modifier = Modifier.fillMaxWidth(),
    itemList = warehouseEvaluationItems,
    hint = stringResource(TextKey.inventory_valuation_method),
    selectedText = warehouseEvaluationName(selectedWarehouseEvaluation),
    prefixLeadingIcon = PhosphorIcons.Duotone.Warehouse,
    onItemSelected = { _, _, _, _, _ -> }
)

/**
 * Read-only field showing the currency's name.
 */
@Composable
private fun LazyGridItemScope.currencyItem(
    selectedCurrency: Currency) = CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    textFieldValue = TextFieldValue(currencyName(selectedCurrency)),
    hint = stringResource(TextKey.currency),
    prefixLeadingIcon = PhosphorIcons.Duotone.CurrencyCircleDollar,
    readOnly = true,
    singleLine = false,
    onValueChange = {}
)

// Maps the chosen item's key to a CalendarType and passes it on; unknown keys are ignored.
private fun calendarSelected(
    calendarItems: SnapshotStateList<SimpleListItem>,
    thisItem: LazyGridItemScope,
    onCalendarChange: (CalendarType) -> Unit,
    id: Long,
    unused1: String,
    unused2: String,
    unused3: Any?,
    unused4: Boolean
){
    // Looks the item up by id, reads its key and parses it with valueOf. An item keyed GREGORIAN
    // gives CalendarType.GREGORIAN. A missing item, a null key, or a key that names no entry does
    // nothing, because runCatching swallows the parse error.
    calendarItems.firstOrNull { it.id == id }?.key?.let { key ->
        runCatching { CalendarType.valueOf(key) }.getOrNull()?.let { calendar ->
            onCalendarChange(calendar)
        }
    }
}

// Grid items of the financial settings tab: warehouse system, warehouse
// evaluation, currency, the calendar dropdown and the VAT rate field.
private fun LazyGridScope.addFinancialItems(
    selectedWarehouseSystem: WarehouseSystemType,
    warehouseSystemItems: SnapshotStateList<String>,
    selectedWarehouseEvaluation: WarehouseEvaluationMethod,
    warehouseEvaluationItems: SnapshotStateList<String>,
    selectedCurrency: Currency,
    selectedCalendar: CalendarType,
    calendarItems: SnapshotStateList<String>,
    vatField: FieldStates,
    onCalendarChange: (String) -> Unit,
    onVatChange: (String) -> Unit,
) {
    // Each of the first three items goes through a wrapper that turns the plain name lists back
    // into SimpleListItem lists with index ids.
    item {
        warehouseSystemItem(selectedWarehouseSystem, warehouseSystemItems, this)
    }
    item {
        warehouseEvaluationItem(selectedWarehouseEvaluation, warehouseEvaluationItems, this)
    }
    item {
        currencyItem(selectedCurrency, this)
    }
    // Calendar choices arrive as the chosen item's name. Empty lists and empty names are dropped
    // before onCalendarChange maps the name back to a calendar.
    item {
        CustomDropdownMenuBox(
            modifier = Modifier
                .fillMaxWidth(),
            options = calendarItems,
            headerText = calendarTypeName(selectedCalendar),
            leadingIcon = PhosphorIcons.Duotone.CalendarBlank,
            text = stringResource(TextKey.calendar),
            onSelected = { id, value, _, _, _ ->
                if (calendarItems.isNotEmpty() && value.isNotEmpty()) {
                    onCalendarChange(value)
                }
            },
        )
    }
    // The VAT field caps input at 6 characters. Every edit, and the clear button, wipes the error
    // and passes the new text up, where it becomes the next vatValue.
    item {
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth(),
            textFieldState = vatField.textField.value,
            text = stringResource(TextKey.vat_rate),
            label = PhosphorIcons.Duotone.Percent,
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Done,
            maxCount = 6,
            initialValue = Decimal.of(100),
            numberOfDecimal = 2,
            errorMessage = vatField.error.value,
            // Clears the field while keeping its selection state
            onChange = {
                vatField.textField.value = it.copy(text = "")
                vatField.error.value = ""
                onVatChange("")
            },
            onValueChange = {
                vatField.textField.value = it
                vatField.error.value = ""
                onVatChange(it.text)
            }
        )
    }

}

// End date field of the financial year info tab.
@Composable
private fun LazyGridItemScope.financialYearInfoTabEndDateField(
    endDateField: FieldStates,
    endDateLabel: String,
    calendarType: CalendarType,
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (PayLoadNewFinancialYear, Int?, Boolean) -> Unit,
    startDate: MutableState<LocalDate>,
    endDate: MutableState<LocalDate>,
) {
    // Typing, clearing and picking go through the helpers below; the DateTextField wrapper routes
    // an empty text to the clear helper.
    DateTextField(
        modifier = Modifier.fillMaxWidth(),
        imeAction = ImeAction.Next,
        textField = endDateField.textField.value,
        error = endDateField.error.value,
        label = endDateLabel,
        calendarType = calendarType,
        onValueChange = { value: TextFieldValue ->
            financialYearInfoTabEndDateTextChange(
                endDateField,
                financialYearTitleField,
                onFinancialYearChange,
                startDate,
                endDate,
                value
            )
        },
        onClearText = { value: TextFieldValue ->
            financialYearInfoTabEndDateClear(
                endDate,
                endDateField,
                calendarType,
                financialYearTitleField,
                onFinancialYearChange,
                startDate,
                value
            )
        },
        onSelectDate = { value: LocalDate ->
            financialYearInfoTabEndDateSelect(
                endDate,
                endDateField,
                calendarType,
                financialYearTitleField,
                onFinancialYearChange,
                startDate,
                value
            )
        },
        onNextMonth = { value: LocalDate ->
            financialYearInfoTabEndDateMonthChange(
                endDate,
                endDateField,
                calendarType,
                financialYearTitleField,
                onFinancialYearChange,
                startDate,
                value
            )
        }
    )
}

/**
 * Full-row span for the given column count.
 */
private fun LazyGridItemSpanScope.financialYearInfoTabColumnsSpan(columns: Int) =
    GridItemSpan(columns)

// Clears the financial year title and propagates the empty title.
private fun financialYearInfoTabTitleClear(
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (PayLoadNewFinancialYear, Int?, Boolean) -> Unit,
    startDate: MutableState<LocalDate>,
    endDate: MutableState<LocalDate>,
    it: TextFieldValue
) {
    // The empty title is reported with both dates straight away.
    financialYearTitleField.textField.value = it.copy(text = "")
    financialYearTitleField.error.value = ""
    financialYearInfoTabPropagateFinancialYearChange(
        financialYearTitleField,
        onFinancialYearChange,
        startDate,
        endDate,
        ""
    )
}

// Stores the typed financial year title and propagates it.
private fun financialYearInfoTabTitleChange(
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (PayLoadNewFinancialYear, Int?, Boolean) -> Unit,
    startDate: MutableState<LocalDate>,
    endDate: MutableState<LocalDate>,
    it: TextFieldValue
) {
    financialYearTitleField.textField.value = it
    financialYearTitleField.error.value = ""
    financialYearInfoTabPropagateFinancialYearChange(
        financialYearTitleField,
        onFinancialYearChange,
        startDate,
        endDate,
        it.text
    )
}

/**
 * Titles of the three FinancialSettingTab entries, read from the composable strings in NR. The
 * when has no else branch, so adding a tab requires a title here.
 */
@Composable
fun FinancialSettingTab.ui(): String = when (this) {
    FinancialSettingTab.FINANCIAL_YEAR_TAB -> NR.string.financial_year_title
    FinancialSettingTab.BUSINESS_LOGO_TAB -> NR.string.business_logo_title
    FinancialSettingTab.DATA_UPDATE_TAB -> NR.string.financial_data_update_title
}

/**
 * Start date text field. Each edit reports the text with the current dates, then writes the start
 * date's plain text, or an empty string when there is none, into the title field.
 */
@Composable
private fun financialYearStartItem(
    financialYearStartField: FieldStates,
    startDateLabel: String,
    calendarType: CalendarType,
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (String, LocalDate?, LocalDate?) -> Unit,
    startDate: MutableState<LocalDate?>,
    endDate: MutableState<LocalDate?>,
) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        isDate = true,
        isReadOnly = false,
        fieldStates = financialYearStartField,
        dateFormat = calendarType.toDateFormat(),
        label = startDateLabel,
        imeAction = ImeAction.Next,
        onValueChange = { value ->
            onFinancialYearChange(value, startDate.value, endDate.value)
            financialYearTitleField.updateTextField(value = startDate.value.value())
        },
        onValueEdit = {
            onFinancialYearChange(it, startDate.value, endDate.value)
        },
    )
}

/**
 * One column spans one cell, and more columns span the full row; the result equals
 * GridItemSpan(columns) for any positive count.
 */
private fun LazyGridItemSpanScope.financialYearTitleSpan(columns: Int): GridItemSpan {
    return if (columns > 1) {
        GridItemSpan(columns)
    } else {
        GridItemSpan(1)
    }
}

/**
 * End date twin of financialYearStartItem; after each edit the title field receives the end date's
 * plain text.
 */
@Composable
private fun financialYearEndItem(
    financialYearEndField: FieldStates,
    endDateLabel: String,
    calendarType: CalendarType,
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (String, LocalDate?, LocalDate?) -> Unit,
    startDate: MutableState<LocalDate?>,
    endDate: MutableState<LocalDate?>,
) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        isDate = true,
        isReadOnly = false,
        fieldStates = financialYearEndField,
        dateFormat = calendarType.toDateFormat(),
        label = endDateLabel,
        imeAction = ImeAction.Next,
        onValueChange = { value ->
            onFinancialYearChange(value, startDate.value, endDate.value)
            financialYearTitleField.updateTextField(value = endDate.value.value())
        },
        onValueEdit = {
            onFinancialYearChange(it, startDate.value, endDate.value)
        },
    )
}

/**
 * First pass: any empty field makes the form invalid, and since updateError ignores its flag,
 * every field's error is cleared. Second pass: only the first problem found gets a message, in the
 * order start, end, title, then start later than end. For example, with all three fields empty
 * only the start field shows a message.
 */
private fun validateFinancialYearFormState(
    financialYearStartField: FieldStates,
    financialYearEndField: FieldStates,
    financialYearTitleField: FieldStates,
    useStartDateRequiredLabel: String,
    useEndDateRequiredLabel: String,
    useFinancialYearTitleRequiredLabel: String,
    startDateLaterThanEndDateLabel: String,
    startDate: LocalDate?,
    endDate: LocalDate?,
): Boolean {
    var valid = true
    listOf(
        financialYearStartField,
        financialYearEndField,
        financialYearTitleField,
    ).onEach { pair ->
        val hasError = pair.textField.value.text.isEmpty()
        if (hasError) valid = false
        pair.validator.updateError(!hasError)
    }

    when {
        financialYearStartField.textField.value.text.isEmpty() -> {
            financialYearStartField.validator.updateError(true, useStartDateRequiredLabel)
            valid = false
        }
        financialYearEndField.textField.value.text.isEmpty() -> {
            financialYearEndField.validator.updateError(true, useEndDateRequiredLabel)
            valid = false
        }
        financialYearTitleField.textField.value.text.isEmpty() -> {
            financialYearTitleField.validator.updateError(true, useFinancialYearTitleRequiredLabel)
            valid = false
        }
        // Reached only when all three texts are filled; equal dates pass, and both fields get the
        // same message otherwise.
        startDate != null && endDate != null && startDate > endDate -> {
            financialYearStartField.validator.updateError(false, startDateLaterThanEndDateLabel)
            financialYearEndField.validator.updateError(false, startDateLaterThanEndDateLabel)
            valid = false
        }
    }

    return valid
}

// Grid items of the data update tab; each card asks for confirmation before its update runs.
private fun LazyGridScope.dataUpdateItems(
    invoiceDocumentsTitle: String,
    isUpdatingInvoiceDocuments: Boolean,
    isBusy: Boolean,
    showConfirmationDialog: MutableState<Boolean>,
    pendingActionState: MutableState<DataUpdateAction?>,
    contactCashFlowDocumentsTitle: String,
    isUpdatingContactCashFlowDocuments: Boolean
) {
    // The onRun lambdas are remembered without keys, so they keep the dialog and pending-action
    // states from the first composition of each item.
    item {
        DataUpdateActionCard(
            title = invoiceDocumentsTitle,
            description = stringResource(TextKey.invoice_documents_update_description),
            isRunning = isUpdatingInvoiceDocuments,
            enabled = !isBusy,
            onRun = remember { { requestInvoiceDocumentsUpdate(showConfirmationDialog, pendingActionState) } }
        )
    }

    item {
        DataUpdateActionCard(
            title = contactCashFlowDocumentsTitle,
            description = stringResource(TextKey.contact_cash_flow_documents_update_description),
            isRunning = isUpdatingContactCashFlowDocuments,
            enabled = !isBusy,
            onRun = remember {
                {
                    // Pending action first, then the dialog; both writes land before the next
                    // recomposition reads them.
                    setPendingAction(pendingActionState, DataUpdateAction.CONTACT_CASH_FLOW_DOCUMENTS)
                    showConfirmationDialog.value = true
                }
            }
        )
    }

}

private fun addValidator(
    validators: SnapshotStateList<() -> Unit>,
    it: () -> Unit,
) {
    validators.add(it)
}

private fun removeValidator(
    validators: SnapshotStateList<() -> Unit>,
    it: () -> Unit,
) {
    validators.remove(it)
}

/**
 * Fills all eight slots from account keys. Receivable goes to the sale invoice receive, sale
 * return payment and payment-to-contact slots. Payable goes to purchase payment, purchase return
 * receive and receive-from-contact. The service sales and purchase return keys go to the two
 * service slots. A key with no account clears its slot.
 */
private fun applyDefaultAccounts(
    saleInvoiceReceiveId: MutableState<Long>,
    saleInvoiceReceiveName: MutableState<String>,
    saleReturnPaymentId: MutableState<Long>,
    saleReturnPaymentName: MutableState<String>,
    paymentToContactId: MutableState<Long>,
    paymentToContactName: MutableState<String>,
    purchasePaymentId: MutableState<Long>,
    purchasePaymentName: MutableState<String>,
    purchaseReturnReceiveId: MutableState<Long>,
    purchaseReturnReceiveName: MutableState<String>,
    receiveFromContactId: MutableState<Long>,
    receiveFromContactName: MutableState<String>,
    serviceSaleReturnId: MutableState<Long>,
    serviceSaleReturnName: MutableState<String>,
    servicePurchaseReturnId: MutableState<Long>,
    servicePurchaseReturnName: MutableState<String>,
    accountItemsSnapshot: List<AccountItemResponse>
) {
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.ACCOUNTS_RECEIVABLE,
        saleInvoiceReceiveId,
        saleInvoiceReceiveName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.ACCOUNTS_RECEIVABLE,
        saleReturnPaymentId,
        saleReturnPaymentName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.ACCOUNTS_RECEIVABLE,
        paymentToContactId,
        paymentToContactName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.ACCOUNTS_PAYABLE,
        purchasePaymentId,
        purchasePaymentName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.ACCOUNTS_PAYABLE,
        purchaseReturnReceiveId,
        purchaseReturnReceiveName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.ACCOUNTS_PAYABLE,
        receiveFromContactId,
        receiveFromContactName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.SERVICE_SALES_RETURNS,
        serviceSaleReturnId,
        serviceSaleReturnName
    )
    applyDefaultAccount(
        accountItemsSnapshot,
        AccountKey.SERVICE_PURCHASE_RETURNS,
        servicePurchaseReturnId,
        servicePurchaseReturnName
    )
}

/**
 * One dropdown for the sale-invoice receipt slot. It offers the receivable and payable suggestions
 * and limits the account-wide picker to asset and liability accounts with contact detail.
 */
@Composable
private fun LazyGridItemScope.DefaultAccountsTabItem(
    receivablePayableItems: SnapshotStateList<AccountItemResponse>,
    saleInvoiceReceiveId: MutableState<Long>,
    saleInvoiceReceiveName: MutableState<String>,
    accountItemsSnapshot: List<AccountItemResponse>,
    registerValidator: (() -> Unit) -> Unit,
    unregisterValidator: (() -> Unit) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
) {
    DefaultAccountDropdown(
        TextKey.sales_invoice_receipt_voucher,
        receivablePayableItems,
        saleInvoiceReceiveId,
        saleInvoiceReceiveName,
        accountItemsSnapshot,
        listOf(AccountKey.ASSETS, AccountKey.LIABILITIES),
        listOf(DetailType.CONTACT),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

@Composable
private fun DefaultAccountsTab_lambda_29_1_0_1(
    receivablePayableItems: SnapshotStateList<*>,
    saleReturnPaymentId: MutableState<*>,
    saleReturnPaymentName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    // The label comes from a private alias of the sales-return payment key; like the other contact
    // slots, this one offers asset and liability accounts with contact detail.
    val sales_return_invoice_payment_voucher_GNLRIZk = TextKey.sales_return_invoice_payment_voucher_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        sales_return_invoice_payment_voucher_GNLRIZk,
        receivablePayableItems,
        saleReturnPaymentId,
        saleReturnPaymentName,
        accountItemsSnapshot,
        listOf(AccountKey.ASSETS,AccountKey.LIABILITIES),
        listOf(DetailType.CONTACT),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

@Composable
private fun DefaultAccountsTab_lambda_29_1_0_2(
    receivablePayableItems: SnapshotStateList<*>,
    purchasePaymentId: MutableState<*>,
    purchasePaymentName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    // Purchase-invoice payment slot, with the same asset/liability and contact filters.
    val purchase_invoice_payment_voucher_GNLRIZk = TextKey.purchase_invoice_payment_voucher_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        purchase_invoice_payment_voucher_GNLRIZk,
        receivablePayableItems,
        purchasePaymentId,
        purchasePaymentName,
        accountItemsSnapshot,
        listOf(AccountKey.ASSETS,AccountKey.LIABILITIES),
        listOf(DetailType.CONTACT),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

@Composable
private fun DefaultAccountsTab_lambda_29_1_0_3(
    receivablePayableItems: SnapshotStateList<*>,
    purchaseReturnReceiveId: MutableState<*>,
    purchaseReturnReceiveName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    // Purchase-return receipt slot, with the same asset/liability and contact filters.
    val purchase_return_invoice_receipt_voucher_GNLRIZk = TextKey.purchase_return_invoice_receipt_voucher_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        purchase_return_invoice_receipt_voucher_GNLRIZk,
        receivablePayableItems,
        purchaseReturnReceiveId,
        purchaseReturnReceiveName,
        accountItemsSnapshot,
        listOf(AccountKey.ASSETS,AccountKey.LIABILITIES),
        listOf(DetailType.CONTACT),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

@Composable
private fun DefaultAccountsTab_lambda_29_1_0_4(
    receivablePayableItems: SnapshotStateList<*>,
    receiveFromContactId: MutableState<*>,
    receiveFromContactName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    // Receipt-from-contact slot, again limited to asset and liability accounts with contact
    // detail.
    val receipt_from_contact_GNLRIZk = TextKey.receipt_from_contact_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        receipt_from_contact_GNLRIZk,
        receivablePayableItems,
        receiveFromContactId,
        receiveFromContactName,
        accountItemsSnapshot,
        listOf(AccountKey.ASSETS,AccountKey.LIABILITIES),
        listOf(DetailType.CONTACT),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

@Composable
private fun DefaultAccountsTab_lambda_29_1_0_5(
    receivablePayableItems: SnapshotStateList<*>,
    paymentToContactId: MutableState<*>,
    paymentToContactName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    // Payment-to-contact slot, again limited to asset and liability accounts with contact detail.
    val payment_to_contact_voucher_GNLRIZk = TextKey.payment_to_contact_voucher_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        payment_to_contact_voucher_GNLRIZk,
        receivablePayableItems,
        paymentToContactId,
        paymentToContactName,
        accountItemsSnapshot,
        listOf(AccountKey.ASSETS,AccountKey.LIABILITIES),
        listOf(DetailType.CONTACT),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

@Composable
private fun DefaultAccountsTab_lambda_29_1_0_6(
    serviceSaleReturnItems: SnapshotStateList<*>,
    serviceSaleReturnId: MutableState<*>,
    serviceSaleReturnName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    // Service sales return slot. It uses its own option list and limits the account-wide picker to
    // revenue and expense accounts with service detail.
    val service_sales_return_GNLRIZk = TextKey.service_sales_return_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        service_sales_return_GNLRIZk,
        serviceSaleReturnItems,
        serviceSaleReturnId,
        serviceSaleReturnName,
        accountItemsSnapshot,
        listOf(AccountKey.REVENUE,AccountKey.EXPENSES),
        listOf(DetailType.SERVICE),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

@Composable
private fun DefaultAccountsTab_lambda_29_1_0_7(
    servicePurchaseReturnItems: SnapshotStateList<*>,
    servicePurchaseReturnId: MutableState<*>,
    servicePurchaseReturnName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) {
    // Service purchase return slot, with the same revenue/expense and service filters as the
    // service sales return.
    val service_purchase_return_GNLRIZk = TextKey.service_purchase_return_GNLRIZk
    DefaultAccountDropdown_feOGKSs(
        service_purchase_return_GNLRIZk,
        servicePurchaseReturnItems,
        servicePurchaseReturnId,
        servicePurchaseReturnName,
        accountItemsSnapshot,
        listOf(AccountKey.REVENUE,AccountKey.EXPENSES),
        listOf(DetailType.SERVICE),
        registerValidator,
        unregisterValidator,
        preferenceRefreshTrigger.value,
    )
}

// Each default-account dropdown of the tab is added as its own grid item.
private fun DefaultAccountsTab_lambda_29_1_0(
    receivablePayableItems: SnapshotStateList<*>,
    saleInvoiceReceiveId: MutableState<*>,
    saleInvoiceReceiveName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    saleReturnPaymentId: MutableState<*>,
    saleReturnPaymentName: MutableState<*>,
    purchasePaymentId: MutableState<*>,
    purchasePaymentName: MutableState<*>,
    purchaseReturnReceiveId: MutableState<*>,
    purchaseReturnReceiveName: MutableState<*>,
    receiveFromContactId: MutableState<*>,
    receiveFromContactName: MutableState<*>,
    paymentToContactId: MutableState<*>,
    paymentToContactName: MutableState<*>,
    serviceSaleReturnItems: SnapshotStateList<*>,
    serviceSaleReturnId: MutableState<*>,
    serviceSaleReturnName: MutableState<*>,
    servicePurchaseReturnItems: SnapshotStateList<*>,
    servicePurchaseReturnId: MutableState<*>,
    servicePurchaseReturnName: MutableState<*>,
    gridScope: LazyGridScope,
) {
    // Items are added in slot order: sale invoice receive, sale return, purchase payment, purchase
    // return, receive from contact, payment to contact, then the two service slots.
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_0(
            receivablePayableItems,
            saleInvoiceReceiveId,
            saleInvoiceReceiveName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_1(
            receivablePayableItems,
            saleReturnPaymentId,
            saleReturnPaymentName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_2(
            receivablePayableItems,
            purchasePaymentId,
            purchasePaymentName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_3(
            receivablePayableItems,
            purchaseReturnReceiveId,
            purchaseReturnReceiveName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_4(
            receivablePayableItems,
            receiveFromContactId,
            receiveFromContactName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_5(
            receivablePayableItems,
            paymentToContactId,
            paymentToContactName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_6(
            serviceSaleReturnItems,
            serviceSaleReturnId,
            serviceSaleReturnName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
    gridScope.item {
        DefaultAccountsTab_lambda_29_1_0_7(
            servicePurchaseReturnItems,
            servicePurchaseReturnId,
            servicePurchaseReturnName,
            accountItemsSnapshot,
            registerValidator,
            unregisterValidator,
            preferenceRefreshTrigger,
            this
        )
    }
}

// Private helpers for the financial settings screen:
// the default account dropdown's validator registration and selection callbacks,
// and the invoice tab's switch grid with its default contact picker.

private fun DisposableEffectScope.defaultAccountDropdownEffect(
    registerValidator: ((() -> Unit) -> Unit),
    validator: () -> Unit,
    unregisterValidator: ((() -> Unit) -> Unit),
): DisposableEffectResult {
    // Registers on entry and returns the dispose handle that removes the same validator object, so
    // it must be called from inside a DisposableEffect block.
    registerValidator(validator)
    return onDispose { unregisterValidator(validator) }
}

private fun defaultAccountOptionSelected(
    selectAccountOptionId: Long,
    showCustomAccountDropdown: MutableState<Boolean>,
    nameState: MutableState<String>,
    selectAccountLabel: String,
    idState: MutableState<Long?>,
    suggestedErrorMessage: MutableState<String>,
    customAccountName: MutableState<String>,
    customErrorMessage: MutableState<String>,
    id: Long,
    name: String,
    @Suppress("UNUSED_PARAMETER") taxCode: String,
    @Suppress("UNUSED_PARAMETER") accountingCode: Any?,
    @Suppress("UNUSED_PARAMETER") isAccountSelected: Boolean,
) {
    // The select-account entry opens the custom picker and clears the id, leaving the custom name
    // and its error as they were. A real account closes the custom picker and clears both error
    // messages.
    if (id == selectAccountOptionId) {
        showCustomAccountDropdown.value = true
        nameState.value = selectAccountLabel
        idState.value = null
        suggestedErrorMessage.value = ""
    } else {
        showCustomAccountDropdown.value = false
        customAccountName.value = ""
        idState.value = id
        nameState.value = name
        suggestedErrorMessage.value = ""
        customErrorMessage.value = ""
    }
}

private fun defaultAccountSuggestionSelected(
    itemsSnapshot: List<SimpleListItem>,
    showCustomAccountDropdown: MutableState<Boolean>,
    customAccountName: MutableState<String>,
    idState: MutableState<Long?>,
    nameState: MutableState<String>,
    customErrorMessage: MutableState<String>,
    suggestedErrorMessage: MutableState<String>,
    selectAccountLabel: String,
    id: Long,
    @Suppress("UNUSED_PARAMETER") taxCode: String,
    accountingName: String,
    @Suppress("UNUSED_PARAMETER") accountingCode: Any?,
    @Suppress("UNUSED_PARAMETER") isAccountSelected: Boolean,
) {
    // An account that is among the suggestions closes the custom picker. Any other account keeps
    // the select-account label and stores the account's name as the custom name.
    val suggestedItem = itemsSnapshot.firstOrNull { it.id == id }
    if (suggestedItem != null) {
        showCustomAccountDropdown.value = false
        customAccountName.value = ""
        idState.value = id
        nameState.value = suggestedItem.name
        customErrorMessage.value = ""
        suggestedErrorMessage.value = ""
    } else {
        idState.value = id
        customAccountName.value = accountingName
        nameState.value = selectAccountLabel
        customErrorMessage.value = ""
        suggestedErrorMessage.value = ""
    }
}

private fun LazyGridScope.invoiceTabGrid(
    switches: List<InvoiceSwitchState>,
    defaultContactId: MutableState<Long?>,
    defaultContactName: MutableState<String>,
) {
    // One checkable card per switch; toggling writes straight into the switch's state, which the
    // save action reads.
    items(switches.size) { index ->
        val switchState = switches[index]
        CheckableCard(
            title = stringResource(switchState.labelRes),
            icon = switchState.icon,
            checked = switchState.state.value,
            onCheckedChange = { switchState.state.value = it }
        )
    }
    // Default contact picker: a choice stores its id and name, and reset clears both.
    item {
        CustomDropdownMenuBox(
            label = stringResource(TextKey.default_contact),
            leadingIcon = PhosphorIcons.Duotone.User,
            itemId = defaultContactId.value,
            dropdownType = DropdownType.CONTACTS,
            onItemSelected = { id, _, name, _, _ ->
                defaultContactId.value = id
                defaultContactName.value = name
            },
            onResetClick = {
                defaultContactId.value = null
                defaultContactName.value = ""
            },
        )
    }
}

// Forms of the calls above under the names and shapes this file uses, handed on to the settled
// components and to this file's own tabs.

@Composable
private fun MyText(
    text: String,
    modifier: Modifier = Modifier,
    style: androidx.compose.ui.text.TextStyle = androidx.compose.material3.LocalTextStyle.current,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    color: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.Unspecified,
) = Text(text = text, modifier = modifier, style = style, fontWeight = fontWeight, textAlign = textAlign, color = color)

/**
 * Maps this file's argument names onto MyButton's text, isLoading, isEnabled and onClick.
 */
@Composable
private fun MyButton(onClick: () -> Unit, text: String, enabled: Boolean, showProgress: Boolean) =
    MyButton(text = text, isLoading = showProgress, isEnabled = enabled, onClick = onClick)

/**
 * The back button is hidden when useNavigationIconAsAction is true; the only extra action is the ✓
 * button.
 */
@Composable
private fun SubHeader(
    modifier: Modifier,
    title: String,
    onBackClick: () -> Unit,
    onSaveClick: () -> Unit,
    isSaveEnabled: Boolean,
    useNavigationIconAsAction: Boolean,
) = AppBar(
    modifier = modifier,
    title = title,
    showBackButton = !useNavigationIconAsAction,
    onBackClick = onBackClick,
    showMoreButton = true,
    moreButtons = {
        AppBarButton(icon = PhosphorIcons.Bold.Check, iconSize = 18.dp, enabled = isSaveEnabled, onClick = onSaveClick)
    }
)

/**
 * Tab row above a pager that fills the remaining height. A tab tap goes to onTabSelected, and the
 * row highlights the current page.
 */
@Composable
private fun HorizontalTabRow(
    pagerState: PagerState,
    tabItems: List<TabItem>,
    onTabSelected: (Int) -> Unit,
    content: @Composable PagerScope.(Int) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        MyTab(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 10.dp),
            currentTab = pagerState.currentPage,
            tabList = tabItems,
            scrollable = true,
            onClick = onTabSelected
        )
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f).fillMaxWidth()) { page -> content(page) }
    }
}

/**
 * A plain LazyVerticalGrid with the given cells.
 */
@Composable
private fun InfoList(modifier: Modifier, gridCells: GridCells, content: LazyGridScope.() -> Unit) =
    LazyVerticalGrid(columns = gridCells, modifier = modifier, content = content)

// Turns a submit trigger into the registerOnSave form of the tabs: a non-null trigger runs the
// registered save action once and is put back to null.
@Composable
private fun registerOnSubmit(submitTrigger: MutableState<Any?>): (() -> Unit) -> Unit {
    // Holds the tab's save closure, stored by the lambda this function returns. That lambda is new
    // on each recomposition but always writes into this same holder.
    val saveAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Runs when the trigger changes. A non-null value runs the save and resets the trigger to
    // null, which restarts the effect once more with nothing to do. A trigger set before the tab
    // has registered is consumed without a save.
    LaunchedEffect(submitTrigger.value) {
        if (submitTrigger.value != null) {
            saveAction.value?.invoke()
            submitTrigger.value = null
        }
    }
    return { saveAction.value = it }
}

/**
 * Single-column form of the financial tab that saves when submitTrigger fires.
 */
@Composable
private fun FinancialInfoTab(
    warehouseSystemItems: SnapshotStateList<SimpleListItem>,
    warehouseEvaluationItems: SnapshotStateList<SimpleListItem>,
    selectedWarehouseSystem: WarehouseSystemType?,
    selectedWarehouseEvaluation: WarehouseEvaluationMethod?,
    selectedCurrency: Currency?,
    vatValue: String,
    calendarItems: SnapshotStateList<SimpleListItem>,
    selectedCalendar: CalendarType,
    onWarehouseSystemChange: (WarehouseSystemType) -> Unit,
    onWarehouseEvaluationChange: (WarehouseEvaluationMethod) -> Unit,
    onCalendarChange: (CalendarType) -> Unit,
    vatRateLabel: String,
    requiredFieldMessage: String,
    onVatChange: (String) -> Unit,
    vatRangeErrorMessage: String,
    submitTrigger: MutableState<Any?>,
    onSave: (EditFinancialRequest) -> Unit,
) = FinancialInfoTab(
    columns = 1,
    warehouseSystemItems = warehouseSystemItems,
    warehouseEvaluationItems = warehouseEvaluationItems,
    calendarItems = calendarItems,
    selectedWarehouseSystem = selectedWarehouseSystem,
    selectedWarehouseEvaluation = selectedWarehouseEvaluation,
    selectedCurrency = selectedCurrency,
    selectedCalendar = selectedCalendar,
    vatValue = vatValue,
    onWarehouseSystemChange = onWarehouseSystemChange,
    onWarehouseEvaluationChange = onWarehouseEvaluationChange,
    onCalendarChange = onCalendarChange,
    onVatChange = onVatChange,
    onSaveFinancial = onSave,
    registerOnSave = registerOnSubmit(submitTrigger),
    vatRateLabel = vatRateLabel,
    requiredFieldMessage = requiredFieldMessage,
    vatRangeErrorMessage = vatRangeErrorMessage,
)

/**
 * Single-column form of the fiscal year tab; dates chosen there go to onDateRangeChange.
 */
@Composable
private fun FinancialYearTab(
    startDateValue: LocalDateTime?,
    endDateValue: LocalDateTime?,
    financialYearTitleValue: String,
    calendarType: CalendarType,
    financialYearId: Long,
    startDateLabel: String,
    endDateLabel: String,
    financialYearTitleLabel: String,
    requiredFieldMessage: String,
    startDateRequiredMessage: String,
    endDateRequiredMessage: String,
    financialYearTitleRequiredMessage: String,
    startDateBeforeEndMessage: String,
    submitTrigger: MutableState<Any?>,
    onDateRangeChange: (String, LocalDateTime, LocalDateTime) -> Unit,
    onSave: (EditFinancialYearRequest) -> Unit,
) = FinancialYearInfoTab(
    columns = 1,
    startDateValue = startDateValue,
    endDateValue = endDateValue,
    financialYearTitleValue = financialYearTitleValue,
    onSaveFinancialYear = onSave,
    calendarType = calendarType,
    registerOnSave = registerOnSubmit(submitTrigger),
    onFinancialYearChange = onDateRangeChange,
    startDateLabel = startDateLabel,
    endDateLabel = endDateLabel,
    financialYearTitleLabel = financialYearTitleLabel,
    startDateRequiredMessage = startDateRequiredMessage,
    endDateRequiredMessage = endDateRequiredMessage,
    financialYearTitleRequiredMessage = financialYearTitleRequiredMessage,
    startDateBeforeEndMessage = startDateBeforeEndMessage,
)

/**
 * Reads the current business from Koin for the image headers, defaulting both ids to 0, and
 * forwards only non-null picked bytes to onImageChange.
 */
@Composable
private fun BusinessLogoTab(
    businessLogoBytes: MutableState<ByteArray?>,
    businessLogoUrl: MutableState<String?>,
    onImageChange: (ByteArray, PreferenceImageFormat) -> Unit,
    onImageClear: () -> Unit,
    snackBarHostState: StackedSnakbarHostState,
    imageSelectionErrorMessage: String,
) {
    val currentBusiness: BusinessValue? = koinInject()
    BusinessLogoTab(
        logoBytes = businessLogoBytes,
        logoUrl = businessLogoUrl.value,
        onLogoChange = { bytes, format -> bytes?.let { onImageChange(it, format) } },
        onClearLogo = onImageClear,
        snackBarHostState = snackBarHostState,
        imageSelectionErrorMessage = imageSelectionErrorMessage,
        businessId = currentBusiness?.businessId ?: 0L,
        financialYearId = currentBusiness?.financialYearId ?: 0L,
    )
}

/**
 * A request holding a single preference.
 */
private fun EditPreferenceRequest(preferenceKey: PreferenceKey, preferenceValue: String) =
    EditPreferenceRequest(listOf(PreferenceItemRequest(preferenceKey, preferenceValue)))

/**
 * Maps title to the request's financialYearTitle.
 */
private fun EditFinancialYearRequest(title: String, startDate: LocalDateTime, endDate: LocalDateTime) =
    EditFinancialYearRequest(financialYearTitle = title, startDate = startDate, endDate = endDate)

/**
 * Builds a list item whose name is the given title.
 */
private fun SimpleListItem(id: Long, key: String, title: String) = SimpleListItem(id = id, key = key, name = title)

/**
 * Splits each invoice request into key and value pairs for onSave. The default contact starts from
 * freshly remembered states, so it is null, and is saved as 0, until a contact is picked on this
 * page.
 */
@Composable
private fun InvoiceSettingsTab(
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    businessId: Long,
    financialYearId: Long,
    onSave: (PreferenceKey, String) -> Unit,
    submitTrigger: MutableState<Any?>,
) = InvoiceTab(
    columns = 1,
    preferences = preferences,
    registerOnSave = registerOnSubmit(submitTrigger),
    onSavePreferences = { request -> request.list.forEach { onSave(it.name, it.value) } },
    defaultContactId = remember { mutableStateOf(null) },
    defaultContactName = remember { mutableStateOf("") },
)

@Composable
private fun DefaultAccountsTab(
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    defaultContactId: MutableState<Long>,
    defaultContactName: MutableState<String>,
    onSave: (PreferenceKey, Long?, String) -> Unit,
    accountItems: SnapshotStateList<AccountItemResponse>,
    modifier: Modifier,
    submitTrigger: MutableState<Any?>,
) = Box(modifier) {
    // Each item's value is parsed back to an id and its name is looked up in the accounts. "42"
    // gives id 42 and that account's name, or an empty name if no account has id 42. A value that
    // is not a number gives a null id.
    DefaultAccountsTab(
        columns = 1,
        preferences = preferences,
        registerOnSave = registerOnSubmit(submitTrigger),
        onSavePreferences = { request ->
            request.list.forEach { item ->
                val id = item.value.toLongOrNull()
                onSave(item.name, id, accountItems.firstOrNull { it.id == id }?.name.orEmpty())
            }
        },
        accountItems = accountItems,
    )
}

/**
 * Single-column data update tab.
 */
@Composable
private fun UpdateInformationTab(
    isUpdatingInvoiceDocuments: Boolean,
    isUpdatingContactCashFlowDocuments: Boolean,
    onUpdateInvoiceDocuments: () -> Unit,
    onUpdateContactCashFlowDocuments: () -> Unit,
) = DataUpdateTab(
    columns = 1,
    isUpdatingInvoiceDocuments = isUpdatingInvoiceDocuments,
    isUpdatingContactCashFlowDocuments = isUpdatingContactCashFlowDocuments,
    onUpdateInvoiceDocuments = onUpdateInvoiceDocuments,
    onUpdateContactCashFlowDocuments = onUpdateContactCashFlowDocuments,
)

/**
 * Renders the product price tab with the snackbar host taken from the composition local.
 */
@Composable
private fun PriceListsTab(
    preferences: Map<PreferenceKey, PreferenceItemResponse>,
    onSave: (PreferenceKey, String) -> Unit,
) = ProductPriceSettingTab(mySnackBar = localSnackBarHostState.current)

private fun financialInfoGridContent(
    selectedWarehouseSystem: WarehouseSystemType?,
    warehouseSystemItems: SnapshotStateList<SimpleListItem>,
    selectedWarehouseEvaluation: WarehouseEvaluationMethod?,
    warehouseEvaluationItems: SnapshotStateList<SimpleListItem>,
    selectedCurrency: Currency?,
    selectedCalendar: CalendarType,
    calendarItems: SnapshotStateList<SimpleListItem>,
    onCalendarChange: (CalendarType) -> Unit,
    vatField: FieldStates,
    onVatChange: (String) -> Unit,
    gridScope: LazyGridScope,
) {
    // The items show once the financial information has given all three values.
    if (selectedWarehouseSystem == null || selectedWarehouseEvaluation == null || selectedCurrency == null) return
    // The SimpleListItem lists are reduced to names here, and the wrappers rebuild them with index
    // ids, so the calendar choice is mapped back by name. The picked name finds its item, the
    // item's key names a CalendarType entry, and that entry goes to onCalendarChange. If two items
    // share a name, the first one wins.
    gridScope.addFinancialItems(
        selectedWarehouseSystem = selectedWarehouseSystem,
        warehouseSystemItems = warehouseSystemItems.map { it.name }.toMutableStateList(),
        selectedWarehouseEvaluation = selectedWarehouseEvaluation,
        warehouseEvaluationItems = warehouseEvaluationItems.map { it.name }.toMutableStateList(),
        selectedCurrency = selectedCurrency,
        selectedCalendar = selectedCalendar,
        calendarItems = calendarItems.map { it.name }.toMutableStateList(),
        vatField = vatField,
        onCalendarChange = { name ->
            calendarItems.firstOrNull { it.name == name }?.key
                ?.let { key -> CalendarType.entries.firstOrNull { it.name == key } }
                ?.let(onCalendarChange)
        },
        onVatChange = onVatChange,
    )
}

/**
 * Ids become list positions 0, 1, 2 and so on, and the entries carry no key.
 */
private fun SnapshotStateList<String>.toSimpleListItems(): SnapshotStateList<SimpleListItem> =
    mapIndexed { index, name -> SimpleListItem(id = index.toLong(), name = name) }.toMutableStateList()

@Composable
private fun warehouseSystemItem(
    selectedWarehouseSystem: WarehouseSystemType,
    warehouseSystemItems: SnapshotStateList<String>,
    itemScope: LazyGridItemScope,
) = itemScope.warehouseSystemItem(selectedWarehouseSystem, warehouseSystemItems.toSimpleListItems())

@Composable
private fun warehouseEvaluationItem(
    selectedWarehouseEvaluation: WarehouseEvaluationMethod,
    warehouseEvaluationItems: SnapshotStateList<String>,
    itemScope: LazyGridItemScope,
) = itemScope.warehouseEvaluationItem(selectedWarehouseEvaluation, warehouseEvaluationItems.toSimpleListItems())

@Composable
private fun currencyItem(selectedCurrency: Currency, itemScope: LazyGridItemScope) = itemScope.currencyItem(selectedCurrency)

/**
 * Adapts the warehouse dropdowns' argument names to the shared component.
 */
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier = Modifier,
    itemList: SnapshotStateList<SimpleListItem>,
    hint: String,
    selectedText: String,
    prefixLeadingIcon: ImageVector,
    onItemSelected: (Long?, String, String?, Any?, Boolean) -> Unit,
) = CustomDropdownMenuBox(
    modifier = modifier,
    label = hint,
    leadingIcon = prefixLeadingIcon,
    items = itemList,
    selectedItemName = selectedText,
    onItemSelected = onItemSelected,
)

/**
 * The same for a list of plain strings, which become items with index ids.
 */
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier = Modifier,
    options: SnapshotStateList<String>,
    headerText: String,
    leadingIcon: ImageVector,
    text: String,
    onSelected: (Long?, String, String?, Any?, Boolean) -> Unit,
) = CustomDropdownMenuBox(
    modifier = modifier,
    label = text,
    leadingIcon = leadingIcon,
    items = options.toSimpleListItems(),
    selectedItemName = headerText,
    onItemSelected = onSelected,
)

/**
 * Adapts the account dropdowns' argument names; by default there is no selection, no error, and a
 * simple dropdown type.
 */
@Composable
private fun CustomDropdownMenuBox(
    modifier: Modifier = Modifier,
    label: String,
    prefixIcon: ImageVector,
    items: List<SimpleListItem> = emptyList(),
    itemSelected: String = "",
    selectedId: Long? = null,
    dropDownType: DropdownType = DropdownType.SIMPLE,
    error: String = "",
    accountsKey: List<AccountKey>? = null,
    detailTypes: List<DetailType>? = null,
    onItemClick: (Long?, String, String?, Any?, Boolean) -> Unit,
    clearSelectedItem: () -> Unit = {},
) = CustomDropdownMenuBox(
    modifier = modifier,
    label = label,
    leadingIcon = prefixIcon,
    errorMessage = error,
    dropdownType = dropDownType,
    items = items,
    selectedItemId = selectedId,
    selectedItemName = itemSelected,
    onItemSelected = onItemClick,
    onRemoveSelectedItem = clearSelectedItem,
    accountsKey = accountsKey,
    detailTypes = detailTypes,
)

/**
 * Contact form: a missing display name is replaced by the item's name before the callback runs.
 */
@Composable
private fun CustomDropdownMenuBox(
    label: String,
    leadingIcon: ImageVector,
    itemId: Long?,
    dropdownType: DropdownType,
    onItemSelected: (Long?, String, String, Any?, Boolean) -> Unit,
    onResetClick: () -> Unit,
) = CustomDropdownMenuBox(
    label = label,
    leadingIcon = leadingIcon,
    dropdownType = dropdownType,
    selectedItemId = itemId,
    onItemSelected = { id, name, displayName, item, isAuto -> onItemSelected(id, name, displayName ?: name, item, isAuto) },
    onRemoveSelectedItem = onResetClick,
)

/**
 * Read-only display form of the shared text field.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier = Modifier,
    textFieldValue: TextFieldValue,
    hint: String,
    prefixLeadingIcon: ImageVector,
    readOnly: Boolean,
    singleLine: Boolean,
    onValueChange: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier,
    value = textFieldValue,
    onValueChange = onValueChange,
    label = hint,
    leadingIcon = prefixLeadingIcon,
    readOnly = readOnly,
    singleLine = singleLine,
)

/**
 * The clear button hands the field's current value to onChange, which empties it; maxCount becomes
 * the component's maxLength.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier = Modifier,
    textFieldState: TextFieldValue,
    text: String,
    label: ImageVector,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    maxCount: Int,
    initialValue: Decimal,
    numberOfDecimal: Int,
    errorMessage: String,
    onChange: (TextFieldValue) -> Unit,
    onValueChange: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier,
    value = textFieldState,
    onValueChange = onValueChange,
    label = text,
    leadingIcon = label,
    keyboardType = keyboardType,
    imeAction = imeAction,
    maxLength = maxCount,
    error = errorMessage,
    onClearClick = { onChange(textFieldState) },
)

/**
 * Top-level form of FieldStates.updateText.
 */
private fun updateText(field: FieldStates, text: String) = field.updateText(text)

/**
 * Typing goes to the field's own onValueChange; a date picked from the calendar goes to
 * onDateSelect.
 */
@Composable
private fun CompDatePickerField(
    label: String,
    date: LocalDate?,
    dateFiledState: FieldStates,
    calendarType: CalendarType,
    onDateSelect: (LocalDate) -> Unit,
) = DateTextField(
    value = dateFiledState.textField.value,
    onValueChange = { dateFiledState.onValueChange(it) },
    modifier = Modifier.fillMaxWidth(),
    label = label,
    error = dateFiledState.error.value,
    calendar = calendarType,
    onDateSelected = onDateSelect,
)

@Composable
private fun CompDateRangePickerField(
    startDate: LocalDate?,
    endDate: LocalDate?,
    calendarType: CalendarType,
    isSelectableDates: Boolean,
    onDateRangeSelect: (LocalDate, LocalDate) -> Unit,
) {
    // Whether the range menu is open; the button sets it, and it closes again once a range is
    // chosen.
    val expanded = remember { mutableStateOf(false) }
    Box {
        OutlinedButton(
            onClick = { expanded.value = true },
            enabled = isSelectableDates,
            modifier = Modifier.fillMaxWidth().pointerHoverIcon(PointerIcon.Hand)
        ) {
            Icon(imageVector = PhosphorIcons.Duotone.CalendarBlank, contentDescription = null)
            Text(
                text = stringResource(TextKey.date_range, formatFinancialDate(startDate, calendarType), formatFinancialDate(endDate, calendarType)),
                modifier = Modifier.padding(start = 8.dp)
            )
        }
        // Range mode reports both ends together, and the menu closes before the range is passed
        // on.
        com.garvatia.aino.kmp.ui.screen.dashboard.choose.DatePickerDropdownMenu(
            expanded = expanded,
            startDate = startDate,
            endDate = endDate,
            selectionMode = com.garvatia.aino.kmp.ui.screen.dashboard.choose.DateSelectionMode.Range,
            onRangeSelected = { start, end ->
                expanded.value = false
                onDateRangeSelect(start, end)
            },
        )
    }
}

// A full-row text field item; every edit clears the field's error and hands on the new text.
private fun LazyGridScope.textFiledState(
    field: FieldStates,
    label: String,
    readOnly: Boolean,
    maxLines: Int,
    columns: Int,
    onTextChange: (String) -> Unit,
) {
    // Spans the given column count; with maxLines 1 the field is single-line.
    item(span = { GridItemSpan(columns) }) {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            value = field.textField.value,
            onValueChange = {
                field.onValueChange(it)
                field.error.value = ""
                onTextChange(it.text)
            },
            label = label,
            error = field.error.value,
            readOnly = readOnly,
            singleLine = maxLines == 1,
        )
    }
}

/**
 * Aliases that give this file's key names to existing text keys.
 */
private val TextKey.Companion.invoice_documents_updater_description get() = TextKey.invoice_documents_update_description
private val TextKey.Companion.contact_cash_flow_documents_updater_description
    get() = TextKey.contact_cash_flow_documents_update_description
private val TextKey.Companion.sales_return_invoice_payment_voucher_GNLRIZk get() = TextKey.sales_return_invoice_payment_voucher
private val TextKey.Companion.purchase_invoice_payment_voucher_GNLRIZk get() = TextKey.purchase_invoice_payment_voucher
private val TextKey.Companion.purchase_return_invoice_receipt_voucher_GNLRIZk
    get() = TextKey.purchase_return_invoice_receipt_voucher
private val TextKey.Companion.receipt_from_contact_GNLRIZk get() = TextKey.receipt_from_contact
private val TextKey.Companion.payment_to_contact_voucher_GNLRIZk get() = TextKey.payment_to_contact_voucher
private val TextKey.Companion.service_sales_return_GNLRIZk get() = TextKey.service_sales_return
private val TextKey.Companion.service_purchase_return_GNLRIZk get() = TextKey.service_purchase_return

/**
 * maxWidth is passed on as the largest allowed dimension, and maxBytes may be null.
 */
private fun CropCompressionOptions(format: ImageFormat, maxBytes: Int?, quality: Int, maxWidth: Int) =
    CropCompressionOptions(format = format, maxBytes = maxBytes, quality = quality, maxDimension = maxWidth)

@Composable
private fun CropDialog(
    showCropDialog: MutableState<Boolean>,
    imageBitmap: ImageBitmap?,
    options: CropCompressionOptions,
    onCropResult: (CropImageResult) -> Unit,
) = CropDialog(showDialog = showCropDialog, imageBitmap = imageBitmap, compressionOptions = options, onCropResult = onCropResult)

/**
 * Lets a lambda that takes PreferenceImageFormat be called with a FileKit ImageFormat; JPEG
 * converts to JPEG and anything else to PNG.
 */
private operator fun ((ByteArray?, PreferenceImageFormat) -> Unit).invoke(bytes: ByteArray?, format: ImageFormat) =
    this(bytes, format.toPreferenceImageFormat())

// Picks one image with FileKit and reports it, with the format its file name gives, as an
// ImagePickerState; a file that can't be read reports Error.
private class FilePickerRepositoryImpl {
    // Cold flow: each collection opens the picker again.
    fun pickImageByte(): kotlinx.coroutines.flow.Flow<ImagePickerState> = kotlinx.coroutines.flow.flow {
        // Paired with endBypass in finally, so the bypass ends whether the pick succeeds, is
        // cancelled or throws, and also when the collector is cancelled.
        com.garvatia.aino.kmp.security.AutoLockBypassManager.beginBypass()
        try {
            // A cancelled pick gives null, and the flow then completes without emitting.
            val file = io.github.vinceglb.filekit.FileKit.openFilePicker(
                type = io.github.vinceglb.filekit.dialogs.FileKitType.Image
            ) ?: return@flow
            emit(
                runCatching {
                    ImagePickerState.Success(file.toCropImageBitmap(), guessBusinessLogoImageFormat(file.name))
                }.getOrElse { ImagePickerState.Error }
            )
        } finally {
            com.garvatia.aino.kmp.security.AutoLockBypassManager.endBypass()
        }
    }
}

/**
 * Result of one pick: either the decoded bitmap with the format guessed from the file name, or an
 * error marker.
 */
private sealed interface ImagePickerState {
    data class Success(val image: ImageBitmap, val fileKitImageFormat: ImageFormat) : ImagePickerState
    data object Error : ImagePickerState
}

/**
 * Launches in the given scope and reads the text only when the snackbar is shown; isError selects
 * the error or the success style.
 */
private fun StackedSnakbarHostState.showSnackbar(coroutineScope: CoroutineScope, getString: () -> String, isError: Boolean) {
    coroutineScope.launch {
        if (isError) showErrorSnackbar(title = getString()) else showSuccessSnackbar(title = getString())
    }
}

private fun setPendingAction(pendingAction: MutableState<DataUpdateAction?>, action: DataUpdateAction?) =
    setDataUpdatePendingAction(pendingAction, action)

/**
 * Same order as the contact-cash-flow card: set the pending action, then open the dialog.
 */
private fun requestInvoiceDocumentsUpdate(
    showConfirmationDialog: MutableState<Boolean>,
    pendingAction: MutableState<DataUpdateAction?>,
) {
    setPendingAction(pendingAction, DataUpdateAction.INVOICE_DOCUMENTS)
    showConfirmationDialog.value = true
}

/**
 * Reads the title from the field at call time and reports it with both dates when both are set.
 */
private fun propagateFinancialYearChange(
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (String, LocalDateTime?, LocalDateTime?) -> Unit,
    startDate: MutableState<LocalDate?>,
    endDate: MutableState<LocalDate?>,
) = propagateFinancialYearChange(
    financialYearTitleField,
    onFinancialYearChange,
    startDate,
    endDate,
    financialYearTitleField.textField.value.text
)

@Composable
private fun CheckableCard(title: String, icon: ImageVector?, checked: Boolean, onCheckedChange: (Boolean) -> Unit) =
    CheckableCard(title = title, icon = icon, isChecked = checked, onCheckedChange = onCheckedChange)

/**
 * Adds the invoice switch grid to the given scope.
 */
private fun invoiceTabGridContent(
    switches: List<InvoiceSwitchState>,
    defaultContactId: MutableState<Long?>,
    defaultContactName: MutableState<String>,
    gridScope: LazyGridScope,
) = gridScope.invoiceTabGrid(switches, defaultContactId, defaultContactName)

/**
 * padding becomes the grid's contentPadding.
 */
@Composable
private fun ScrollLazyVerticalGrid(
    columns: GridCells,
    modifier: Modifier,
    padding: PaddingValues,
    horizontalArrangement: Arrangement.Horizontal,
    verticalArrangement: Arrangement.Vertical,
    content: LazyGridScope.() -> Unit,
) = ScrollLazyVerticalGrid(
    columns = columns,
    modifier = modifier,
    contentPadding = padding,
    verticalArrangement = verticalArrangement,
    horizontalArrangement = horizontalArrangement,
    content = content,
)

/**
 * Both applyDefaultAccount forms take MutableState parameters, which erase to the same JVM type,
 * so this one needs its own JVM name.
 */
@JvmName("applyDefaultAccountForm")
private fun applyDefaultAccount(
    accountItemsSnapshot: List<AccountItemResponse>,
    accountKey: AccountKey,
    idState: MutableState<Long>,
    nameState: MutableState<String>,
) = applyDefaultAccount(accountItemsSnapshot, accountKey, idState.asNullableId(), nameState)

// The account's key, as the pickers above compare it: the receivable and payable accounts under
// the names the tab gives them, the accounts of the REVENUE and EXPENSES roots as "revenue" and
// "expense", any other account under its AccountKey in lower case.
private val AccountItemResponse.key: String
    get() = when (accountKey) {
        // Trace: an account whose key chain ends at REVENUE gives "revenue". A null account key
        // gives an empty sequence, which falls to the last branch and yields an empty string.
        AccountKey.ACCOUNTS_RECEIVABLE -> "receivable"
        AccountKey.ACCOUNTS_PAYABLE -> "payable"
        else -> when (generateSequence(accountKey) { it.parentKey }.lastOrNull()) {
            AccountKey.REVENUE -> "revenue"
            AccountKey.EXPENSES -> "expense"
            else -> accountKey?.name?.lowercase().orEmpty()
        }
    }

// The text shown for a chosen account.
private val AccountItemResponse.fullCode: String get() = name

// A fixed entry of the pickers' option lists, not an account from the loaded list.
private fun AccountItemResponse(name: String, key: String) = AccountItemResponse(
    id = 0L,
    parentId = null,
    name = name,
    accountKey = AccountKey.entries.firstOrNull { it.name.equals(key, ignoreCase = true) },
    detailType = DetailType.NONE,
    isSelectable = true,
)

// One default-account picker as a grid item: a dropdown over the section's options that reports
// its choice through onIdChange and onFullCodeChange and takes part in the save check.
private fun LazyGridScope.singleSelectAccountPickerSection(
    title: String,
    fullCodeState: String,
    onFullCodeChange: (String) -> Unit,
    idState: Long?,
    onIdChange: (Long?) -> Unit = {},
    year: Int = 0,
    items: () -> List<AccountItemResponse> = { emptyList() },
    onDismissRequest: () -> Unit = {},
    showDialogState: Boolean = false,
    preferenceRefreshTrigger: Int,
    registerValidator: (() -> Boolean) -> Unit,
    unregisterValidator: (() -> Boolean) -> Unit,
) {
    // Each picker is one grid item, composed only while the lazy grid has it in or near view.
    item {
        // Always the latest id, so the validator remembered once below checks the current
        // selection rather than the first one.
        val currentId by rememberUpdatedState(idState)
        val validateAccount = remember { { currentId != null } }
        // Registered when the item enters composition and removed by identity when it leaves, for
        // example when it is scrolled out of view.
        DisposableEffect(validateAccount) {
            registerValidator(validateAccount)
            onDispose { unregisterValidator(validateAccount) }
        }
        // A new refresh value recreates the dropdown and discards whatever internal state it held.
        key(preferenceRefreshTrigger) {
            // Options are rebuilt from items() on each recomposition, keyed by the account key
            // extension. A choice reports its id and the item's name; removal reports null and an
            // empty name.
            CustomDropdownMenuBox(
                modifier = Modifier.fillMaxWidth(),
                label = title,
                items = items().map { SimpleListItem(id = it.id, key = it.key, name = it.name) },
                selectedItemId = idState,
                selectedItemName = fullCodeState,
                onItemSelected = { id, name, _, _, _ ->
                    onIdChange(id)
                    onFullCodeChange(name)
                },
                onRemoveSelectedItem = {
                    onIdChange(null)
                    onFullCodeChange("")
                },
            )
        }
    }
}

/**
 * Restores the concrete types for the typed DefaultAccountDropdown. Generic casts are unchecked,
 * so a list or state holding a different element type would fail only when an element is read.
 */
@Suppress("UNCHECKED_CAST")
@Composable
private fun DefaultAccountDropdown_feOGKSs(
    label: TextKey,
    items: SnapshotStateList<*>,
    idState: MutableState<*>,
    nameState: MutableState<*>,
    accountItems: List<*>,
    accountsKey: List<AccountKey>,
    detailTypes: List<DetailType>?,
    registerValidator: (Nothing) -> Unit,
    unregisterValidator: (Nothing) -> Unit,
    refreshTrigger: Int,
) = DefaultAccountDropdown(
    label,
    items as SnapshotStateList<SimpleListItem>,
    idState as MutableState<Long?>,
    nameState as MutableState<String>,
    accountItems as List<AccountItemResponse>,
    accountsKey,
    detailTypes,
    registerValidator as (() -> Boolean) -> Unit,
    unregisterValidator as (() -> Boolean) -> Unit,
    refreshTrigger,
)

/**
 * Star-typed entry used by the numbered slot functions; it passes everything to the casting form
 * above.
 */
@Composable
private fun DefaultAccountDropdown(
    label: TextKey,
    items: SnapshotStateList<*>,
    idState: MutableState<*>,
    nameState: MutableState<*>,
    accountItems: List<*>,
    accountsKey: List<AccountKey>,
    detailTypes: List<DetailType>?,
    registerValidator: (Nothing) -> Unit,
    unregisterValidator: (Nothing) -> Unit,
    refreshTrigger: Int,
) = DefaultAccountDropdown_feOGKSs(
    label, items, idState, nameState, accountItems, accountsKey, detailTypes, registerValidator, unregisterValidator, refreshTrigger
)

/**
 * Sale-invoice receipt slot, with the same asset/liability and contact filters as the other
 * contact slots.
 */
@Composable
private fun DefaultAccountsTab_lambda_29_1_0_0(
    receivablePayableItems: SnapshotStateList<*>,
    saleInvoiceReceiveId: MutableState<*>,
    saleInvoiceReceiveName: MutableState<*>,
    accountItemsSnapshot: List<*>,
    registerValidator: (Any?) -> Unit,
    unregisterValidator: (Any?) -> Unit,
    preferenceRefreshTrigger: MutableState<Int>,
    itemScope: LazyGridItemScope,
) = DefaultAccountDropdown_feOGKSs(
    TextKey.sales_invoice_receipt_voucher,
    receivablePayableItems,
    saleInvoiceReceiveId,
    saleInvoiceReceiveName,
    accountItemsSnapshot,
    listOf(AccountKey.ASSETS, AccountKey.LIABILITIES),
    listOf(DetailType.CONTACT),
    registerValidator,
    unregisterValidator,
    preferenceRefreshTrigger.value,
)

/**
 * The JVM name keeps this extension apart from the top-level currencyName(Currency?) earlier in
 * the file, which would otherwise have the same JVM signature.
 */
@Composable
@JvmName("currencyNameForm")
private fun Currency.currencyName(): String = com.garvatia.aino.kmp.ui.screen.business.currencyName(this)

/**
 * Keys built from their string names, for the SettingTab titles and the business number field.
 */
private val TextKey.Companion.financial_year get() = TextKey("financial_year")
private val TextKey.Companion.dimension get() = TextKey("dimension")
private val TextKey.Companion.document get() = TextKey("document")
private val TextKey.Companion.numbers get() = TextKey("numbers")
private val TextKey.Companion.business_number get() = TextKey("business_number")

// The icons these tabs name, from the program's icon set.
private val Res.drawable.ic_warehouse: ImageVector get() = PhosphorIcons.Duotone.Warehouse
private val Res.drawable.ic_registration_number: ImageVector get() = PhosphorIcons.Duotone.IdentificationCard
private val Res.drawable.ic_address: ImageVector get() = PhosphorIcons.Duotone.MapPin

/**
 * Returns the vector unchanged, so the icon properties above can be passed where a resource lookup
 * is written.
 */
@Composable
private fun vectorResource(icon: ImageVector): ImageVector = icon

// A text field with a placeholder and a leading icon; each edit goes to both change callbacks.
@Composable
private fun SettingTextField(
    value: String,
    onManualChange: (String) -> Unit,
    onRealtimeChange: (String) -> Unit,
    placeholder: String,
    leadingIcon: @Composable () -> Unit,
) = androidx.compose.material3.OutlinedTextField(
    value = value,
    onValueChange = {
        onRealtimeChange(it)
        onManualChange(it)
    },
    modifier = Modifier.fillMaxWidth(),
    placeholder = { Text(text = placeholder) },
    leadingIcon = leadingIcon,
    singleLine = true,
)

/**
 * Save button labelled with the localized save text.
 */
@Composable
private fun SettingSaveButton(modifier: Modifier, onClick: () -> Unit) =
    MyButton(modifier = modifier, text = stringResource(TextKey.save), onClick = onClick)

// The loaded accounts carry no book, so every one of them counts as the short book's.
private val AccountItemResponse.book: String get() = "short"

// Sets the field's error to the message given, or clears it when none is given.
private val FieldStates.validator: FieldStates get() = this

/**
 * The error text always becomes message, so any call without a message clears the error, whatever
 * isError says.
 */
private fun FieldStates.updateError(isError: Boolean, message: String = "") {
    error.value = message
}

// The tabs that FinancialSettingTab.ui() titles.
enum class FinancialSettingTab { FINANCIAL_YEAR_TAB, BUSINESS_LOGO_TAB, DATA_UPDATE_TAB }

// The tab titles, from the same keys as the screen's tab row.
private object NR {
    /**
     * Composable getters, so each read fetches the string for the current language.
     */
    object string {
        val financial_year_title: String @Composable get() = stringResource(TextKey.fiscal_year_information)
        val business_logo_title: String @Composable get() = stringResource(TextKey.business_logo)
        val financial_data_update_title: String @Composable get() = stringResource(TextKey.update_information)
    }
}

// The new financial year as the date-field callbacks hand it on.
private typealias PayLoadNewFinancialYear = EditFinancialYearRequest

// Reports the title with both dates, each at midnight.
private fun financialYearInfoTabPropagateFinancialYearChange(
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (PayLoadNewFinancialYear, Int?, Boolean) -> Unit,
    startDate: MutableState<LocalDate>,
    endDate: MutableState<LocalDate>,
    title: String,
) = onFinancialYearChange(
    EditFinancialYearRequest(title, startDate.value.atTime(0, 0), endDate.value.atTime(0, 0)),
    null,
    false,
)

/**
 * An empty text goes to onClearText and any other text to onValueChange.
 */
@Composable
private fun DateTextField(
    modifier: Modifier,
    imeAction: ImeAction,
    textField: TextFieldValue,
    error: String,
    label: String,
    calendarType: CalendarType,
    onValueChange: (TextFieldValue) -> Unit,
    onClearText: (TextFieldValue) -> Unit,
    onSelectDate: (LocalDate) -> Unit,
    onNextMonth: (LocalDate) -> Unit,
) = DateTextField(
    value = textField,
    onValueChange = { if (it.text.isEmpty()) onClearText(it) else onValueChange(it) },
    modifier = modifier,
    label = label,
    imeAction = imeAction,
    error = error,
    calendar = calendarType,
    onDateSelected = onSelectDate,
)

// Typing in the end date keeps the text and reports the title with the dates held.
private fun financialYearInfoTabEndDateTextChange(
    endDateField: FieldStates,
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (PayLoadNewFinancialYear, Int?, Boolean) -> Unit,
    startDate: MutableState<LocalDate>,
    endDate: MutableState<LocalDate>,
    value: TextFieldValue,
) {
    // The reported dates are the ones held in the states, which typing does not change.
    endDateField.textField.value = value
    endDateField.error.value = ""
    financialYearInfoTabPropagateFinancialYearChange(
        financialYearTitleField, onFinancialYearChange, startDate, endDate, financialYearTitleField.text
    )
}

// Clearing the end date empties its text and drops its error.
private fun financialYearInfoTabEndDateClear(
    endDate: MutableState<LocalDate>,
    endDateField: FieldStates,
    calendarType: CalendarType,
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (PayLoadNewFinancialYear, Int?, Boolean) -> Unit,
    startDate: MutableState<LocalDate>,
    value: TextFieldValue,
) {
    // The endDate state keeps its previous date, and nothing is reported.
    endDateField.textField.value = value.copy(text = "")
    endDateField.error.value = ""
}

// Picking an end date stores it, shows it in the calendar's format and reports the change.
private fun financialYearInfoTabEndDateSelect(
    endDate: MutableState<LocalDate>,
    endDateField: FieldStates,
    calendarType: CalendarType,
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (PayLoadNewFinancialYear, Int?, Boolean) -> Unit,
    startDate: MutableState<LocalDate>,
    value: LocalDate,
) {
    endDate.value = value
    endDateField.updateText(formatFinancialDate(value, calendarType))
    financialYearInfoTabPropagateFinancialYearChange(
        financialYearTitleField, onFinancialYearChange, startDate, endDate, financialYearTitleField.text
    )
}

// Paging the picker's month moves the end date the same way as picking it.
private fun financialYearInfoTabEndDateMonthChange(
    endDate: MutableState<LocalDate>,
    endDateField: FieldStates,
    calendarType: CalendarType,
    financialYearTitleField: FieldStates,
    onFinancialYearChange: (PayLoadNewFinancialYear, Int?, Boolean) -> Unit,
    startDate: MutableState<LocalDate>,
    value: LocalDate,
) = financialYearInfoTabEndDateSelect(
    endDate, endDateField, calendarType, financialYearTitleField, onFinancialYearChange, startDate, value
)

// The dates of the financial year fields are written year-month-day in every calendar.
private fun CalendarType.toDateFormat(): DateTimeFormat = DateTimeFormat.YYYY_MM_DD

/**
 * Named form of FieldStates.updateText.
 */
private fun FieldStates.updateTextField(value: String) = updateText(value)

// A date as plain text, or "" when there is none.
private fun LocalDate?.value(): String = this?.toString().orEmpty()

/**
 * Date fields get a number keyboard. Each edit updates the field state first, then calls
 * onValueEdit and then onValueChange with the new text.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    isDate: Boolean,
    isReadOnly: Boolean,
    fieldStates: FieldStates,
    dateFormat: DateTimeFormat,
    label: String,
    imeAction: ImeAction,
    onValueChange: (String) -> Unit,
    onValueEdit: (String) -> Unit,
) = CustomTextField(
    modifier = modifier,
    value = fieldStates.textField.value,
    onValueChange = {
        fieldStates.onValueChange(it)
        onValueEdit(it.text)
        onValueChange(it.text)
    },
    label = label,
    keyboardType = if (isDate) KeyboardType.Number else KeyboardType.Text,
    imeAction = imeAction,
    error = fieldStates.error.value,
    readOnly = isReadOnly,
)
