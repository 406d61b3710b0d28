package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.input.KeyboardType
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.ErrorResponse
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.LocalRootNavController
import com.garvatia.aino.kmp.extentions.handleErrorResponse
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.ui.component.decimalSaver
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropCompressionOptions
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropDialog
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropState
import com.garvatia.aino.kmp.ui.screen.dialog.ChooseListDialog
import com.garvatia.aino.kmp.ui.screen.dialog.InputDialog
import com.garvatia.aino.kmp.ui.theme.LocalLanguage
import com.garvatia.aino.kmp.ui.theme.LocalSnackBarHostState
import com.garvatia.aino.kmp.ui.utils.errorMessage
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.ui.viewmodel.AddBusinessViewModel
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.getDateFormat
import com.garvatia.aino.utils.getEndOfYear
import com.garvatia.aino.utils.getFirstTime
import com.garvatia.aino.utils.toDecimal
import io.github.kormium.decimal.Decimal
import io.github.vinceglb.filekit.ImageFormat
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Screen for setting up a new business: keeps the form state, reacts to the
// view model's requests and shows the choice and input dialogs.
@Composable
fun AddBusinessScreen(
    viewModel: AddBusinessViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {
    val currentLanguage = LocalLanguage.current
    var selectedWarehouseEvaluationMethod by rememberSaveable {
        mutableStateOf(WarehouseEvaluationMethod.FIFO)
    }
    var selectedCurrency by rememberSaveable {
        mutableStateOf(Currency.IRR)
    }
    var selectedCalendarType by rememberSaveable {
        mutableStateOf(CalendarType.JALALI)
    }
    var selectedLanguage by rememberSaveable {
        // Starts from the app's current language. The choice applies only to the business being
        // created.
        mutableStateOf(currentLanguage)
    }
    // Defaults to a rate of 10. decimalSaver is needed because Decimal is not saveable by default.
    var taxRate by rememberSaveable(stateSaver = decimalSaver) {
        mutableStateOf(Decimal.of(10L))
    }
    // Keyed on the calendar type, so choosing another calendar discards the saved start date and
    // starts again from getFirstTime().
    var fiscalYearStartDate by rememberSaveable(selectedCalendarType) {
        mutableStateOf(getFirstTime())
    }
    // Recomputed only when the calendar type changes. It supplies the default end date for that
    // calendar.
    val fiscalYearEndOfCalendar = remember(selectedCalendarType) {
        getEndOfYear(selectedCalendarType)
    }
    // Keyed like the start date. A calendar change resets the end date to the last day of that
    // calendar's year, even if the user picked another date.
    var fiscalYearEndDate by rememberSaveable(selectedCalendarType) {
        mutableStateOf(fiscalYearEndOfCalendar)
    }
    // Rebuilt on every recomposition from the current end date, so it follows both manual end-date
    // edits and calendar switches.
    val fiscalYearTemplate = stringResource(
        TextKey.fiscal_year_ending_value,
        fiscalYearEndDate.getDateFormat(DateTimeFormat.YYYY_MM_DD),
    )
    var fiscalYearTitle by rememberSaveable {
        mutableStateOf(fiscalYearTemplate)
    }
    // Holds the template last offered as a title. If the title still equals it, the user has not
    // typed their own, so it can be replaced.
    var lastSuggestedFiscalYearTitle by rememberSaveable {
        mutableStateOf(fiscalYearTemplate)
    }
    // Dialog visibility uses rememberSaveable, so an open dialog is shown again after the activity
    // is recreated.
    val showWarehouseEvaluationMethodDialog = rememberSaveable { mutableStateOf(false) }
    val showCurrencyDialog = rememberSaveable { mutableStateOf(false) }
    val showCalendarDialog = rememberSaveable { mutableStateOf(false) }
    val showTaxDialog = rememberSaveable { mutableStateOf(false) }
    val showFinancialTitleDialog = rememberSaveable { mutableStateOf(false) }

    val businessTypeData by viewModel.businessTypeData
    val businessTypeList = viewModel.businessTypeList
    // Not saved. After recreation it is set again from the current businessTypeData state.
    val isBusinessTypeLoading = remember { mutableStateOf(false) }
    var selectedBusinessTypeId by rememberSaveable {
        mutableStateOf(0L)
    }
    var selectedBusinessTypeName by rememberSaveable {
        mutableStateOf("")
    }
    // Image data is held with remember, not rememberSaveable, so it is lost whenever the
    // composition is recreated.
    var imageByteArray by remember { mutableStateOf<ByteArray?>(null) }
    var imageBitmap by remember { mutableStateOf<ImageBitmap?>(null) }
    var croppedImageBitmap by remember { mutableStateOf<ImageBitmap?>(null) }

    val coroutineScope = rememberCoroutineScope()

    val businessSetupSuccessString = stringResource(TextKey.business_set_up)
    val warehouseEvaluationMethodString = stringResource(TextKey.inventory_valuation_method)
    val currencyUnitString = stringResource(TextKey.currency)
    val calendarString = stringResource(TextKey.calendar)
    val vatRateString = stringResource(TextKey.vat_rate)
    val registerString = stringResource(TextKey.submit)
    val cancelString = stringResource(TextKey.cancel)
    val taxPercentageString = stringResource(TextKey.tax_percent)
    val fiscalYearTitleString = stringResource(TextKey.fiscal_year_title)
    val titleString = stringResource(TextKey.title)
    val fifoString = stringResource(TextKey.fifo_full_title)
    val lifoString = stringResource(TextKey.lifo_full_title)
    val weightedAverageString = stringResource(TextKey.weighted_average)

    // The ids 0, 1 and 2 are list positions, because the selection handler indexes this list with
    // the id. Each title must match a WarehouseEvaluationMethod name exactly, or valueOf throws.
    // The list is rebuilt when the localized subtitles change.
    val warehouseEvaluationMethodTypeList = remember(fifoString, lifoString, weightedAverageString) {
        mutableStateListOf(
            SimpleListItem(
                id = 0L,
                title = "FIFO",
                subTitle = fifoString,
            ),
            SimpleListItem(
                id = 1L,
                title = "LIFO",
                subTitle = lifoString,
            ),
            SimpleListItem(
                id = 2L,
                title = "AVERAGE",
                subTitle = weightedAverageString,
            ),
        )
    }
    // Saved so the submit button stays disabled through recreation while a save request is
    // running.
    val isSaving = rememberSaveable { mutableStateOf(false) }
    val addBusinessData by viewModel.addBusinessData
    val showCropDialog = rememberSaveable { mutableStateOf(false) }

    // Clears earlier add and type results before fetching, so the effects below do not react to a
    // finished state left from an earlier visit.
    LaunchedEffect(Unit) {
        viewModel.clearBusinessOperations()
        viewModel.getBusinessTypeData()
    }

    // Runs whenever the suggested title changes. A custom title is kept, and a blank or untouched
    // title follows the new end date. The comparison must run before lastSuggestedFiscalYearTitle
    // is updated, or a custom title equal to the old template could not be told apart.
    LaunchedEffect(fiscalYearTemplate) {
        if (
            fiscalYearTitle.isBlank() ||
            fiscalYearTitle == lastSuggestedFiscalYearTitle
        ) {
            fiscalYearTitle = fiscalYearTemplate
        }
        lastSuggestedFiscalYearTitle = fiscalYearTemplate
    }

    // Tracks the business type request; a finished success or error is handled only once.
    val businessTypeState = businessTypeData
    val businessTypeScreenHelper = koinInject<ScreenHelper>()
    val businessTypeRootNavController = LocalRootNavController.current
    val businessTypeSnackBar = LocalSnackBarHostState.current
    // Any failure that is not an ErrorThrowable is reported as StatusResponse.UnKnown, so there is
    // always a response to handle.
    val businessTypeError = if (businessTypeState is State.Error) {
        (businessTypeState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val businessTypeErrorMessage = businessTypeError?.let { errorMessage(it) } ?: ""
    // Also keyed on the message text, because errorMessage can give a different string for the
    // same state object.
    DisposableEffect(businessTypeState, businessTypeErrorMessage) {
        when (businessTypeState) {
            is State.Empty -> isBusinessTypeLoading.value = false
            is State.Loading -> isBusinessTypeLoading.value = true
            is State.Success -> if (!businessTypeState.done) {
                isBusinessTypeLoading.value = false
                businessTypeState.done = true
            }
            is State.Error -> if (!businessTypeState.done) {
                businessTypeError.handleErrorResponse(
                    businessTypeScreenHelper,
                    businessTypeRootNavController,
                    businessTypeSnackBar,
                    businessTypeErrorMessage,
                )
                isBusinessTypeLoading.value = false
                businessTypeState.done = true
            }
        }
        // Nothing to release. The effect is used only for its keyed re-run.
        onDispose { }
    }

    // Tracks the save request; on success the screen closes with a confirmation.
    val addBusinessState = addBusinessData
    val addBusinessScreenHelper = koinInject<ScreenHelper>()
    val addBusinessRootNavController = LocalRootNavController.current
    val addBusinessSnackBar = LocalSnackBarHostState.current
    val addBusinessError = if (addBusinessState is State.Error) {
        (addBusinessState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val addBusinessErrorMessage = addBusinessError?.let { errorMessage(it) } ?: ""
    DisposableEffect(addBusinessState, addBusinessErrorMessage) {
        when (addBusinessState) {
            is State.Empty -> isSaving.value = false
            is State.Loading -> isSaving.value = true
            is State.Success -> if (!addBusinessState.done) {
                isSaving.value = false
                viewModel.clearBusinessOperations()
                mySnackBar.showSuccessSnackbar(businessSetupSuccessString, duration = StackedSnackbarDuration.Short)
                mainNavController.navigateUp()
                addBusinessState.done = true
            }
            is State.Error -> if (!addBusinessState.done) {
                addBusinessError.handleErrorResponse(
                    addBusinessScreenHelper,
                    addBusinessRootNavController,
                    addBusinessSnackBar,
                    addBusinessErrorMessage,
                )
                isSaving.value = false
                addBusinessState.done = true
            }
        }
        onDispose { }
    }

    // The cropped image is stored as JPEG at quality 80, at most 1024 pixels on a side and 300000
    // bytes.
    CropDialog(
        showCropDialog = showCropDialog,
        imageBitmap = imageBitmap,
        compressionOptions = CropCompressionOptions(
            format = ImageFormat.JPEG,
            maxBytes = 300000,
            quality = 80,
            maxDimension = 1024,
        ),
        onCropResult = { result ->
            when (result.state) {
                is CropState.RemoveCrop -> {
                    // All three are cleared together, so no stale bytes from an earlier crop are
                    // sent as the avatar.
                    imageBitmap = null
                    croppedImageBitmap = null
                    imageByteArray = null
                }
                is CropState.ClosedSuccess -> {
                    // result.state is read again here, so the type is cast explicitly instead of
                    // relying on the when branch.
                    val successState = result.state as CropState.ClosedSuccess
                    croppedImageBitmap = successState.bitmap
                    imageByteArray = successState.byteArray
                }
                else -> Unit
            }
        },
    )

    AddBusinessContent(
        businessTypeList = businessTypeList,
        isLoading = isBusinessTypeLoading.value,
        croppedImageBitmap = croppedImageBitmap,
        businessTypeId = selectedBusinessTypeId,
        onCropClick = remember(coroutineScope, showCropDialog) {
            {
                coroutineScope.launch {
                    showCropDialog.value = true
                }
                Unit
            }
        },
        onCropReset = remember {
            {
                imageBitmap = null
                croppedImageBitmap = null
                imageByteArray = null
                Unit
            }
        },
        warehouseEvaluationMethodList = warehouseEvaluationMethodTypeList,
        businessTypeName = selectedBusinessTypeName,
        onBusinessTypeSelected = remember {
            { id, title ->
                selectedBusinessTypeId = id
                selectedBusinessTypeName = title
            }
        },
        onBusinessTypeReset = remember {
            {
                // 0 and an empty name mean no business type is chosen, the same as the initial
                // values.
                selectedBusinessTypeId = 0
                selectedBusinessTypeName = ""
                Unit
            }
        },
        warehouseEvaluationMethod = selectedWarehouseEvaluationMethod,
        currency = selectedCurrency,
        calendarType = selectedCalendarType,
        language = selectedLanguage,
        taxRate = taxRate,
        fiscalYearStartDate = fiscalYearStartDate,
        fiscalYearEndDate = fiscalYearEndDate,
        fiscalYearTitle = fiscalYearTitle,
        isSaving = isSaving.value,
        onWarehouseEvaluationMethodClick = remember(showWarehouseEvaluationMethodDialog) {
            { showWarehouseEvaluationMethodDialog.value = true }
        },
        onCurrencyClick = remember(showCurrencyDialog) {
            { showCurrencyDialog.value = true }
        },
        onCalendarTypeClick = remember(showCalendarDialog) {
            { showCalendarDialog.value = true }
        },
        onFiscalYearStartDateChange = remember {
            { fiscalYearStartDate = it }
        },
        onFiscalYearEndDateChange = remember {
            { fiscalYearEndDate = it }
        },
        onTaxRateClick = remember(showTaxDialog) {
            { showTaxDialog.value = true }
        },
        onFiscalYearTitleClick = remember(showFinancialTitleDialog) {
            { showFinancialTitleDialog.value = true }
        },
        onLanguageChange = remember {
            { selectedLanguage = it }
        },
        onBackClick = remember(mainNavController) {
            {
                // Leaves without saving. The entered form values are not passed anywhere.
                mainNavController.navigateUp()
                Unit
            }
        },
        onSubmitClick = remember(
            viewModel,
            selectedBusinessTypeId,
            selectedLanguage,
            taxRate,
            selectedCurrency,
            selectedCalendarType,
            selectedWarehouseEvaluationMethod,
            fiscalYearStartDate,
            fiscalYearEndDate,
            fiscalYearTitle,
        ) {
            { name, phone, address, registrationNo, nationalId, economicCode, postalCode, country, province, city, county, email, website, stamp, logo ->
                viewModel.addBusiness(
                    nationalCode = nationalId,
                    name = name,
                    address = address,
                    businessTypeId = selectedBusinessTypeId,
                    country = country,
                    state = province,
                    city = city,
                    country2 = county,
                    postalCode = postalCode,
                    email = email,
                    language = selectedLanguage,
                    tax = taxRate,
                    currency = selectedCurrency,
                    calendar = selectedCalendarType,
                    avatar = imageByteArray,
                    economicCode = economicCode,
                    registrationNo = registrationNo,
                    phone = phone,
                    website = website,
                    warehouseEvaluationMethod = selectedWarehouseEvaluationMethod,
                    fiscalYearStartDate = fiscalYearStartDate,
                    fiscalYearEndDate = fiscalYearEndDate,
                    fiscalYearTitle = fiscalYearTitle,
                    stamp = stamp,
                    logo = logo,
                )
            }
        },
    )

    ChooseListDialog(
        showDialog = showWarehouseEvaluationMethodDialog,
        list = warehouseEvaluationMethodTypeList,
        title = warehouseEvaluationMethodString,
        cancelLabel = cancelString,
        onDismiss = remember(showWarehouseEvaluationMethodDialog) {
            {
                showWarehouseEvaluationMethodDialog.value = false
                Unit
            }
        },
        onSelected = remember(
            warehouseEvaluationMethodTypeList,
            selectedWarehouseEvaluationMethod,
            showWarehouseEvaluationMethodDialog,
        ) {
            {
                showWarehouseEvaluationMethodDialog.value = false
                // For example, id 2 selects the "AVERAGE" entry, which valueOf turns into
                // WarehouseEvaluationMethod.AVERAGE.
                selectedWarehouseEvaluationMethod =
                    WarehouseEvaluationMethod.valueOf(warehouseEvaluationMethodTypeList[it.toInt()].title)
            }
        },
    )

    // Each id is the enum ordinal, so the selected id can be turned back into a value with
    // Currency.entries.
    val currencyList = Currency.entries.map { currency ->
        SimpleListItem(
            id = currency.ordinal.toLong(),
            title = currency.name,
            subTitle = currencyName(currency),
        )
    }

    ChooseListDialog(
        showDialog = showCurrencyDialog,
        list = currencyList,
        title = currencyUnitString,
        cancelLabel = cancelString,
        onDismiss = remember(showCurrencyDialog) {
            {
                showCurrencyDialog.value = false
                Unit
            }
        },
        onSelected = remember(
            selectedCurrency,
            showCurrencyDialog,
        ) {
            {
                showCurrencyDialog.value = false
                // Works only because ids were built from ordinals. An id outside entries would
                // throw.
                selectedCurrency = Currency.entries[it.toInt()]
            }
        },
    )

    // Ids are ordinals, as in the currency list, and the calendar handler relies on that.
    val calendarTypeList = CalendarType.entries.map { calendarType ->
        SimpleListItem(
            id = calendarType.ordinal.toLong(),
            title = calendarType.name,
            subTitle = calendarTypeName(calendarType),
        )
    }

    ChooseListDialog(
        showDialog = showCalendarDialog,
        list = calendarTypeList,
        title = calendarString,
        cancelLabel = cancelString,
        onDismiss = remember(showCalendarDialog) {
            {
                showCalendarDialog.value = false
                Unit
            }
        },
        onSelected = remember(
            selectedCalendarType,
            fiscalYearStartDate,
            fiscalYearEndDate,
            showCalendarDialog,
        ) {
            {
                showCalendarDialog.value = false
                // Both dates are reset in the same step as the type, so the form never shows dates
                // from the previous calendar.
                val newType = CalendarType.entries[it.toInt()]
                selectedCalendarType = newType
                fiscalYearStartDate = getFirstTime()
                fiscalYearEndDate = getEndOfYear(newType)
            }
        },
    )

    InputDialog(
        showDialog = showTaxDialog,
        title = vatRateString,
        definition = registerString,
        cancelLabel = cancelString,
        textValue = taxRate.formatDecimal(),
        textLabel = taxPercentageString,
        maxLimited = 6,
        valueLimit = Decimal.of(100L),
        valueDecimal = 2,
        keyBoardType = KeyboardType.Decimal,
        numberOnly = true,
        onTextChange = remember(taxRate, showTaxDialog) {
            { value ->
                taxRate = value.toDecimal(defaultValue = Decimal.ZERO)
                showTaxDialog.value = false
            }
        },
        onDismiss = remember(showTaxDialog) {
            {
                showTaxDialog.value = false
                Unit
            }
        },
    )

    InputDialog(
        showDialog = showFinancialTitleDialog,
        title = fiscalYearTitleString,
        definition = registerString,
        cancelLabel = cancelString,
        textValue = fiscalYearTitle,
        textLabel = titleString,
        maxLimited = 40,
        keyBoardType = KeyboardType.Text,
        numberOnly = true,
        onTextChange = remember(showFinancialTitleDialog, fiscalYearTitle) {
            { value ->
                fiscalYearTitle = value
                showFinancialTitleDialog.value = false
            }
        },
        onDismiss = remember(showFinancialTitleDialog) {
            {
                showFinancialTitleDialog.value = false
                Unit
            }
        },
    )
}
