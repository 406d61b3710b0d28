/*
 * Drives a three-step business setup: AddBusinessScreen owns the settings, logo and request state,
 * reacts to the view model's business-type and save results, and shows the choice, input and crop
 * dialogs, while AddBusinessContent owns the fifteen text fields and the step counter. Step 1
 * takes the name and language, step 2 lays the other fields in a grid, and step 3 shows the
 * financial and fiscal-year settings. Back moves from step 3 to 2 to 1, and only on step 1 does
 * the unsaved-changes handler decide. On submit, the field texts travel by position through
 * private adapters into onSaveClick, which builds an AddBusinessRequest.
 */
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
import androidx.compose.runtime.toMutableStateList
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
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.utils.endOfDay
import com.garvatia.aino.utils.startOfDay
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Image
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.platform.PlatformBackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import com.garvatia.aino.kmp.ui.component.backgroundPatternAlpha
import com.garvatia.aino.kmp.ui.component.rememberBackgroundPatternBrush
import com.garvatia.aino.kmp.ui.model.ScreenOrientation
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.paddingBottom
import com.garvatia.aino.kmp.ui.utils.paddingEnd
import com.garvatia.aino.kmp.ui.utils.paddingStart
import com.garvatia.aino.kmp.ui.utils.paddingTop
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.data.model.BusinessTypeDataResponse
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import kotlinx.coroutines.CoroutineScope
import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.WarehouseSystemType
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropImageResult
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import androidx.compose.ui.graphics.vector.ImageVector
import com.garvatia.aino.utils.toDecimalOrNull
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularWavyProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.kmp.ui.component.AppBar
import com.garvatia.aino.kmp.ui.component.MyPopupMenu
import com.garvatia.aino.kmp.ui.utils.rememberStroke
import com.garvatia.aino.platform.getBusinessLogo
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.text.input.ImeAction
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Briefcase
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.MyButton
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.platform.MyVerticalScrollbar
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.TreeStructure
import com.adamglin.phosphoricons.duotone.Flag
import com.adamglin.phosphoricons.duotone.MapTrifold
import com.adamglin.phosphoricons.duotone.buildings
import com.adamglin.phosphoricons.duotone.signpost
import com.adamglin.phosphoricons.duotone.MapPin
import com.adamglin.phosphoricons.duotone.Phone
import com.adamglin.phosphoricons.duotone.Link
import com.adamglin.phosphoricons.duotone.NewspaperClipping
import com.adamglin.phosphoricons.duotone.Envelope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import com.garvatia.aino.kmp.ui.component.isGreaterThan
import com.garvatia.aino.kmp.ui.model.WindowType
import com.garvatia.aino.platform.MyLazyGridScrollbar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import com.garvatia.aino.kmp.ui.component.ItemButton
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.DatePickerDropdownMenu
import com.garvatia.aino.kmp.ui.utils.getDateFormatCompose

// Screen for setting up a new business: keeps the form state, reacts to the
// view model's requests and shows the choice and input dialogs.
@Composable
fun AddBusinessScreen(
    viewModel: AddBusinessViewModel = koinViewModel(),
    mainNavController: NavHostController = LocalMainNavController.current,
    mySnackBar: StackedSnakbarHostState = LocalSnackBarHostState.current,
) {
    // Read at first composition as the starting business language. rememberSaveable only uses its
    // initial lambda once, so a later change of the app language does not reach selectedLanguage.
    val currentLanguage = LocalLanguage.current
    // Starting settings are FIFO, IRR, Jalali and a tax rate of 10. They are saveable, so they
    // survive recreation. AddBusinessContent takes its baseline from whatever values these hold on
    // its first composition.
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
        mutableStateOf(currentLanguage)
    }
    // Goes through decimalSaver so the Decimal can be saved. The tax dialog replaces it with the
    // confirmed text, or with 0 when that text does not parse.
    var taxRate by rememberSaveable(stateSaver = decimalSaver) {
        mutableStateOf(Decimal.of(10L))
    }
    // Keyed on the calendar type. Choosing another calendar discards the saved start date and
    // starts again from getFirstTime(). The end date below is keyed the same way, and the calendar
    // pick handler also sets both dates directly.
    var fiscalYearStartDate by rememberSaveable(selectedCalendarType) {
        mutableStateOf(getFirstTime())
    }
    // Recomputed only when the calendar changes. It seeds fiscalYearEndDate, so a new calendar
    // starts its fiscal year at that calendar's year end.
    val fiscalYearEndOfCalendar = remember(selectedCalendarType) {
        getEndOfYear(selectedCalendarType)
    }
    var fiscalYearEndDate by rememberSaveable(selectedCalendarType) {
        mutableStateOf(fiscalYearEndOfCalendar)
    }
    // The suggested title, built from the current end date formatted as year-month-day in the
    // selected calendar. Any change to it restarts the LaunchedEffect that decides whether the
    // shown title follows.
    val fiscalYearTemplate = stringResource(
        TextKey.fiscal_year_ending_value,
        fiscalYearEndDate.getDateFormat(DateTimeFormat.YYYY_MM_DD, selectedCalendarType),
    )
    // This is what the user sees and what is submitted. It starts as the suggestion and is not
    // keyed, so it survives calendar changes. Only the effect below or the title dialog rewrites
    // it.
    var fiscalYearTitle by rememberSaveable {
        mutableStateOf(fiscalYearTemplate)
    }
    // Keeps the last suggestion, so the effect can tell an untouched title (still equal to it)
    // from one the user typed.
    var lastSuggestedFiscalYearTitle by rememberSaveable {
        mutableStateOf(fiscalYearTemplate)
    }
    // Each flag opens one dialog composed further down. Because they are saveable, an open dialog
    // is still open after recreation.
    val showWarehouseEvaluationMethodDialog = rememberSaveable { mutableStateOf(false) }
    val showCurrencyDialog = rememberSaveable { mutableStateOf(false) }
    val showCalendarDialog = rememberSaveable { mutableStateOf(false) }
    val showTaxDialog = rememberSaveable { mutableStateOf(false) }
    val showFinancialTitleDialog = rememberSaveable { mutableStateOf(false) }

    // The latest business-type request state. The first DisposableEffect below turns it into the
    // loading flag and the error handling.
    val businessTypeData by viewModel.businessTypeData
    // The list the view model fills. It goes unchanged to the business-type dropdown on step 2.
    val businessTypeList = viewModel.businessTypeList
    // Not saved, because the effect sets it again from businessTypeData every time it runs.
    val isBusinessTypeLoading = remember { mutableStateOf(false) }
    // 0 means no business type. hasFormChanges counts any id above 0 as a change, and
    // onBusinessTypeReset puts 0 back.
    var selectedBusinessTypeId by rememberSaveable {
        mutableStateOf(0L)
    }
    var selectedBusinessTypeName by rememberSaveable {
        mutableStateOf("")
    }
    // The compressed bytes of the cropped logo, sent as the avatar on save. Null means no logo is
    // sent.
    var imageByteArray by remember { mutableStateOf<ByteArray?>(null) }
    // imageBitmap is the picture handed to the crop dialog, and croppedImageBitmap is the one
    // shown in the form. All three image values use plain remember, so unlike the settings they
    // start empty again after recreation.
    var imageBitmap by remember { mutableStateOf<ImageBitmap?>(null) }
    var croppedImageBitmap by remember { mutableStateOf<ImageBitmap?>(null) }

    // The scope used by the crop button to open the crop dialog.
    val coroutineScope = rememberCoroutineScope()

    // These texts are resolved here in composition, so the effects and the plain callbacks below
    // can use them without calling composable functions.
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

    // Rebuilt only when one of the three texts changes. Each item's id is its index, which
    // onSelected relies on when it indexes the list. Each title, stored as key by the local
    // SimpleListItem factory, is meant to be a WarehouseEvaluationMethod constant name.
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
    // True while the save request is loading. It is passed down as isSaving and drives the loading
    // look of the step buttons.
    val isSaving = rememberSaveable { mutableStateOf(false) }
    // The save request state, handled by the second DisposableEffect below.
    val addBusinessData by viewModel.addBusinessData
    val showCropDialog = rememberSaveable { mutableStateOf(false) }

    // Clears an earlier add result before the effects below read it, so they do not react to a
    // finished save left from an earlier visit.
    remember { viewModel.clearBusinessOperations() }
    // Loads the business types once, when the screen first enters composition. Unit as the key
    // keeps recomposition from running it again.
    LaunchedEffect(Unit) {
        viewModel.getBusinessTypeData()
    }

    // Rewrites the title only while the user has not made it their own. Example: the suggestion
    // was T1 and the title still reads T1. The user moves the end date, so the template becomes T2
    // and the title becomes T2. If the user had typed "Year A", the title stays "Year A", and only
    // the remembered suggestion moves to T2.
    LaunchedEffect(fiscalYearTemplate) {
        if (
            fiscalYearTitle.isBlank() ||
            fiscalYearTitle == lastSuggestedFiscalYearTitle
        ) {
            fiscalYearTitle = fiscalYearTemplate
        }
        // Updated on every run, so the next comparison is made against the newest suggestion
        // rather than the first one.
        lastSuggestedFiscalYearTitle = fiscalYearTemplate
    }

    // Tracks the business type request; a finished success or error is handled only once.
    val businessTypeState = businessTypeData
    // The screen helper, root navigation controller and snackbar host are collected here for
    // handleErrorResponse.
    val businessTypeScreenHelper = koinInject<ScreenHelper>()
    val businessTypeRootNavController = LocalRootNavController.current
    val businessTypeSnackBar = LocalSnackBarHostState.current
    // A failure that is not an ErrorThrowable still yields an ErrorResponse with
    // StatusResponse.UnKnown, so the error handler always gets a value.
    val businessTypeError = if (businessTypeState is State.Error) {
        (businessTypeState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    // Resolved in composition because errorMessage is composable. It is empty when there is no
    // error. As a key of the effect, a changed message makes the effect run again.
    val businessTypeErrorMessage = businessTypeError?.let { errorMessage(it) } ?: ""
    // Runs again whenever the state object or the message changes. The mutable done flag on
    // Success and Error makes each finished result act only once, even when the effect runs again
    // for the same state object.
    DisposableEffect(businessTypeState, businessTypeErrorMessage) {
        when (businessTypeState) {
            is State.Empty -> isBusinessTypeLoading.value = false
            is State.Loading -> isBusinessTypeLoading.value = true
            is State.Success -> if (!businessTypeState.done) {
                // Success only turns the loading flag off. The items themselves are read from
                // viewModel.businessTypeList.
                isBusinessTypeLoading.value = false
                // Marks this result as handled. Without it, a rerun with the same object would
                // repeat the work.
                businessTypeState.done = true
            }
            is State.Error -> if (!businessTypeState.done) {
                // Hands the error to the shared handler together with the screen helper, root
                // navigation controller, snackbar host and resolved message. What is shown, or
                // where the app navigates, is decided there.
                businessTypeError.handleErrorResponse(
                    businessTypeScreenHelper,
                    businessTypeRootNavController,
                    businessTypeSnackBar,
                    businessTypeErrorMessage,
                )
                // Loading stops after the error is reported, so the dropdown's spinner ends on
                // both outcomes.
                isBusinessTypeLoading.value = false
                businessTypeState.done = true
            }
        }
        // There is nothing to release. The DisposableEffect is used only for its keyed reruns.
        onDispose { }
    }

    // Tracks the save request; on success the screen closes with a confirmation.
    val addBusinessState = addBusinessData
    val addBusinessScreenHelper = koinInject<ScreenHelper>()
    val addBusinessRootNavController = LocalRootNavController.current
    val addBusinessSnackBar = LocalSnackBarHostState.current
    // Same fallback as for the business types: an error of unknown shape becomes
    // StatusResponse.UnKnown.
    val addBusinessError = if (addBusinessState is State.Error) {
        (addBusinessState.error as? ErrorThrowable)?.errorResponse ?: ErrorResponse(StatusResponse.UnKnown)
    } else {
        null
    }
    val addBusinessErrorMessage = addBusinessError?.let { errorMessage(it) } ?: ""
    // Same once-only pattern as the business-type effect, with isSaving as the flag. On success,
    // the order is: clear the view model result, show the snackbar, leave the screen, then mark
    // the result done.
    DisposableEffect(addBusinessState, addBusinessErrorMessage) {
        when (addBusinessState) {
            is State.Empty -> isSaving.value = false
            is State.Loading -> isSaving.value = true
            is State.Success -> if (!addBusinessState.done) {
                isSaving.value = false
                // Resets the view model's finished result before the screen leaves, so the next
                // visit does not start from a completed save.
                viewModel.clearBusinessOperations()
                // Shows a short success snackbar, then pops this screen off the main navigation
                // stack.
                mySnackBar.showSuccessSnackbar(businessSetupSuccessString, duration = StackedSnackbarDuration.Short)
                mainNavController.navigateUp()
                // Set last. A rerun before the screen is disposed then skips this branch, so the
                // snackbar and navigateUp are not repeated.
                addBusinessState.done = true
            }
            is State.Error -> if (!addBusinessState.done) {
                addBusinessError.handleErrorResponse(
                    addBusinessScreenHelper,
                    addBusinessRootNavController,
                    addBusinessSnackBar,
                    addBusinessErrorMessage,
                )
                // Saving stops after the error has been handed to the handler, so the buttons
                // become usable again for another attempt.
                isSaving.value = false
                addBusinessState.done = true
            }
        }
        onDispose { }
    }

    // Crops the chosen image with JPEG compression options. The crop result's bytes become the
    // avatar sent on save, and its bitmap becomes the logo shown in the form.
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
                    // Removal empties all three image values, so the form falls back to the
                    // default logo and the save sends a null avatar.
                    imageBitmap = null
                    croppedImageBitmap = null
                    imageByteArray = null
                }
                is CropState.ClosedSuccess -> {
                    // Keeps the cropped bitmap for display and its bytes for the request. The
                    // source bitmap is left as it was.
                    val successState = result.state as CropState.ClosedSuccess
                    croppedImageBitmap = successState.bitmap
                    imageByteArray = successState.byteArray
                }
                else -> Unit
            }
        },
    )

    // The private overload of AddBusinessContent further down maps these screen-side names onto
    // the public composable's parameters.
    AddBusinessContent(
        businessTypeList = businessTypeList,
        isLoading = isBusinessTypeLoading.value,
        croppedImageBitmap = croppedImageBitmap,
        businessTypeId = selectedBusinessTypeId,
        onCropClick = remember(coroutineScope, showCropDialog) {
            {
                // Opening the crop dialog only sets its flag. The dialog itself is composed above
                // and reads that flag.
                coroutineScope.launch {
                    showCropDialog.value = true
                }
                // The explicit Unit makes the lambda's type () -> Unit, because launch returns a
                // Job.
                Unit
            }
        },
        onCropReset = remember {
            {
                // Same reset as a removal from the crop dialog: no logo shown and no avatar sent.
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
                // The id and name are stored together, so the dropdown shows the name of the id
                // that will be submitted.
                selectedBusinessTypeName = title
            }
        },
        onBusinessTypeReset = remember {
            {
                // Back to no business type, which matches the 0 default that hasFormChanges treats
                // as unchanged.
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
                // Leaves without any check. AddBusinessContent hands this action to the
                // unsaved-changes handler as the discard-and-exit action, so the prompt happens
                // before this runs.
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

    // Choosing an item closes the dialog and turns the item's title back into the enum. Example:
    // id 1 picks index 1, whose title is LIFO, so the selection becomes
    // WarehouseEvaluationMethod.LIFO.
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
                // Closes first, then stores the pick. Both writes are state changes, so the dialog
                // and the step 3 row update together on the next frame.
                showWarehouseEvaluationMethodDialog.value = false
                selectedWarehouseEvaluationMethod =
                    WarehouseEvaluationMethod.valueOf(warehouseEvaluationMethodTypeList[it.toInt()].title)
            }
        },
    )

    // Rebuilt on every composition. The id is the constant's ordinal, so Currency.entries[id]
    // gives back the same constant when it is picked.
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
                // Dismiss only hides the dialog, and the current currency stays.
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
                // Indexes the entries directly with the dialog's id. The list holds every entry in
                // declaration order, so ids and indexes match.
                selectedCurrency = Currency.entries[it.toInt()]
            }
        },
    )

    // Same ordinal scheme as the currencies, so an id indexes CalendarType.entries directly.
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
                // Closes the dialog, switches the calendar, and resets the fiscal year to start at
                // getFirstTime() and end at getEndOfYear for the new calendar. The keyed
                // rememberSaveable dates are reset as well when the type changes. The new end date
                // then changes the suggested title.
                showCalendarDialog.value = false
                val newType = CalendarType.entries[it.toInt()]
                selectedCalendarType = newType
                fiscalYearStartDate = getFirstTime()
                fiscalYearEndDate = getEndOfYear(newType)
            }
        },
    )

    // VAT input with up to 6 characters, a cap of 100, 2 decimal places and a decimal keyboard.
    // The current rate is prefilled as text by formatDecimal.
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
                // Closes only after the rate is stored. Text that does not parse becomes 0 through
                // the local toDecimal; for example, an empty entry sets the rate to 0.
                showTaxDialog.value = false
            }
        },
        onDismiss = remember(showTaxDialog) {
            {
                // Cancelling keeps the previous rate.
                showTaxDialog.value = false
                Unit
            }
        },
    )

    // Title input limited to 40 characters. valueLimit and valueDecimal are not given, so the
    // adapter's defaults of 0 and 4 are passed on.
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
                // Any confirmed text replaces the title. From then on the LaunchedEffect above
                // keeps it, unless it happens to equal the last suggestion.
                showFinancialTitleDialog.value = false
            }
        },
        onDismiss = remember(showFinancialTitleDialog) {
            {
                // Cancelling keeps the current title.
                showFinancialTitleDialog.value = false
                Unit
            }
        },
    )
}

/**
 * Turns a picked LocalDate into the LocalDateTime at the start of that day before handing it on.
 * The stored fiscal start therefore covers the whole first day.
 */
private fun addBusinessContentStartDateSelected(
    onChangeStartDate:
        (LocalDateTime) -> Unit,
    it: LocalDate,
) {
    onChangeStartDate(startOfDay(it))
}

/**
 * Same for the end date, using the end of the picked day, so the whole last day falls inside the
 * fiscal year.
 */
private fun addBusinessContentEndDateSelected(
    onChangeEndDate:
        (LocalDateTime) -> Unit,
    it: LocalDate,
) {
    onChangeEndDate(endOfDay(it))
}

/**
 * Forwards the fifteen fields in a fixed order that the adapters downstream depend on: legal name
 * first, business name second, then activity through mail. Swapping two arguments here would send
 * one field's text in another field's place all the way to the request.
 */
private fun addBusinessContentSubmit(
    onSubmit: (
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates,
        FieldStates
    ) -> Unit,
    legalNameTextField: FieldStates,
    businessNameTextField: FieldStates,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates
) {
    // Called by the step 3 setup button. Nothing is validated here, and empty fields go on as
    // empty strings.
    onSubmit(
        legalNameTextField,
        businessNameTextField,
        activityTextField,
        nationalIdTextField,
        economicCodeTextField,
        registrationNumberTextField,
        countryTextField,
        areaTextField,
        cityTextField,
        postalCodeTextField,
        addressTextField,
        phoneTextField,
        faxTextField,
        websiteTextField,
        mailTextField
    )
}

/**
 * Presents the three-step form. It owns the fifteen field states and the step counter. All
 * settings arrive as parameters and go back through callbacks, and the defaults do nothing, so it
 * can be shown on its own.
 */
@Composable
fun AddBusinessContent(
    businessTypeItems: SnapshotStateList<SimpleListItem> = mutableStateListOf(),
    isBusinessTypeLoading: Boolean = false,
    imageBitmap: ImageBitmap? = null,
    selectedBusinessTypeId: Long = 0,
    onShowFilePicker: () -> Unit = {},
    onDeleteImage: () -> Unit = {},
    warehouseEvaluationMethodTypeList: SnapshotStateList<SimpleListItem>? = mutableStateListOf(),
    selectedBusinessTypeName: String? = "",
    onBusinessTypeSelected: ((Long, String) -> Unit)? = { id, name ->
        businessTypeSelectedAction(id, name)
    },
    onClearBusinessType: (() -> Unit)? = {},
    selectedWarehouseEvaluationMethod: WarehouseEvaluationMethod? = WarehouseEvaluationMethod.FIFO,
    selectedCurrency: Currency? = Currency.IRR,
    selectedCalendarType: CalendarType? = CalendarType.JALALI,
    selectedLanguage: Language = Language.FA,
    taxRate: Decimal? = Decimal.ZERO,
    fiscalYearStartDate: LocalDateTime? = null,
    fiscalYearEndDate: LocalDateTime? = null,
    fiscalYearTitle: String? = "",
    isSaving: Boolean = false,
    isChooseImageLoading: Boolean = false,
    onWarehouseEvaluationMethodTypeListClick: (() -> Unit)? = {},
    onCurrencyListClick: (() -> Unit)? = {},
    onCalendarListClick: (() -> Unit)? = {},
    onChangeStartDate: ((LocalDateTime) -> Unit)? = { startDateSelectedAction(it) },
    onChangeEndDate: ((LocalDateTime) -> Unit)? = { endDateSelectedAction(it) },
    onTaxClick: (() -> Unit)? = {},
    onFinancialYearTitleClick: (() -> Unit)? = {},
    onLanguageSelected: ((Language) -> Unit)? = { languageSelectedAction(it) },
    onBackClick: (() -> Unit)? = {},
    onSubmit: (
        (
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
    ) -> Unit
    )? = { a, b, c, d, e, f, g, h, i, j, k, l, m, n, o ->
        submitAction(a, b, c, d, e, f, g, h, i, j, k, l, m, n, o)
    },
) {
    // Form state
    val businessNameTextField = rememberTextField()
    // Each rememberTextField holds one field's text, error and focus requester. They are created
    // here rather than inside a step, so steps 1, 2 and 3 all read and write the same values.
    val legalNameTextField = rememberTextField()
    val activityTextField = rememberTextField()
    val nationalIdTextField = rememberTextField()
    val economicCodeTextField = rememberTextField()
    val registrationNumberTextField = rememberTextField()
    val countryTextField = rememberTextField()
    val areaTextField = rememberTextField()
    val cityTextField = rememberTextField()
    val postalCodeTextField = rememberTextField()
    val addressTextField = rememberTextField()
    val phoneTextField = rememberTextField()
    val faxTextField = rememberTextField()
    val websiteTextField = rememberTextField()
    val mailTextField = rememberTextField()

    // UI state
    // 1 = first step, 2 = remaining form fields, 3 and above = settings dialog
    val currentStep = rememberSaveable { mutableStateOf(1) }
    // Always true, so step 2 uses the full-width grid and lists every field rather than only the
    // first three.
    val hasMoreDetails = true

    // String resources for languages
    val enterBusinessNameMessage = stringResource(TextKey.enter_business_name)
    // Both validation messages are resolved here and passed down, so validateName and the step 1
    // button can set them from click handlers.
    val businessNameMinLengthMessage =
        stringResource(TextKey.business_name_must_be_longer_than_2_characters)
    val defaultBusinessLanguageLabel = stringResource(TextKey.default_language)
    val persianLanguageLabel = stringResource(TextKey.persian)
    val englishLanguageLabel = stringResource(TextKey.english)
    val arabicLanguageLabel = stringResource(TextKey.arabic)
    val kurdishLanguageLabel = stringResource(TextKey.kurdish)

    // Selected language display text
    val selectedLanguageText = when (selectedLanguage) {
        // Exhaustive over the four languages, so adding a Language constant stops the build here
        // until it has a label.
        Language.FA -> persianLanguageLabel
        Language.EN -> englishLanguageLabel
        Language.AR -> arabicLanguageLabel
        Language.CKB -> kurdishLanguageLabel
    }

    // Language items built from stringResource labels
    val languageItems = remember(
        persianLanguageLabel,
        englishLanguageLabel,
        arabicLanguageLabel,
        kurdishLanguageLabel,
    ) {
        // The codes FA and EN must equal Language constant names, because the pick is turned back
        // into a Language by name in addBusinessFirstStep.
        mutableStateListOf(
            SimpleListItem(id = 0L, code = "FA", title = persianLanguageLabel),
            SimpleListItem(id = 2L, code = "EN", title = englishLanguageLabel),
            // Only Persian and English are offered
        )
    }

    // Date picker dialog visibility
    val showStartDateDialog = rememberSaveable { mutableStateOf(false) }
    // Saveable, so an open date picker on step 3 stays open after recreation. The start and end
    // flags are passed to the two pickers there.
    val showEndDateDialog = rememberSaveable { mutableStateOf(false) }

    // Image menu state
    val isChooseMenuExpanded = remember { mutableStateOf(false) }

    // Grid state for step 2. validateName scrolls it back to item 0, where the business name sits.
    val lazyListState = rememberLazyGridState()
    // Step 1 and step 3 (columnState) each have their own scroll state, so each step keeps its own
    // position when the user moves back and forth.
    val firstStepScrollState = rememberScrollState()

    val columnState = rememberScrollState()
    // Used by validateName to scroll and focus from a click handler, outside composition.
    val coroutineScope = rememberCoroutineScope()

    // Image upload menu item
    val defaultContentColor = MaterialTheme.colorScheme.onSurface
    val errorContentColor = MaterialTheme.colorScheme.error
    val chooseMenuLabel = stringResource(TextKey.select_photo)
    val deleteMenuLabel = stringResource(TextKey.delete_photo)

    // Rebuilt when a label, colour or callback changes. Each click closes the menu before running
    // its action, so the menu is gone before the picker opens or the image is removed.
    val imageMenuItem = remember(
        chooseMenuLabel,
        deleteMenuLabel,
        defaultContentColor,
        errorContentColor,
        onShowFilePicker,
        onDeleteImage,
    ) {
        listOf(
            PopUpMenuItem(
                id = 1,
                itemType = PopUpItem.CHOOSE_PHOTO,
                label = chooseMenuLabel,
                icon = PhosphorIcons.Regular.Image,
                iconDefaultContentColor = defaultContentColor,
                labelStyleDefaultContentColor = defaultContentColor,
                onClick = {
                    isChooseMenuExpanded.value = false
                    onShowFilePicker()
                },
            ),
            PopUpMenuItem(
                id = 2,
                itemType = PopUpItem.REMOVE_PHOTO,
                label = deleteMenuLabel,
                icon = PhosphorIcons.Regular.Trash,
                iconDefaultContentColor = errorContentColor,
                labelStyleDefaultContentColor = errorContentColor,
                onClick = {
                    isChooseMenuExpanded.value = false
                    onDeleteImage()
                },
            ),
        )
    }

    // Initial values for change detection
    val initialWarehouseEvaluationMethod = remember { selectedWarehouseEvaluationMethod }
    // Captured on the first composition and then kept. hasFormChanges compares against these.
    // After recreation they are taken again from the restored values, so restored settings count
    // as unchanged.
    val initialCurrency = remember { selectedCurrency }
    val initialCalendarType = remember { selectedCalendarType }
    val initialLanguage = remember { selectedLanguage }
    val initialTaxRate = remember { taxRate }
    val initialFiscalYearStartDate = remember { fiscalYearStartDate }
    val initialFiscalYearEndDate = remember { fiscalYearEndDate }
    val initialFiscalYearTitle = remember { fiscalYearTitle }

    // Check if any data has been changed
    val hasChanges = remember(
        imageBitmap,
        businessNameTextField,
        legalNameTextField,
        activityTextField,
        nationalIdTextField,
        economicCodeTextField,
        registrationNumberTextField,
        countryTextField,
        areaTextField,
        cityTextField,
        postalCodeTextField,
        addressTextField,
        phoneTextField,
        faxTextField,
        websiteTextField,
        mailTextField,
        selectedBusinessTypeId,
        selectedBusinessTypeName,
        selectedWarehouseEvaluationMethod,
        selectedCurrency,
        selectedCalendarType,
        selectedLanguage,
        taxRate,
        initialTaxRate,
        fiscalYearStartDate,
        initialFiscalYearStartDate,
        fiscalYearEndDate,
        initialFiscalYearEndDate,
        fiscalYearTitle,
    ) {
        {
            // This is a lambda, not a value, so the handler reads the field texts at the moment it
            // is asked. With these nullable arguments, the call resolves to the overload named
            // hasNullableFormChanges.
            hasFormChanges(
                imageBitmap = imageBitmap,
                businessNameTextField = businessNameTextField,
                legalNameTextField = legalNameTextField,
                activityTextField = activityTextField,
                nationalIdTextField = nationalIdTextField,
                economicCodeTextField = economicCodeTextField,
                registrationNumberTextField = registrationNumberTextField,
                countryTextField = countryTextField,
                areaTextField = areaTextField,
                cityTextField = cityTextField,
                postalCodeTextField = postalCodeTextField,
                addressTextField = addressTextField,
                phoneTextField = phoneTextField,
                faxTextField = faxTextField,
                websiteTextField = websiteTextField,
                mailTextField = mailTextField,
                selectedBusinessTypeId = selectedBusinessTypeId,
                selectedBusinessTypeName = selectedBusinessTypeName,
                selectedWarehouseEvaluationMethod = selectedWarehouseEvaluationMethod,
                initialWarehouseEvaluationMethod = initialWarehouseEvaluationMethod,
                selectedCurrency = selectedCurrency,
                initialCurrency = initialCurrency,
                selectedCalendarType = selectedCalendarType,
                initialCalendarType = initialCalendarType,
                selectedLanguage = selectedLanguage,
                initialLanguage = initialLanguage,
                taxRate = taxRate,
                initialTaxRate = initialTaxRate,
                fiscalYearStartDate = fiscalYearStartDate,
                initialFiscalYearStartDate = initialFiscalYearStartDate,
                fiscalYearEndDate = fiscalYearEndDate,
                initialFiscalYearEndDate = initialFiscalYearEndDate,
                fiscalYearTitle = fiscalYearTitle,
                initialFiscalYearTitle = initialFiscalYearTitle,
            )
        }
    }

    // Use unsaved changes handler
    val unsavedChangesHandler = rememberUnsavedChangesHandler(
        hasChanges = hasChanges,
        onDiscardAndExit = onBackClick,
    )

    // Handle back navigation
    val onBackNavigation = remember(currentStep, unsavedChangesHandler) {
        {
            // On step 1 the handler decides. On later steps, back only lowers the step.
            handleBackNavigation(
                unsavedChangesHandler = unsavedChangesHandler,
                currentStep = currentStep,
            )
        }
    }

    // System back handler
    PlatformBackHandler(
        enabled = !unsavedChangesHandler.isDialogVisible(),
        onBack = onBackNavigation,
    )

    // AppBar
    val topAppBarContent: @Composable ColumnScope.() -> Unit = {
        addBusinessAppBar(
            currentStep = currentStep,
            unsavedChangesHandler = unsavedChangesHandler,
            imageBitmap = imageBitmap,
            isChooseImageLoading = isChooseImageLoading,
            onShowFilePicker = onShowFilePicker,
            imageMenuItem = imageMenuItem,
            isChooseMenuExpanded = isChooseMenuExpanded,
        )
    }

    // Only step 1 form content
    val formContent: @Composable ColumnScope.() -> Unit = {
        addBusinessFirstStep(
            firstStepScrollState = firstStepScrollState,
            businessNameTextField = businessNameTextField,
            defaultBusinessLanguageLabel = defaultBusinessLanguageLabel,
            onLanguageSelected = onLanguageSelected,
            selectedLanguageText = selectedLanguageText,
            languageItems = languageItems,
            isSaving = isSaving,
            enterBusinessNameMessage = enterBusinessNameMessage,
            businessNameMinLengthMessage = businessNameMinLengthMessage,
            legalNameTextField = legalNameTextField,
            currentStep = currentStep,
            this,
        )
    }

    // Only step 2 form content (all other fields)
    val formContentPart2: @Composable ColumnScope.() -> Unit = {
        addBusinessForm(
            hasMoreDetails = hasMoreDetails,
            lazyListState = lazyListState,
            onBusinessTypeSelected = onBusinessTypeSelected,
            selectedBusinessTypeName = selectedBusinessTypeName,
            onClearBusinessType = onClearBusinessType,
            businessTypeItems = businessTypeItems,
            businessNameTextField = businessNameTextField,
            legalNameTextField = legalNameTextField,
            isBusinessTypeLoading = isBusinessTypeLoading,
            activityTextField = activityTextField,
            nationalIdTextField = nationalIdTextField,
            economicCodeTextField = economicCodeTextField,
            registrationNumberTextField = registrationNumberTextField,
            countryTextField = countryTextField,
            areaTextField = areaTextField,
            cityTextField = cityTextField,
            postalCodeTextField = postalCodeTextField,
            addressTextField = addressTextField,
            phoneTextField = phoneTextField,
            faxTextField = faxTextField,
            websiteTextField = websiteTextField,
            mailTextField = mailTextField,
            isSaving = isSaving,
            coroutineScope = coroutineScope,
            enterBusinessNameMessage = enterBusinessNameMessage,
            businessNameMinLengthMessage = businessNameMinLengthMessage,
            currentStep = currentStep,
            this,
        )
    }

    // Main content
    if (currentStepValue(currentStep) < 3) {
        // Values for PatternFormLayout. The local adapter passes them on as topHeight 250,
        // startWidth 300, width 1200 and height 700. Step 1 and step 2 differ only in the bottom
        // content chosen below.
        val startPadding = 250.dp
        val endPadding = 300.dp
        val WIDTH_LARGE = 1200.dp
        val WIDTH_MEDIUM = 700.dp

        // Steps 1 and 2 content
        PatternFormLayout(
            startPadding = startPadding,
            endPadding = endPadding,
            maxWidthCompact = WIDTH_LARGE,
            maxWidthMedium = WIDTH_MEDIUM,
            hasBack = false,
            hasSave = false,
            hasDraw = false,
            topAppBar = null,
            content = topAppBarContent,
            bottomContent = if (currentStepValue(currentStep) == 1) formContent else formContentPart2,
        )
    } else {
        // Step 3 and above (full screen dialog)
        LayoutDialogBusiness {
            // Step 3 and above show the settings page inside the dialog layout. Its back button
            // and the system back both lower the step to 2.
            addBusinessDialog(
                currentStep = currentStep,
                unsavedChangesHandler = unsavedChangesHandler,
                columnState = columnState,
                warehouseEvaluationMethodTypeList = warehouseEvaluationMethodTypeList,
                onWarehouseEvaluationMethodTypeListClick = onWarehouseEvaluationMethodTypeListClick,
                selectedCurrency = selectedCurrency,
                onCurrencyListClick = onCurrencyListClick,
                selectedCalendarType = selectedCalendarType,
                onCalendarListClick = onCalendarListClick,
                taxRate = taxRate,
                onTaxClick = onTaxClick,
                selectedWarehouseEvaluationMethod = selectedWarehouseEvaluationMethod,
                fiscalYearTitle = fiscalYearTitle,
                onFinancialYearTitleClick = onFinancialYearTitleClick,
                fiscalYearStartDate = fiscalYearStartDate,
                showStartDateDialog = showStartDateDialog,
                fiscalYearEndDate = fiscalYearEndDate,
                onChangeStartDate = onChangeStartDate,
                showEndDateDialog = showEndDateDialog,
                onChangeEndDate = onChangeEndDate,
                isSaving = isSaving,
                onSubmit = onSubmit,
                legalNameTextField = legalNameTextField,
                businessNameTextField = businessNameTextField,
                activityTextField = activityTextField,
                nationalIdTextField = nationalIdTextField,
                economicCodeTextField = economicCodeTextField,
                registrationNumberTextField = registrationNumberTextField,
                countryTextField = countryTextField,
                areaTextField = areaTextField,
                cityTextField = cityTextField,
                postalCodeTextField = postalCodeTextField,
                addressTextField = addressTextField,
                phoneTextField = phoneTextField,
                faxTextField = faxTextField,
                websiteTextField = websiteTextField,
                mailTextField = mailTextField,
            )
        }
    }

    // Unsaved changes dialog
    UnsavedChangesDialog(handler = unsavedChangesHandler)
}

// Dialog layout for the business form: a full-screen pattern background that
// switches between a centred landscape card and a plain portrait column,
// depending on the window size and orientation.
@Composable
private fun LayoutDialogBusiness(content: @Composable () -> Unit = {}) {
    // A pattern brush, drawn over the surface colour with the theme's alpha, behind both layouts.
    val backgroundBrush = rememberBackgroundPatternBrush()
    val alpha = backgroundPatternAlpha()
    val maxWidth = 1200.dp
    val maxHeight = 700.dp
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .background(brush = backgroundBrush, alpha = alpha),
        contentAlignment = Alignment.Center
    ) {
        // In landscape, the content sits in a fixed 1200 by 700 card. In portrait, it fills the
        // screen.
        if (LocalWindowSize.current.screenOrientation == ScreenOrientation.LANDSCAPE) {
            val shadowElevation = 3.dp
            // Corners are square when the window is no larger than the card in both directions,
            // for example a 1100 by 650 window. A 1400 by 900 window gets 30dp corners. A window
            // exceeding the card in only one direction also gets 30dp.
            val radius = if (LocalWindowSize.current.width <= maxWidth &&
                LocalWindowSize.current.height <= maxHeight
            ) {
                0.dp
            } else {
                30.dp
            }
            // A fixed-size card with a 3dp shadow that follows the chosen corner shape.
            Row(
                modifier = Modifier
                    .width(maxWidth)
                    .height(maxHeight)
                    .shadow(
                        elevation = shadowElevation,
                        shape = RoundedCornerShape(radius)
                    )
                    .background(color = MaterialTheme.colorScheme.surface),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Padding is added on an axis only when the window is not larger than the card
                // along that axis. Example: a 1400 by 650 window gets top and bottom padding but
                // no start and end padding.
                val verticalModifier = if (LocalWindowSize.current.height <= maxHeight) {
                    Modifier
                        .paddingBottom()
                        .paddingTop()
                } else {
                    Modifier
                }
                val horizontalModifier = if (LocalWindowSize.current.width <= maxWidth) {
                    Modifier
                        .paddingStart()
                        .paddingEnd()
                } else {
                    Modifier
                }
                // The content is centred both ways inside the card.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = MaterialTheme.colorScheme.surface)
                        .then(horizontalModifier)
                        .then(verticalModifier),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    content()
                }
            }
        } else {
            // Portrait shows a plain full-screen column that keeps clear of the system bars,
            // starting at the top.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = MaterialTheme.colorScheme.surface)
                    .systemBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                content()
            }
        }
    }
}

/**
 * Checks the trimmed business name and sets its error text. Example: "  ab " trims to "ab", which
 * has length 2, so the minimum-length message is set and false is returned. "Shop" clears the
 * error and returns true.
 */
private fun validateName(
    textFieldData: FieldStates,
    lazyGridState: LazyGridState,
    coroutineScope: CoroutineScope,
    enterBusinessNameString: String,
    businessNameMinLengthString: String,
): Boolean {
    if (textFieldData.textField.value.text.trim().isBlank()) {
        textFieldData.error.value = enterBusinessNameString
        // Scroll back to the name field before focusing it
        coroutineScope.launch {
            // The name is grid item 0 and may be scrolled out of the lazy grid, where it would not
            // be composed. Scrolling first brings it back before its focus requester is used.
            lazyGridState.scrollToItem(0)
            textFieldData.focusRequester.requestFocus()
        }
        return false
    }
    // Length is counted after trimming, so surrounding spaces never let a short name pass.
    if (textFieldData.textField.value.text.trim().length < 3) {
        textFieldData.error.value = businessNameMinLengthString
        coroutineScope.launch {
            lazyGridState.scrollToItem(0)
            textFieldData.focusRequester.requestFocus()
        }
        return false
    }
    // Clears any earlier message once the name is valid.
    textFieldData.error.value = ""
    return true
}

/**
 * The when is exhaustive, so a new calendar type needs a label here. The label is used by the
 * calendar dialog and the step 3 row.
 */
@Composable
private fun calendarTypeName(type: CalendarType): String = stringResource(
    when (type) {
        CalendarType.JALALI -> TextKey.jalali
        CalendarType.GREGORIAN -> TextKey.gregorian
    }
)

/**
 * Display name of each currency, used by the currency dialog and the step 3 currency row. The when
 * is exhaustive, so every new Currency constant needs a TextKey here.
 */
@Composable
fun currencyName(currency: Currency): String = stringResource(
    when (currency) {
        Currency.IRR -> TextKey.irr_name
        Currency.IRT -> TextKey.irt_name
        Currency.IQD -> TextKey.iqd_name
        Currency.AFN -> TextKey.afn_name
        Currency.USD -> TextKey.usd_name
        Currency.EUR -> TextKey.eur_name
        Currency.AED -> TextKey.aed_name
        Currency.TRY -> TextKey.try_name
        Currency.OMR -> TextKey.omr_name
        Currency.QAR -> TextKey.qar_name
        Currency.KWD -> TextKey.kwd_name
        Currency.RUB -> TextKey.rub_name
        Currency.CNY -> TextKey.cny_name
        Currency.GBP -> TextKey.gbp_name
        Currency.JPY -> TextKey.jpy_name
    }
)

@Preview
@Composable
private fun Preview() {
    AinoTheme {

    }
}

/**
 * An alias for the state's value under the screen's name. The delegated locals with the same names
 * in AddBusinessScreen are separate variables.
 */
private var MutableState<WarehouseEvaluationMethod>.selectedWarehouseEvaluationMethod
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Currency>.selectedCurrency
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<CalendarType>.selectedCalendarType
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Language>.selectedLanguage
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Decimal>.taxRate
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<LocalDateTime?>.fiscalYearStartDate
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<LocalDateTime?>.fiscalYearEndDate
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<String>.fiscalYearTitle
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<String>.lastSuggestedFiscalYearTitle
    get() = value
    set(value) {
        this.value = value
    }

private val MutableState<State<BusinessTypeDataResponse>>.businessTypeData
    get() = value

private var MutableState<Long>.selectedBusinessTypeId
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<String>.selectedBusinessTypeName
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<ByteArray?>.imageByteArray
    get() = value
    set(value) {
        this.value = value
    }

internal var MutableState<ImageBitmap?>.imageBitmap
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<ImageBitmap?>.croppedImageBitmap
    get() = value
    set(value) {
        this.value = value
    }

private val MutableState<State<String>>.addBusinessData
    get() = value

/**
 * A read-only alias. The step is written through writeCurrentStep.
 */
private val MutableState<Int>.currentStep
    get() = value

/**
 * The single writer of the step counter, used by back navigation and moveToStep.
 */
private fun writeCurrentStep(currentStep: MutableState<Int>, step: Int) {
    currentStep.value = step
}

// True when anything in the form differs from its empty or initial state.
private fun hasFormChanges(
    imageBitmap: ImageBitmap?,
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates,
    selectedBusinessTypeId: Long,
    selectedBusinessTypeName: String,
    selectedWarehouseEvaluationMethod: WarehouseEvaluationMethod,
    initialWarehouseEvaluationMethod: WarehouseEvaluationMethod,
    selectedCurrency: Currency,
    initialCurrency: Currency,
    selectedCalendarType: CalendarType,
    initialCalendarType: CalendarType,
    selectedLanguage: Language,
    initialLanguage: Language,
    taxRate: Decimal,
    initialTaxRate: Decimal,
    fiscalYearStartDate: LocalDateTime,
    initialFiscalYearStartDate: LocalDateTime,
    fiscalYearEndDate: LocalDateTime,
    initialFiscalYearEndDate: LocalDateTime,
    fiscalYearTitle: String,
    initialFiscalYearTitle: String
): Boolean {
    // Text fields count as changed only when not blank, so a field holding just spaces does not
    // trigger the prompt. Example: once a business name is typed, back from step 1 asks before
    // leaving. With every field empty, no image, no business type and settings at their starting
    // values, it returns false.
    return imageBitmap != null ||
            businessNameTextField.textField.value.text.isNotBlank() ||
            legalNameTextField.textField.value.text.isNotBlank() ||
            activityTextField.textField.value.text.isNotBlank() ||
            nationalIdTextField.textField.value.text.isNotBlank() ||
            economicCodeTextField.textField.value.text.isNotBlank() ||
            registrationNumberTextField.textField.value.text.isNotBlank() ||
            countryTextField.textField.value.text.isNotBlank() ||
            areaTextField.textField.value.text.isNotBlank() ||
            cityTextField.textField.value.text.isNotBlank() ||
            postalCodeTextField.textField.value.text.isNotBlank() ||
            addressTextField.textField.value.text.isNotBlank() ||
            phoneTextField.textField.value.text.isNotBlank() ||
            faxTextField.textField.value.text.isNotBlank() ||
            websiteTextField.textField.value.text.isNotBlank() ||
            mailTextField.textField.value.text.isNotBlank() ||
            selectedBusinessTypeId > 0L ||
            selectedBusinessTypeName.isNotBlank() ||
            selectedWarehouseEvaluationMethod != initialWarehouseEvaluationMethod ||
            selectedCurrency != initialCurrency ||
            selectedCalendarType != initialCalendarType ||
            selectedLanguage != initialLanguage ||
            taxRate != initialTaxRate ||
            fiscalYearStartDate != initialFiscalYearStartDate ||
            fiscalYearEndDate != initialFiscalYearEndDate ||
            fiscalYearTitle != initialFiscalYearTitle
}

// Steps back through the form; on the first step the unsaved-changes handler decides.
private fun handleBackNavigation(
    unsavedChangesHandler: UnsavedChangesHandlerState,
    currentStep: MutableState<Int>
) {
    // Step 3 or higher goes to 2, and step 2 goes to 1. Only step 1 reaches the handler, which
    // decides whether to leave.
    when (currentStep.value) {
        1 -> unsavedChangesHandler.handleBackNavigation()
        2 -> writeCurrentStep(currentStep, 1)
        else -> writeCurrentStep(currentStep, 2)
    }
}

private fun onCropImageResult(
    imageBitmap: MutableState<ImageBitmap?>,
    croppedImageBitmap: MutableState<ImageBitmap?>,
    imageByteArray: MutableState<ByteArray?>,
    result: CropImageResult
) {
    // Drops the source image and keeps the cropped bitmap and its bytes, the same split the
    // screen's crop callback makes.
    imageBitmap.value = null
    croppedImageBitmap.value = result.bitmap
    imageByteArray.value = result.bytes
}

private fun onBusinessTypeSelected(
    selectedBusinessTypeId: MutableState<Long>,
    selectedBusinessTypeName: MutableState<String>,
    id: Long,
    name: String
) {
    selectedBusinessTypeId.value = id
    selectedBusinessTypeName.value = name
}

private fun onFiscalYearStartDateChanged(
    fiscalYearStartDate: MutableState<LocalDateTime>,
    it: LocalDateTime
) {
    fiscalYearStartDate.value = it
}

private fun onFiscalYearEndDateChanged(
    fiscalYearEndDate: MutableState<LocalDateTime>,
    it: LocalDateTime
) {
    fiscalYearEndDate.value = it
}

private fun onLanguageSelected(
    selectedLanguage: MutableState<Language>,
    it: Language
) {
    selectedLanguage.value = it
}

private fun onSaveClick(
    viewModel: AddBusinessViewModel,
    imageByteArray: MutableState<ByteArray?>,
    selectedBusinessTypeId: MutableState<Long>,
    selectedLanguage: MutableState<Language>,
    taxRate: MutableState<Decimal>,
    selectedCurrency: MutableState<Currency>,
    selectedCalendarType: MutableState<CalendarType>,
    selectedWarehouseEvaluationMethod: MutableState<WarehouseEvaluationMethod>,
    fiscalYearStartDate: MutableState<LocalDateTime>,
    fiscalYearEndDate: MutableState<LocalDateTime>,
    fiscalYearTitle: MutableState<String>,
    businessName: String,
    legalName: String,
    activity: String,
    nationalId: String,
    economicCode: String,
    registrationNumber: String,
    country: String,
    area: String,
    city: String,
    postalCode: String,
    address: String,
    phone: String,
    fax: String,
    website: String,
    mail: String
) {
    viewModel.addBusiness(
        imageByteArray.value,
        AddBusinessRequest(
            businessName,
            legalName,
            selectedBusinessTypeId.value,
            activity,
            nationalId,
            economicCode,
            registrationNumber,
            country,
            area,
            city,
            postalCode,
            phone,
            fax,
            address,
            website,
            mail,
            selectedLanguage.value,
            taxRate.value.toDecimal(),
            selectedCurrency.value,
            selectedCalendarType.value,
            WarehouseSystemType.PERIODICAL,
            selectedWarehouseEvaluationMethod.value,
            fiscalYearTitle.value,
            fiscalYearStartDate.value,
            fiscalYearEndDate.value
        )
    )
}

private fun onWarehouseEvaluationMethodSelected(
    warehouseEvaluationMethodTypeList: SnapshotStateList<SimpleListItem>,
    showWarehouseEvaluationMethodDialog: MutableState<Boolean>,
    selectedWarehouseEvaluationMethod: MutableState<WarehouseEvaluationMethod>,
    id: Long
) {
    // Looks the item up by id, not by position, and turns its key into the enum. A missing id, or
    // a key that is not a constant name, leaves the selection as it was. The dialog closes either
    // way.
    warehouseEvaluationMethodTypeList
        .firstOrNull { it.id == id }
        ?.key
        ?.let { method -> runCatching { WarehouseEvaluationMethod.valueOf(method) }.getOrNull() }
        ?.let { method ->
            selectedWarehouseEvaluationMethod.value = method
        }
    showWarehouseEvaluationMethodDialog.value = false
}

private fun onCurrencySelected(
    showCurrencyDialog: MutableState<Boolean>,
    selectedCurrency: MutableState<Currency>,
    id: Long
) {
    // getOrNull ignores an id outside the entries; for example, 99 leaves the currency unchanged,
    // and the dialog still closes.
    Currency.entries.getOrNull(id.toInt())?.let {
        selectedCurrency.value = it
    }
    showCurrencyDialog.value = false
}

// Changing the calendar resets the fiscal year to match it.
private fun onCalendarTypeSelected(
    showCalendarDialog: MutableState<Boolean>,
    selectedCalendarType: MutableState<CalendarType>,
    fiscalYearStartDate: MutableState<LocalDateTime>,
    fiscalYearEndDate: MutableState<LocalDateTime>,
    id: Long
) {
    // Only a valid id changes anything. The fiscal year then restarts from firstTime and from the
    // new calendar's year end, as in the screen's own calendar handler.
    CalendarType.entries.getOrNull(id.toInt())?.let {
        selectedCalendarType.value = it
        fiscalYearStartDate.value = firstTime
        fiscalYearEndDate.value = getEndOfYear(it)
    }
    showCalendarDialog.value = false
}

private fun onTaxRateEntered(
    showTaxDialog: MutableState<Boolean>,
    taxRate: MutableState<Decimal>,
    value: String
) {
    // Commas are dropped before parsing, so "1,250" reads as 1250. Text that still does not parse
    // leaves the rate as it was, unlike the screen's handler, which falls back to 0.
    value.replace(",", "").toDecimalOrNull()?.let { taxRate.value = it }
    showTaxDialog.value = false
}

private fun onFiscalYearTitleEntered(
    showFinancialTitleDialog: MutableState<Boolean>,
    fiscalYearTitle: MutableState<String>,
    value: String
) {
    fiscalYearTitle.value = value
    showFinancialTitleDialog.value = false
}

/**
 * The header for steps 1 and 2: the app bar and the round logo with its picker button. The opt-in
 * is for CircularWavyProgressIndicator, an experimental Material 3 expressive API.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun ColumnScope.addBusinessContentColumnContent(
    currentStep: MutableState<Int>,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    imageBitmap: ImageBitmap?,
    isChooseImageLoading: Boolean,
    onShowFilePicker: () -> Unit,
    imageMenuItems: List<PopUpMenuItem>,
    isChooseMenuExpanded: MutableState<Boolean>,
) {
    // The app bar and the logo column share one Box, so the column is centred in the whole area
    // rather than placed below the bar.
    Box(modifier = Modifier.fillMaxSize()) {
        // Back here follows the same step rules as the system back.
        AppBar(
            title = stringResource(TextKey.set_up_new_business),
            onBackPressed = {
                handleBackNavigation(unsavedChangesHandler, currentStep)
            }
        )
        Column(
            modifier = Modifier.fillMaxWidth().align(Alignment.Center),
        ) {
            // Extra top space, added in portrait only.
            if (LocalWindowSize.current.screenOrientation == ScreenOrientation.PORTRAIT) {
                Spacer(Modifier.height(40.dp))
            }
            // Stacks the logo, the picker button and the loading spinner in one box.
            Box(
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
                // Shows the cropped logo when there is one, and otherwise the platform's default
                // business logo. Both are 120dp circles with a 4dp primary border.
                if (imageBitmap != null) {
                    Image(
                        bitmap = imageBitmap,
                        contentDescription = null,
                        modifier = Modifier.size(120.dp).clip(CircleShape).border(
                            4.dp,
                            MaterialTheme.colorScheme.primary,
                            CircleShape
                        )
                    )
                } else {
                    Image(
                        painter = getBusinessLogo(),
                        contentDescription = null,
                        modifier = Modifier.size(120.dp).clip(CircleShape).border(
                            4.dp,
                            MaterialTheme.colorScheme.primary,
                            CircleShape
                        )
                    )
                }
                Box(
                    modifier = Modifier.align(Alignment.BottomStart)
                ) {
                    // A 30dp round button at the logo's lower start corner, with a hand pointer on
                    // desktop hover.
                    Button(
                        onClick = {
                            // With a logo already chosen, offer the menu instead of the picker
                            if (imageBitmap != null) {
                                isChooseMenuExpanded.value = true
                            } else {
                                onShowFilePicker()
                            }
                        },
                        modifier = Modifier.size(30.dp).clip(
                            CircleShape
                        ).pointerHoverIcon(PointerIcon.Hand),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary,
                            disabledContainerColor = MaterialTheme.colorScheme.primary
                        ),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.Image,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                    // The popup with the choose and delete items. It is anchored in the same box
                    // as the button, so it opens beside it. Dismissing only closes it.
                    MyPopupMenu(
                        menuList = imageMenuItems,
                        isVisible = isChooseMenuExpanded.value,
                        onDismiss = { isChooseMenuExpanded.value = false }
                    )
                }
                // A spinner over the centre of the logo while an image is being chosen.
                if (isChooseImageLoading) {
                    CircularWavyProgressIndicator(
                        modifier = Modifier.size(30.dp).align(Alignment.Center),
                        stroke = rememberStroke(3.dp),
                        trackStroke = rememberStroke(3.dp)
                    )
                }
            }
        }
    }
}

/**
 * Empties the name and clears its error.
 */
private fun onBusinessNameCleared(businessNameTextField: FieldStates, value: TextFieldValue) {
    businessNameTextField.textField.value = value.copy(text = "")
    businessNameTextField.error.value = ""
}

/**
 * Stores the new value and clears the error on every keystroke.
 */
private fun onBusinessNameChanged(businessNameTextField: FieldStates, value: TextFieldValue) {
    businessNameTextField.textField.value = value
    businessNameTextField.error.value = ""
}

// Items whose key is not a Language name are ignored
private fun ColumnScope.onLanguageItemSelected(onLanguageSelected: (Language) -> Unit, item: Any?) {
    (item as? SimpleListItem)?.key?.let {
        runCatching { Language.valueOf(it) }.getOrNull()?.let { language ->
            onLanguageSelected(language)
        }
    }
}

// First step of the business setup: business name and default language, followed by a
// button that validates the name, copies it to an empty legal name field and moves to step two.
@Composable
private fun ColumnScope.addBusinessFirstStepContent(
    firstStepScrollState: ScrollState,
    businessNameTextField: FieldStates,
    defaultBusinessLanguageString: String,
    onLanguageSelected: (String) -> Unit,
    selectedLanguageText: String,
    languageItems: SnapshotStateList<Any>,
    isSaving: Boolean,
    enterBusinessNameString: String,
    businessNameMinLengthString: String,
    legalNameTextField: FieldStates,
    currentStep: MutableState<Int>
) {
    // Portrait puts the fields at the top of the free space, and landscape centres them.
    val screenOrientation = LocalWindowSize.current.screenOrientation

    Box(
        Modifier.fillMaxWidth().weight(1f),
        contentAlignment = if (screenOrientation == ScreenOrientation.PORTRAIT) Alignment.TopCenter else Alignment.Center
    ) {
        // At most 500dp wide and scrollable, so short windows can still reach the language
        // dropdown.
        Column(
            modifier = Modifier.width(500.dp)
                .verticalScroll(firstStepScrollState)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The business name, up to 40 characters. The error shown comes from the Next button's
            // checks, and typing or clearing removes it.
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(TextKey.business_name),
                value = businessNameTextField.textField.value,
                leadingIcon = PhosphorIcons.Duotone.Briefcase,
                focusRequester = businessNameTextField.focusRequester,
                error = businessNameTextField.error.value,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
                maxLength = 40,
                singleLine = true,
                onValueChange = {
                    businessNameTextField.textField.value = it
                    businessNameTextField.error.value = ""
                },
                onClear = {
                    businessNameTextField.textField.value = it.copy("")
                    businessNameTextField.error.value = ""
                }
            )
            // The value given to onItemSelected is the picked item's key, FA or EN, which
            // addBusinessFirstStep turns into a Language.
            CustomDropdownMenuBox(
                label = defaultBusinessLanguageString,
                icon = PhosphorIcons.Duotone.SquaresFour,
                searchable = false,
                multiSelect = false,
                onItemSelected = { _, _, value, _, _ ->
                    onLanguageSelected(value)
                },
                selectedText = selectedLanguageText,
                onDismiss = {},
                items = languageItems
            )
        }
        // A scrollbar for the same scroll state as the column.
        MyVerticalScrollbar(firstStepScrollState)
    }
    // The bottom row. The spacer pushes the 150dp Next button to the end.
    Row(Modifier.fillMaxWidth().padding(15.dp)) {
        Spacer(Modifier.weight(1f))
        // On tap, the name is trimmed before checking, so surrounding spaces never count. On
        // success the error is cleared, the trimmed name is copied into the legal name field when
        // that is empty, and the step moves to 2. Any failure returns before the step changes.
        MyButton(
            modifier = Modifier.width(150.dp),
            text = stringResource(TextKey.next),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
            ),
            textColor = MaterialTheme.colorScheme.onPrimary,
            isLoading = isSaving,
            onClick = {
                if (businessNameTextField.textField.value.text.trim().isBlank()) {
                    businessNameTextField.error.value = enterBusinessNameString
                    // Focus is requested directly, because the field sits in a plain scrolling
                    // column that composes all its children, unlike the step 2 grid.
                    businessNameTextField.focusRequester.requestFocus()
                    // Returns from the click lambda only. The step stays at 1 and the error stays
                    // visible.
                    return@MyButton
                }
                if (businessNameTextField.textField.value.text.trim().length < 3) {
                    businessNameTextField.error.value = businessNameMinLengthString
                    businessNameTextField.focusRequester.requestFocus()
                    return@MyButton
                }
                businessNameTextField.error.value = ""
                if (legalNameTextField.textField.value.text.trim().isEmpty())
                    legalNameTextField.updateText(businessNameTextField.textField.value.text.trim())
                currentStep.value = 2
            }
        )
    }
}

/**
 * The business name grid item. It is 400dp wide when details are hidden and full width otherwise.
 */
@Composable
private fun businessNameItem(
    showMoreDetails: Boolean,
    businessNameTextField: FieldStates,
    itemScope: LazyGridItemScope,
) = with(itemScope) {
    Box(Modifier.fillMaxWidth(), Alignment.Center) {
        Box(
            Modifier.then(if (showMoreDetails) Modifier.fillMaxWidth() else Modifier.width(400.dp)),
            Alignment.TopStart
        ) {
            // Typed digits are changed to ASCII digits as they are entered. The trailing icon
            // empties the text but keeps any error.
            CustomTextField(
                Modifier.fillMaxWidth(),
                value = businessNameTextField.textField.value,
                onValueChange = { onBusinessNameValueChange(businessNameTextField, it) },
                hint = stringResource(TextKey.business_name),
                trailingIcon = PhosphorIcons.Duotone.Briefcase,
                errorMessage = businessNameTextField.error.value,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
                focusRequester = businessNameTextField.focusRequester,
                maxLength = 40,
                singleLine = true,
                trailingIconClick = { onBusinessNameValueChangeRemembered(businessNameTextField, it) }
            )
        }
    }
}

/**
 * Empties the legal name text and clears its error.
 */
private fun legalNameValueChange(legalNameTextField: FieldStates, it: androidx.compose.ui.text.input.TextFieldValue) {
    legalNameTextField.textField.value = it.copy(text = "")
    legalNameTextField.error.value = ""
}

private fun onBusinessNameValueChange(
    businessNameTextField: FieldStates,
    it: androidx.compose.ui.text.input.TextFieldValue
) {
    // Each digit character becomes the ASCII digit of the same value; for example, an Arabic-Indic
    // three becomes 3. Other characters and the selection stay as given.
    businessNameTextField.textField.value =
        it.copy(text = it.text.toEnglishDigits())
    businessNameTextField.error.value = ""
}

/**
 * Empties the text only. Any error message stays.
 */
private fun onBusinessNameValueChangeRemembered(
    businessNameTextField: FieldStates,
    it: androidx.compose.ui.text.input.TextFieldValue
) {
    businessNameTextField.textField.value =
        it.copy(text = "")
}

/**
 * Used for typing and clearing in the legal name field, so both always remove its error.
 */
internal fun setLegalNameAndClearError(legalNameTextField: FieldStates, value: TextFieldValue) {
    legalNameTextField.textField.value = value
    legalNameTextField.error.value = ""
}

/**
 * The legal name grid item. With hasChange = true, the adapter routes typing to the error-clearing
 * callback, so each keystroke also removes the error.
 */
internal fun LazyGridScope.legalNameItem(showMoreDetails: Boolean, legalNameTextField: FieldStates) {
    item {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            CustomTextField(
                modifier = if (showMoreDetails) Modifier.fillMaxWidth() else Modifier.width(400.dp),
                label = stringResource(TextKey.legal_name),
                leadingImageVector = PhosphorIcons.Duotone.Briefcase,
                focusRequester = legalNameTextField.focusRequester,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
                text = legalNameTextField.textField.value,
                error = legalNameTextField.error.value,
                maxChars = 50,
                hasChange = true,
                onValueChange = remember(legalNameTextField) {
                    { value: TextFieldValue -> updateLegalNameValue(legalNameTextField, value) }
                },
                onValueChangeWithErrorClear = remember(legalNameTextField) {
                    { value: TextFieldValue -> setLegalNameAndClearError(legalNameTextField, value) }
                },
            )
        }
    }
}

/**
 * Keeps only the id and name for the caller and drops the dropdown's other values.
 */
private fun onBusinessTypeChosen(
    onBusinessTypeSelected: (Long, String) -> Unit,
    id: Long,
    name: String,
    @Suppress("UNUSED_PARAMETER") type: String,
    @Suppress("UNUSED_PARAMETER") image: Any?,
    @Suppress("UNUSED_PARAMETER") deletable: Boolean,
) {
    onBusinessTypeSelected(id, name)
}

// Keeps selection and composition, only empties the text.
private fun clearFieldText(field: FieldStates, value: TextFieldValue) {
    field.textField.value = value.copy(text = "")
}

private fun setFieldText(field: FieldStates, value: TextFieldValue) {
    field.textField.value = value
}

/**
 * The business type dropdown. The adapter ignores a pick whose id is null, and removing the
 * selection calls onClearBusinessType.
 */
@Composable
private fun LazyGridItemScope.BusinessTypeField(
    showMoreDetails: Boolean,
    isBusinessTypeLoading: Boolean,
    onBusinessTypeSelected: (Long, String) -> Unit,
    selectedBusinessTypeName: String,
    onClearBusinessType: () -> Unit,
    businessTypeItems: SnapshotStateList<DropdownItem>
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Narrow fixed width unless the extra details are shown.
        Box(
            modifier = if (!showMoreDetails) Modifier.width(400.dp) else Modifier.fillMaxWidth()
        ) {
            // isLoading follows the screen's business-type request, so the dropdown shows loading
            // until that request finishes.
            CustomDropdownMenuBox(
                title = stringResource(TextKey.business_type),
                icon = PhosphorIcons.Duotone.SquaresFour,
                isLoading = isBusinessTypeLoading,
                onSelectionChanged = { id, name, _, _, _ ->
                    onBusinessTypeSelected(id, name)
                },
                selectedItem = selectedBusinessTypeName,
                onClear = { onClearBusinessType() },
                dropdownItems = businessTypeItems
            )
        }
    }
}

@Composable
private fun LazyGridItemScope.activityFieldItem(activityTextField: FieldStates) {
    // The activity field, up to 30 characters. Clearing keeps the error.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        state = activityTextField.textField.value,
        hint = stringResource(TextKey.activity_field),
        leadingIcon = PhosphorIcons.Duotone.TreeStructure,
        focusRequester = activityTextField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 30,
        onValueChange = { activityFieldValueUpdated(activityTextField, it) },
        onClear = { activityFieldCleared(activityTextField, it) },
        errorText = activityTextField.error.value
    )

}

private fun LazyGridItemSpanScope.itemSpan(gridItemSpan: Int): GridItemSpan {
    return GridItemSpan(gridItemSpan)
}

private fun nationalIdFieldCleared(
    nationalIdTextField: FieldStates, it: TextFieldValue
) {
    nationalIdTextField.textField.value = it.copy(text = "")
}

private fun nationalIdFieldValueUpdated(
    nationalIdTextField: FieldStates,
    it: TextFieldValue
) {
    nationalIdTextField.textField.value = it
}

@Composable
private fun LazyGridItemScope.nationalIdFieldItem(
    nationalIdTextField: FieldStates,
) {
    // The national id, with a phone keyboard and up to 20 characters.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        state = nationalIdTextField.textField.value,
        hint = stringResource(TextKey.national_id),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        focusRequester = nationalIdTextField.focusRequester,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        maxLength = 20,
        onValueChange = { nationalIdFieldValueUpdated(nationalIdTextField, it) },
        onClear = { nationalIdFieldCleared(nationalIdTextField, it) },
        errorText = nationalIdTextField.error.value
    )


}

private fun economicCodeFieldCleared(
    economicCodeTextField: FieldStates, it: TextFieldValue
) {
    economicCodeTextField.textField.value = it.copy(text = "")
}

// Economic code and registration number fields, followed by an item spanning the whole row.
fun LazyGridScope.addBusinessContent(
    count: Int,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    content: @Composable LazyGridItemScope.() -> Unit
) {
    // Items are added in grid order: economic code, registration number, then content spanning
    // count columns, so it always starts a fresh row.
    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            text = economicCodeTextField.textField.value,
            onValueChange = {
                economicCodeTextField.textField.value = it
            },
            title = stringResource(TextKey.economic_code),
            errorText = economicCodeTextField.error.value,
            onTrailingIconClick = {
                economicCodeTextField.textField.value = it.copy(text = "")
            },
            leadingIcon = PhosphorIcons.Duotone.Hash,
            focusRequester = economicCodeTextField.focusRequester,
            keyboardType = KeyboardType.Phone,
            maxCharacter = 20,
            imeAction = ImeAction.Next
        )
    }

    // Same shape as the economic code: phone keyboard, 20 characters, and a clear that empties
    // only the text.
    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            text = registrationNumberTextField.textField.value,
            onValueChange = {
                registrationNumberTextField.textField.value = it
            },
            title = stringResource(TextKey.registration_number),
            errorText = registrationNumberTextField.error.value,
            onTrailingIconClick = {
                registrationNumberTextField.textField.value = it.copy(text = "")
            },
            leadingIcon = PhosphorIcons.Duotone.Hash,
            focusRequester = registrationNumberTextField.focusRequester,
            keyboardType = KeyboardType.Phone,
            maxCharacter = 20,
            imeAction = ImeAction.Next
        )
    }

    // span gives the last item a full row of count columns.
    item(span = { GridItemSpan(count) }, content = content)
}

// Grid items for the country, area and city text fields of the business form.
// The clear handler empties the text; the change handler stores the new value.

private fun LazyGridScope.countryField(countryTextField: FieldStates) {
    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.country),
            value = countryTextField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Flag,
            focusRequester = countryTextField.focusRequester,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            maxLength = 50,
            error = countryTextField.error.value,
            onClearClick = { it: TextFieldValue ->
                countryTextField.textField.value = it.copy(text = "")
            },
            onValueChange = {
                countryTextField.textField.value = it
            },
        )
    }
}

private fun LazyGridScope.areaField(areaTextField: FieldStates) {
    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.province),
            value = areaTextField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.MapTrifold,
            focusRequester = areaTextField.focusRequester,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            maxLength = 50,
            error = areaTextField.error.value,
            onClearClick = { it: TextFieldValue ->
                areaTextField.textField.value = it.copy(text = "")
            },
            onValueChange = {
                areaTextField.textField.value = it
            },
        )
    }
}

private fun LazyGridScope.cityField(cityTextField: FieldStates) {
    item {
        // No maxLength or icon is passed, so the adapter's defaults apply: Int.MAX_VALUE
        // characters and no leading icon.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.city),
            value = cityTextField.textField.value,
            focusRequester = cityTextField.focusRequester,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            error = cityTextField.error.value,
            onClearClick = { it: TextFieldValue ->
                cityTextField.textField.value = it.copy(text = "")
            },
            onValueChange = {
                cityTextField.textField.value = it
            },
        )
    }
}

/**
 * The city field with a buildings icon, up to 50 characters. Through the adapter, typing and
 * clearing (with empty text) both go to onValueSet.
 */
@Composable
private fun addBusinessCityField(
    cityTextField: FieldStates,
    scope: LazyGridItemScope
) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.city),
        value = cityTextField.textField.value,
        imageVector = PhosphorIcons.Duotone.buildings,
        focusRequester = cityTextField.focusRequester,
        error = cityTextField.error.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 50,
        onValueChange = remember(cityTextField) { {
            cityTextField.textField.value = it
        } },
        onValueSet = remember(cityTextField) { {
            cityTextField.textField.value = it
        } }
    )
}

@Composable
private fun addBusinessPostalCodeField(
    postalCodeTextField: FieldStates,
    scope: LazyGridItemScope
) {
    // The postal code, with a phone keyboard and up to 10 characters. Typing and clearing both
    // reach onValueSet through the adapter.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.postal_code),
        value = postalCodeTextField.textField.value,
        imageVector = PhosphorIcons.Duotone.signpost,
        focusRequester = postalCodeTextField.focusRequester,
        error = postalCodeTextField.error.value,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        maxLength = 10,
        onValueChange = remember(postalCodeTextField) { {
            postalCodeTextField.textField.value = it.copy(text = "")
        } },
        onValueSet = remember(postalCodeTextField) { {
            postalCodeTextField.textField.value = it
        } }
    )
}

/** Grid span covering the given number of columns. */
private fun LazyGridItemSpanScope.addBusinessItemSpan(count: Int) = GridItemSpan(count)

// Address and phone grid items of the business form, their value-change lambdas,
// and the grid span helper.

@Composable
private fun addressItem(addressTextField: FieldStates, scope: LazyGridItemScope) {
    // The address, up to 150 characters. The grid builder gives it a full row.
    CustomTextField(modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.address),
        textField = addressTextField.textField.value,
        icon = PhosphorIcons.Duotone.MapPin,
        focusRequester = addressTextField.focusRequester,
        error = addressTextField.error.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 150,
        onClearField = { addressTextField.textField.value = it.copy(text = "") },
        onTextFieldValueChange = { addressTextField.textField.value = it })
}

/**
 * Spans count columns. The scope is not read.
 */
private fun gridItemSpan(count: Int, scope: LazyGridItemSpanScope) = GridItemSpan(count)

@Composable
private fun phoneItem(phoneTextField: FieldStates, scope: LazyGridItemScope) {
    // The phone field, with a phone keyboard and up to 15 characters.
    CustomTextField(modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.phone),
        textField = phoneTextField.textField.value,
        icon = PhosphorIcons.Duotone.Phone,
        focusRequester = phoneTextField.focusRequester,
        error = phoneTextField.error.value,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        maxLength = 15,
        onClearField = { phoneTextField.textField.value = it.copy(text = "") },
        onTextFieldValueChange = { phoneTextField.textField.value = it })
}

// Grid items for the fax and website fields of the business form.

@Composable
private fun FaxFieldItem(
    faxTextField: FieldStates,
    scope: LazyGridItemScope
) {
    with(scope) {
        // The fax field, with a phone keyboard and up to 15 characters. Reset empties only the
        // text.
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth(),
            textValue = faxTextField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.NewspaperClipping,
            placeholderText = stringResource(TextKey.fax),
            error = faxTextField.error.value,
            onValueChange = { faxTextField.textField.value = it },
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next,
            maxLength = 15,
            focusRequester = faxTextField.focusRequester,
            onReset = { faxTextField.textField.value = it.copy(text = "") }
        )
    }
}

@Composable
private fun WebsiteFieldItem(
    websiteTextField: FieldStates,
    scope: LazyGridItemScope
) {
    with(scope) {
        // The website field, with a URI keyboard and up to 200 characters.
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth(),
            textValue = websiteTextField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Link,
            placeholderText = stringResource(TextKey.website),
            onValueChange = { websiteTextField.textField.value = it },
            error = websiteTextField.error.value,
            focusRequester = websiteTextField.focusRequester,
            keyboardType = KeyboardType.Uri,
            imeAction = ImeAction.Next,
            maxLength = 200,
            onReset = { websiteTextField.textField.value = it.copy(text = "") }
        )
    }
}

/**
 * Adds the form's grid items in order. Business name, legal name and business type always appear,
 * and the rest only with showMoreDetails. The spacers and the address span count columns, so they
 * break rows. Example with count 2: name|legal name, type|activity, spacer, national id|economic
 * code, registration number alone, spacer, country|province, city|postal code, address, spacer,
 * phone|fax, website|email.
 */
private fun addBusinessContent_lambda_34_0_0_0(
    showMoreDetails: Boolean,
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    isBusinessTypeLoading: Boolean,
    onBusinessTypeSelected: (Any?, Any?) -> Unit,
    selectedBusinessTypeName: String,
    onClearBusinessType: () -> Unit,
    businessTypeItems: SnapshotStateList<Any?>,
    activityTextField: FieldStates,
    count: Int,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates,
    lazyVerticalGrid: LazyGridScope
) {
    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_0(showMoreDetails, businessNameTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_1(showMoreDetails, legalNameTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_2(
            showMoreDetails,
            isBusinessTypeLoading,
            onBusinessTypeSelected,
            selectedBusinessTypeName,
            onClearBusinessType,
            businessTypeItems,
            this
        )
    }

    // The remaining fields are shown only with more details.
    if (!showMoreDetails) return

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_3(activityTextField, this)
    }

    // A spacer across the whole row, which closes the current row and starts the next group.
    lazyVerticalGrid.item(
        span = { addBusinessContent_lambda_34_0_0_0_4(count, this) }
    ) {
        Spacer(modifier = Modifier.height(16.dp))
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_5(nationalIdTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_6(economicCodeTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_7(registrationNumberTextField, this)
    }

    lazyVerticalGrid.item(
        span = { addBusinessContent_lambda_34_0_0_0_8(count, this) }
    ) {
        Spacer(modifier = Modifier.height(16.dp))
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_9(countryTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_10(areaTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_11(cityTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_12(postalCodeTextField, this)
    }

    lazyVerticalGrid.item(
        span = { addBusinessContent_lambda_34_0_0_0_13(count, this) }
    ) {
        addBusinessContent_lambda_34_0_0_0_14(addressTextField, this)
    }

    lazyVerticalGrid.item(
        span = { addBusinessContent_lambda_34_0_0_0_15(count, this) }
    ) {
        Spacer(modifier = Modifier.height(16.dp))
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_16(phoneTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_17(faxTextField, this)
    }

    lazyVerticalGrid.item {
        addBusinessContent_lambda_34_0_0_0_18(websiteTextField, this)
    }

    lazyVerticalGrid.item {
        // The last field uses the Done keyboard action. onNext stores the current value back, so
        // pressing Done never changes the text.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.email),
            textField = mailTextField.textField.value,
            focusRequester = mailTextField.focusRequester,
            error = mailTextField.error.value,
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Done,
            maxLength = 100,
            onNext = { addBusinessContent_lambda_34_0_0_0_19_0_0(mailTextField, it) },
            onValueChange = { mailTextField.textField.value = it },
            leadingIcon = PhosphorIcons.Duotone.Envelope
        )
    }
}

// Lays out the business form: a scrollable grid of fields above a row with the next button.
@Composable
private fun ColumnScope.addBusinessFormLayout(
    showMoreDetails: Boolean,
    lazyListState: LazyGridState,
    onBusinessTypeSelected: (Long, String) -> Unit,
    selectedBusinessTypeName: String,
    onClearBusinessType: () -> Unit,
    businessTypeItems: SnapshotStateList<BusinessTypeResponse>,
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    isBusinessTypeLoading: Boolean,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates,
    isSaving: Boolean,
    coroutineScope: CoroutineScope,
    enterBusinessNameString: String,
    businessNameMinLengthString: String,
    currentStep: MutableState<Int>,
) {
    // The window's size and orientation decide the column count, padding and alignment of the
    // grid.
    val windowSizeLocal = LocalWindowSize.current

    // Two columns only for wide landscape windows with all details shown
    var spanSize = 1
    // Example: a landscape window wider than WindowType.XL gets 2 columns and 40dp side padding.
    // Any portrait window, or a narrower one, gets 1 column and 20dp.
    if (windowSizeLocal.screenOrientation == ScreenOrientation.LANDSCAPE && showMoreDetails && windowSizeLocal.width.isGreaterThan(WindowType.XL))
        spanSize = 2

    Box(
        Modifier
            .fillMaxWidth()
            .weight(1f),
        contentAlignment = Alignment.TopStart
    ) {
        // In landscape the grid is centred in the box, and in portrait it fills it.
        LazyVerticalGrid(
            modifier = Modifier.then(
                if (windowSizeLocal.screenOrientation == ScreenOrientation.LANDSCAPE) {
                    Modifier.align(Alignment.Center)
                } else {
                    Modifier.fillMaxSize()
                }
            ),
            columns = if (!showMoreDetails) GridCells.Fixed(1) else GridCells.Fixed(spanSize),
            state = lazyListState,
            contentPadding = PaddingValues(horizontal = if (spanSize == 2) 40.dp else 20.dp),
            verticalArrangement = Arrangement.spacedBy(15.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
        ) {
            addBusinessFormGridItems(
                showMoreDetails,
                businessNameTextField,
                legalNameTextField,
                isBusinessTypeLoading,
                onBusinessTypeSelected,
                selectedBusinessTypeName,
                onClearBusinessType,
                businessTypeItems,
                activityTextField,
                spanSize,
                nationalIdTextField,
                economicCodeTextField,
                registrationNumberTextField,
                countryTextField,
                areaTextField,
                cityTextField,
                postalCodeTextField,
                addressTextField,
                phoneTextField,
                faxTextField,
                websiteTextField,
                mailTextField,
                this
            )
        }
        // A scrollbar for the grid, drawn at the box's top end.
        MyLazyGridScrollbar(lazyListState)
    }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Spacer(Modifier.weight(1f))
        // The step 2 Next button. The name is checked again because it can be edited on this step.
        // On success, an empty legal name takes the trimmed business name and the step becomes 3.
        MyButton(
            modifier = Modifier.width(150.dp),
            text = stringResource(TextKey.Next),
            textColor = MaterialTheme.colorScheme.onPrimary,
            isLoading = isSaving,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f)
            ),
            onClick = {
                if (validateName(
                        businessNameTextField,
                        lazyListState,
                        coroutineScope,
                        enterBusinessNameString,
                        businessNameMinLengthString
                    )
                ) {
                    // An empty legal name defaults to the business name
                    if (legalNameTextField.textField.value.text.trim().isEmpty())
                        legalNameTextField.updateText(
                            businessNameTextField.textField.value.text.trim()
                        )
                    // Writes through writeCurrentStep, and AddBusinessContent then shows the
                    // settings page.
                    moveToStep(currentStep, 3)
                }
            }
        )
    }
}

/**
 * The step 3 page: an app bar, a scrolling list of financial and fiscal-year settings, and the
 * setup button that submits all fifteen field states.
 */
@Composable
private fun addBusinessContentBody(
    currentStep: MutableState<Int>,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    columnState: ScrollState,
    onSubmit: (
        FieldStates, FieldStates, FieldStates, FieldStates, FieldStates,
        FieldStates, FieldStates, FieldStates, FieldStates, FieldStates,
        FieldStates, FieldStates, FieldStates, FieldStates, FieldStates
    ) -> Unit,
    legalNameTextField: FieldStates,
    businessNameTextField: FieldStates,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates,
    warehouseEvaluationMethodTypeList: SnapshotStateList<SimpleListItem>,
    onWarehouseEvaluationMethodTypeListClick: () -> Unit,
    selectedWarehouseEvaluationMethod: WarehouseEvaluationMethod,
    showStartDateDialog: MutableState<Boolean>,
    onChangeStartDate: (LocalDate) -> Unit,
    showEndDateDialog: MutableState<Boolean>,
    onChangeEndDate: (LocalDate) -> Unit,
    isSaving: Boolean,
    onFinancialYearTitleClick: () -> Unit,
    onTaxClick: () -> Unit,
    onCurrencyListClick: () -> Unit,
    onCalendarListClick: () -> Unit,
    selectedCurrency: Currency,
    selectedCalendarType: CalendarType,
    taxRate: Decimal,
    fiscalYearStartDate: LocalDateTime?,
    fiscalYearEndDate: LocalDateTime?,
    fiscalYearTitle: String
) {
    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Back from here lowers the step to 2.
        AppBar(
            title = stringResource(TextKey.set_up_new_business),
            onBackClick = {
                handleBackNavigation(unsavedChangesHandler, currentStep)
            }
        )

        // The settings scroll inside this box while the setup row below stays fixed, so the button
        // is always visible.
        Box(Modifier.fillMaxWidth().weight(1f)) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(columnState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Text(
                    text = stringResource(TextKey.financial_information),
                    modifier = Modifier
                        .padding(start = 18.dp, top = 5.dp, bottom = 5.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(modifier = Modifier.height(6.dp))
                // A rounded 22dp group. The clip keeps the rows' click feedback inside the
                // corners.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp)
                        .background(
                            MaterialTheme.colorScheme.surfaceContainer,
                            RoundedCornerShape(22.dp)
                        )
                        .clip(RoundedCornerShape(22.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // A fixed row. The inventory system is always periodical, matching
                    // WarehouseSystemType.PERIODICAL in onSaveClick, and clicking does nothing.
                    ItemButton(
                        title = stringResource(TextKey.inventory_accounting_system),
                        subTitle = stringResource(TextKey.periodical),
                        showArrow = false,
                        onClick = {}
                    )

                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )

                    // Finds the list item whose key is the selected enum name and shows its text.
                    // No match, or more than one, shows an empty subtitle.
                    ItemButton(
                        title = stringResource(TextKey.inventory_valuation_method),
                        subTitle = warehouseEvaluationMethodTypeList
                            .singleOrNull { it.key == selectedWarehouseEvaluationMethod.name }?.name ?: "",
                        description = stringResource(TextKey.default_inventory_method_warning),
                        onClick = {
                            onWarehouseEvaluationMethodTypeListClick()
                        },
                    )

                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )

                    // Shows the display name from currencyName. Clicking opens the currency dialog
                    // through the screen's flag.
                    ItemButton(
                        title = stringResource(TextKey.currency),
                        subTitle = currencyName(selectedCurrency),
                        description = stringResource(TextKey.currency_selection_locked),
                        onClick = {
                            onCurrencyListClick()
                        },
                    )

                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )

                    ItemButton(
                        title = stringResource(TextKey.calendar),
                        subTitle = calendarTypeName(selectedCalendarType),
                        onClick = {
                            onCalendarListClick()
                        },
                    )

                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )

                    // The rate is shown with a leading percent sign, followed by the text from
                    // formatDecimal.
                    ItemButton(
                        title = stringResource(TextKey.vat_rate),
                        subTitle = "%" + taxRate.formatDecimal(),
                        description = stringResource(TextKey.tax_authority_privacy),
                        onClick = {
                            onTaxClick()
                        },
                    )

                }

                Text(
                    text = stringResource(TextKey.fiscal_year_information),
                    modifier = Modifier
                        .padding(start = 18.dp, top = 15.dp, bottom = 5.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(modifier = Modifier.height(6.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp)
                        .background(
                            MaterialTheme.colorScheme.surfaceContainer,
                            RoundedCornerShape(22.dp)
                        )
                        .clip(RoundedCornerShape(22.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    Box {
                        // Shows the start date in the selected calendar. Clicking opens the picker
                        // below it.
                        ItemButton(
                            title = stringResource(TextKey.fiscal_year_start_date),
                            subTitle = fiscalYearStartDate.getDateFormatCompose(
                                DateTimeFormat.DN_DD_MN_YYYY,
                                selectedCalendarType
                            ),
                            onClick = {
                                showStartDateDialog.value = true
                            },
                        )

                        // The start picker opens at the current start date and gets the end date
                        // as maxDate. The picked LocalDate becomes the start of that day in
                        // addBusinessDialog.
                        DatePickerDropdownMenu(
                            dateDialog = showStartDateDialog,
                            selectedCalendarType = selectedCalendarType,
                            initDate = fiscalYearStartDate?.date,
                            maxDate = fiscalYearEndDate?.date,
                            onSelect = {
                                onChangeStartDate(it)
                            }
                        )
                    }

                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )

                    Box {

                        ItemButton(
                            title = stringResource(TextKey.fiscal_year_end_date),
                            subTitle = fiscalYearEndDate.getDateFormatCompose(
                                DateTimeFormat.DN_DD_MN_YYYY,
                                selectedCalendarType
                            ),
                            onClick = {
                                showEndDateDialog.value = true
                            },
                        )

                        // The end picker gets the current start date as minDate. The picked
                        // LocalDate becomes the end of that day.
                        DatePickerDropdownMenu(
                            dateDialog = showEndDateDialog,
                            selectedCalendarType = selectedCalendarType,
                            initDate = fiscalYearEndDate?.date,
                            minDate = fiscalYearStartDate?.date,
                            onSelect = {
                                onChangeEndDate(it)
                            }
                        )
                    }

                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 15.dp),
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant
                    )

                    // The title is shown as the row's description. Clicking opens the title
                    // dialog.
                    ItemButton(
                        title = stringResource(TextKey.fiscal_year_title),
                        description = fiscalYearTitle,
                        onClick = {
                            onFinancialYearTitleClick()
                        },
                    )
                }

            }

            MyVerticalScrollbar(columnState)
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Spacer(
                modifier = Modifier.weight(1f)
            )
            // The setup button. isSubmitting becomes MyButton's isLoading through the adapter,
            // driven by the screen's save state.
            MyButton(
                text = stringResource(TextKey.setup),
                textColor = MaterialTheme.colorScheme.onPrimary,
                isSubmitting = isSaving,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f),
                ),
                modifier = Modifier.width(150.dp),
                onClick = {
                    addBusinessContentSubmit(
                        onSubmit,
                        legalNameTextField,
                        businessNameTextField,
                        activityTextField,
                        nationalIdTextField,
                        economicCodeTextField,
                        registrationNumberTextField,
                        countryTextField,
                        areaTextField,
                        cityTextField,
                        postalCodeTextField,
                        addressTextField,
                        phoneTextField,
                        faxTextField,
                        websiteTextField,
                        mailTextField
                    )
                },
            )
        }
    }
}

// Adapters: the pieces above call one another, the model, the view model and the settled
// components under other names and shapes; each form below hands on to the one that does the job.

private typealias DropdownItem = SimpleListItem

/**
 * Both aliases name SimpleListItem by role, so the dropdown and the business-type list share one
 * type.
 */
private typealias BusinessTypeResponse = SimpleListItem

/**
 * Computed on every read, so each use gets a fresh getFirstTime() result.
 */
private val firstTime: LocalDateTime get() = getFirstTime()

private fun startOfDay(date: LocalDate): LocalDateTime = date.startOfDay()

private fun endOfDay(date: LocalDate): LocalDateTime = date.endOfDay()

// Persian and Arabic-Indic digits become ASCII digits; other characters stay.
private fun String.toEnglishDigits(): String =
    map { if (it.isDigit()) '0' + it.digitToInt() else it }.joinToString("")

/**
 * Lets the step 2 button write TextKey.Next for TextKey.next.
 */
private val TextKey.Companion.Next: TextKey get() = TextKey.next

// A list row: title is the item's key (an enum name here), subTitle the text shown.
private fun SimpleListItem(id: Long, title: String, subTitle: String) = SimpleListItem(id = id, key = title, name = subTitle)

/**
 * A null id becomes 0. The code is stored as the key, which the language dropdown reads back.
 */
private fun SimpleListItem(id: Long?, code: String, title: String) = SimpleListItem(id = id ?: 0L, key = code, name = title)

/**
 * title reads the item's key, so code that indexes a list and takes title gets the enum name.
 */
private val SimpleListItem.title: String get() = key

/**
 * Maps the screen's names onto PopUpMenuItem. id becomes order, itemType becomes id, and the two
 * colours go to the label and the icon.
 */
private fun PopUpMenuItem(
    id: Int,
    itemType: PopUpItem,
    label: String,
    icon: ImageVector,
    iconDefaultContentColor: androidx.compose.ui.graphics.Color,
    labelStyleDefaultContentColor: androidx.compose.ui.graphics.Color,
    onClick: () -> Unit,
) = PopUpMenuItem(
    order = id,
    id = itemType,
    label = label,
    icon = icon,
    color = labelStyleDefaultContentColor,
    iconColor = iconDefaultContentColor,
    action = onClick,
)

// What the crop dialog reports: a cropped image (the only result CropDialog gives) or a removal.
private sealed interface CropState {
    // Removal of the crop, handled by emptying all image state in the screen.
    data object RemoveCrop : CropState
    class ClosedSuccess(val bitmap: ImageBitmap, val byteArray: ByteArray) : CropState
}

private val CropImageResult.state: CropState get() = CropState.ClosedSuccess(bitmap, bytes)

@Composable
private fun errorMessage(error: ErrorResponse): String = error.errorMessage()

/**
 * The named parameters select the shared CropDialog, whose parameter names differ from this one's.
 */
@Composable
private fun CropDialog(
    showCropDialog: MutableState<Boolean>,
    imageBitmap: ImageBitmap?,
    compressionOptions: CropCompressionOptions,
    onCropResult: (CropImageResult) -> Unit,
) = CropDialog(showDialog = showCropDialog, imageBitmap = imageBitmap, compressionOptions = compressionOptions, onCropResult = onCropResult)

/**
 * Maps title to message and cancelLabel to dismissText, and passes the picked item's id to
 * onSelected.
 */
@Composable
private fun ChooseListDialog(
    showDialog: MutableState<Boolean>,
    list: List<SimpleListItem>,
    title: String,
    cancelLabel: String,
    onDismiss: () -> Unit,
    onSelected: (Long) -> Unit,
) = ChooseListDialog(visible = showDialog, list = list, message = title, dismissText = cancelLabel, onDismiss = onDismiss, onItemClick = onSelected)

/**
 * Maps the screen's names onto the shared InputDialog. A caller that omits valueLimit or
 * valueDecimal passes 0 and 4.
 */
@Composable
private fun InputDialog(
    showDialog: MutableState<Boolean>,
    title: String,
    definition: String,
    cancelLabel: String,
    textValue: String,
    textLabel: String,
    maxLimited: Int,
    valueLimit: Decimal? = Decimal.ZERO,
    valueDecimal: Int = 4,
    keyBoardType: KeyboardType,
    numberOnly: Boolean,
    onTextChange: (String) -> Unit,
    onDismiss: () -> Unit,
) = InputDialog(
    visible = showDialog,
    message = title,
    doneText = definition,
    cancelText = cancelLabel,
    inputText = textValue,
    inputHint = textLabel,
    inputLength = maxLimited,
    inputMaxNumber = valueLimit,
    inputMaxDecimalPlaces = valueDecimal,
    inputType = keyBoardType,
    onConfirm = onTextChange,
    onDismiss = onDismiss,
)

// The setup form's fields by the screen's names, handed to onSaveClick, which builds the request.
// The legal name, activity field and fax ride in the county, stamp and logo slots of the form's
// callback (see AddBusinessContent below).
private fun AddBusinessViewModel.addBusiness(
    nationalCode: String,
    name: String,
    address: String,
    businessTypeId: Long,
    country: String,
    state: String,
    city: String,
    country2: String,
    postalCode: String,
    email: String,
    language: Language,
    tax: Decimal,
    currency: Currency,
    calendar: CalendarType,
    avatar: ByteArray?,
    economicCode: String,
    registrationNo: String,
    phone: String,
    website: String,
    warehouseEvaluationMethod: WarehouseEvaluationMethod,
    fiscalYearStartDate: LocalDateTime,
    fiscalYearEndDate: LocalDateTime,
    fiscalYearTitle: String,
    stamp: String,
    logo: String,
) = onSaveClick(
    this, mutableStateOf(avatar), mutableStateOf(businessTypeId), mutableStateOf(language), mutableStateOf(tax),
    mutableStateOf(currency), mutableStateOf(calendar), mutableStateOf(warehouseEvaluationMethod),
    mutableStateOf(fiscalYearStartDate), mutableStateOf(fiscalYearEndDate), mutableStateOf(fiscalYearTitle),
    businessName = name, legalName = country2, activity = stamp, nationalId = nationalCode, economicCode = economicCode,
    registrationNumber = registrationNo, country = country, area = state, city = city, postalCode = postalCode,
    address = address, phone = phone, fax = logo, website = website, mail = email,
)

/**
 * Screen-side names for the public AddBusinessContent. The submit lambda reorders the fifteen
 * texts from form order (legal name, business name, activity and so on) into the screen's order:
 * business name, phone, address, registration number, national id, economic code, postal code,
 * country, area, city, then legal name, mail, website, activity and fax.
 */
@Composable
private fun AddBusinessContent(
    businessTypeList: SnapshotStateList<SimpleListItem>,
    isLoading: Boolean,
    croppedImageBitmap: ImageBitmap?,
    businessTypeId: Long,
    onCropClick: () -> Unit,
    onCropReset: () -> Unit,
    warehouseEvaluationMethodList: SnapshotStateList<SimpleListItem>,
    businessTypeName: String,
    onBusinessTypeSelected: (Long, String) -> Unit,
    onBusinessTypeReset: () -> Unit,
    warehouseEvaluationMethod: WarehouseEvaluationMethod,
    currency: Currency,
    calendarType: CalendarType,
    language: Language,
    taxRate: Decimal,
    fiscalYearStartDate: LocalDateTime,
    fiscalYearEndDate: LocalDateTime,
    fiscalYearTitle: String,
    isSaving: Boolean,
    onWarehouseEvaluationMethodClick: () -> Unit,
    onCurrencyClick: () -> Unit,
    onCalendarTypeClick: () -> Unit,
    onFiscalYearStartDateChange: (LocalDateTime) -> Unit,
    onFiscalYearEndDateChange: (LocalDateTime) -> Unit,
    onTaxRateClick: () -> Unit,
    onFiscalYearTitleClick: () -> Unit,
    onLanguageChange: (Language) -> Unit,
    onBackClick: () -> Unit,
    onSubmitClick: (
        String, String, String, String, String, String, String, String,
        String, String, String, String, String, String, String,
    ) -> Unit,
) = AddBusinessContent(
    businessTypeItems = businessTypeList,
    isBusinessTypeLoading = isLoading,
    imageBitmap = croppedImageBitmap,
    selectedBusinessTypeId = businessTypeId,
    onShowFilePicker = onCropClick,
    onDeleteImage = onCropReset,
    warehouseEvaluationMethodTypeList = warehouseEvaluationMethodList,
    selectedBusinessTypeName = businessTypeName,
    onBusinessTypeSelected = onBusinessTypeSelected,
    onClearBusinessType = onBusinessTypeReset,
    selectedWarehouseEvaluationMethod = warehouseEvaluationMethod,
    selectedCurrency = currency,
    selectedCalendarType = calendarType,
    selectedLanguage = language,
    taxRate = taxRate,
    fiscalYearStartDate = fiscalYearStartDate,
    fiscalYearEndDate = fiscalYearEndDate,
    fiscalYearTitle = fiscalYearTitle,
    isSaving = isSaving,
    onWarehouseEvaluationMethodTypeListClick = onWarehouseEvaluationMethodClick,
    onCurrencyListClick = onCurrencyClick,
    onCalendarListClick = onCalendarTypeClick,
    onChangeStartDate = onFiscalYearStartDateChange,
    onChangeEndDate = onFiscalYearEndDateChange,
    onTaxClick = onTaxRateClick,
    onFinancialYearTitleClick = onFiscalYearTitleClick,
    onLanguageSelected = onLanguageChange,
    onBackClick = onBackClick,
    onSubmit = { legalName, businessName, activity, nationalId, economicCode, registrationNumber, country, area, city,
                 postalCode, address, phone, fax, website, mail ->
        onSubmitClick(
            businessName, phone, address, registrationNumber, nationalId, economicCode, postalCode, country, area, city,
            legalName, mail, website, activity, fax,
        )
    },
)

// Defaults of AddBusinessContent (its preview): no handler is wired.
private fun businessTypeSelectedAction(id: Long, name: String) = Unit

private fun startDateSelectedAction(date: LocalDateTime) = Unit

private fun endDateSelectedAction(date: LocalDateTime) = Unit

private fun languageSelectedAction(language: Language) = Unit

/**
 * Accepts any number of strings and returns Unit, which fits the default submit lambda.
 */
private fun submitAction(vararg values: String) = Unit

@JvmName("hasNullableFormChanges")
private fun hasFormChanges(
    imageBitmap: ImageBitmap?,
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates,
    selectedBusinessTypeId: Long,
    selectedBusinessTypeName: String?,
    selectedWarehouseEvaluationMethod: WarehouseEvaluationMethod?,
    initialWarehouseEvaluationMethod: WarehouseEvaluationMethod?,
    selectedCurrency: Currency?,
    initialCurrency: Currency?,
    selectedCalendarType: CalendarType?,
    initialCalendarType: CalendarType?,
    selectedLanguage: Language,
    initialLanguage: Language,
    taxRate: Decimal?,
    initialTaxRate: Decimal?,
    fiscalYearStartDate: LocalDateTime?,
    initialFiscalYearStartDate: LocalDateTime?,
    fiscalYearEndDate: LocalDateTime?,
    initialFiscalYearEndDate: LocalDateTime?,
    fiscalYearTitle: String?,
    initialFiscalYearTitle: String?,
): Boolean {
    // The nullable settings are compared here; the text fields and the rest go through the check
    // above with those settings held equal.
    val sameDate = getFirstTime()
    // The seven nullable settings are compared here, and the inner call gets identical constants
    // and the single sameDate on both sides, so only language, image, business type and text
    // fields can make it true. Example: every setting untouched and only a name typed, so all
    // seven comparisons are false and the inner check returns true on the name.
    return selectedWarehouseEvaluationMethod != initialWarehouseEvaluationMethod ||
        selectedCurrency != initialCurrency ||
        selectedCalendarType != initialCalendarType ||
        taxRate != initialTaxRate ||
        fiscalYearStartDate != initialFiscalYearStartDate ||
        fiscalYearEndDate != initialFiscalYearEndDate ||
        fiscalYearTitle != initialFiscalYearTitle ||
        hasFormChanges(
            imageBitmap, businessNameTextField, legalNameTextField, activityTextField, nationalIdTextField,
            economicCodeTextField, registrationNumberTextField, countryTextField, areaTextField, cityTextField,
            postalCodeTextField, addressTextField, phoneTextField, faxTextField, websiteTextField, mailTextField,
            selectedBusinessTypeId, selectedBusinessTypeName.orEmpty(),
            WarehouseEvaluationMethod.FIFO, WarehouseEvaluationMethod.FIFO, Currency.IRR, Currency.IRR,
            CalendarType.JALALI, CalendarType.JALALI, selectedLanguage, initialLanguage, Decimal.ZERO, Decimal.ZERO,
            sameDate, sameDate, sameDate, sameDate, "", "",
        )
}

/**
 * A null discard action becomes a no-op, so the handler always gets a callable exit.
 */
@Composable
private fun rememberUnsavedChangesHandler(hasChanges: () -> Boolean, onDiscardAndExit: (() -> Unit)?) =
    rememberUnsavedChangesHandler(hasChanges = hasChanges, onExitWithoutSaving = { onDiscardAndExit?.invoke() })

/**
 * Disables the platform back handler while the unsaved-changes dialog is showing.
 */
private fun UnsavedChangesHandlerState.isDialogVisible(): Boolean = isDialogVisible

@Composable
private fun UnsavedChangesDialog(handler: UnsavedChangesHandlerState) = UnsavedChangesDialog(state = handler)

private fun currentStepValue(currentStep: MutableState<Int>): Int = currentStep.value

private fun moveToStep(currentStep: MutableState<Int>, step: Int) = writeCurrentStep(currentStep, step)

/**
 * Maps onto the shared PatternFormLayout: startPadding to topHeight, endPadding to startWidth, and
 * the two widths to width and height. contentScrollable is false, since each step scrolls its own
 * content.
 */
@Composable
private fun PatternFormLayout(
    startPadding: Dp,
    endPadding: Dp,
    maxWidthCompact: Dp,
    maxWidthMedium: Dp,
    hasBack: Boolean,
    hasSave: Boolean,
    hasDraw: Boolean,
    topAppBar: (@Composable () -> Unit)?,
    content: @Composable ColumnScope.() -> Unit,
    bottomContent: @Composable ColumnScope.() -> Unit,
) = PatternFormLayout(
    topHeight = startPadding,
    startWidth = endPadding,
    width = maxWidthCompact,
    height = maxWidthMedium,
    contentScrollable = false,
    appBarContent = { topAppBar?.invoke() },
    // The app bar with the logo fills its slot: the side slot (topContent), as in the sign-in screens.
    topContent = content,
    formContent = bottomContent,
)

/**
 * Forwards everything to addBusinessContentColumnContent in the same order.
 */
@Composable
private fun ColumnScope.addBusinessAppBar(
    currentStep: MutableState<Int>,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    imageBitmap: ImageBitmap?,
    isChooseImageLoading: Boolean,
    onShowFilePicker: () -> Unit,
    imageMenuItem: List<PopUpMenuItem>,
    isChooseMenuExpanded: MutableState<Boolean>,
) = addBusinessContentColumnContent(
    currentStep, unsavedChangesHandler, imageBitmap, isChooseImageLoading, onShowFilePicker, imageMenuItem, isChooseMenuExpanded,
)

@Composable
private fun AppBar(title: String, onBackPressed: () -> Unit) = AppBar(title = title, onBackClick = onBackPressed)

@Composable
private fun MyPopupMenu(menuList: List<PopUpMenuItem>, isVisible: Boolean, onDismiss: () -> Unit) =
    MyPopupMenu(menuItems = menuList, expanded = isVisible, onDismiss = onDismiss)

/**
 * The step 1 adapter. A picked code becomes the Language with that name, and a code matching no
 * constant is ignored. On each composition the items are copied into a new list typed Any for the
 * dropdown adapter.
 */
@Composable
private fun addBusinessFirstStep(
    firstStepScrollState: ScrollState,
    businessNameTextField: FieldStates,
    defaultBusinessLanguageLabel: String,
    onLanguageSelected: ((Language) -> Unit)?,
    selectedLanguageText: String,
    languageItems: SnapshotStateList<SimpleListItem>,
    isSaving: Boolean,
    enterBusinessNameMessage: String,
    businessNameMinLengthMessage: String,
    legalNameTextField: FieldStates,
    currentStep: MutableState<Int>,
    scope: ColumnScope,
) = with(scope) {
    addBusinessFirstStepContent(
        firstStepScrollState = firstStepScrollState,
        businessNameTextField = businessNameTextField,
        defaultBusinessLanguageString = defaultBusinessLanguageLabel,
        onLanguageSelected = { code ->
            Language.entries.firstOrNull { it.name == code }?.let { onLanguageSelected?.invoke(it) }
        },
        selectedLanguageText = selectedLanguageText,
        languageItems = languageItems.toMutableStateList<Any>(),
        isSaving = isSaving,
        enterBusinessNameString = enterBusinessNameMessage,
        businessNameMinLengthString = businessNameMinLengthMessage,
        legalNameTextField = legalNameTextField,
        currentStep = currentStep,
    )
}

/**
 * Null callbacks become no-ops and a null name becomes an empty string before the grid layout
 * runs.
 */
@Composable
private fun addBusinessForm(
    hasMoreDetails: Boolean,
    lazyListState: LazyGridState,
    onBusinessTypeSelected: ((Long, String) -> Unit)?,
    selectedBusinessTypeName: String?,
    onClearBusinessType: (() -> Unit)?,
    businessTypeItems: SnapshotStateList<SimpleListItem>,
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    isBusinessTypeLoading: Boolean,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates,
    isSaving: Boolean,
    coroutineScope: CoroutineScope,
    enterBusinessNameMessage: String,
    businessNameMinLengthMessage: String,
    currentStep: MutableState<Int>,
    scope: ColumnScope,
) = with(scope) {
    addBusinessFormLayout(
        hasMoreDetails, lazyListState, onBusinessTypeSelected ?: { _, _ -> }, selectedBusinessTypeName.orEmpty(),
        onClearBusinessType ?: {}, businessTypeItems, businessNameTextField, legalNameTextField, isBusinessTypeLoading,
        activityTextField, nationalIdTextField, economicCodeTextField, registrationNumberTextField, countryTextField,
        areaTextField, cityTextField, postalCodeTextField, addressTextField, phoneTextField, faxTextField,
        websiteTextField, mailTextField, isSaving, coroutineScope, enterBusinessNameMessage,
        businessNameMinLengthMessage, currentStep,
    )
}

/**
 * The step 3 adapter. Nullable settings fall back to FIFO, IRR, Jalali and 0, while the dates stay
 * nullable. A picked LocalDate is turned into the start or end of that day, and each submitted
 * field state is reduced to its text.
 */
@Composable
private fun addBusinessDialog(
    currentStep: MutableState<Int>,
    unsavedChangesHandler: UnsavedChangesHandlerState,
    columnState: ScrollState,
    warehouseEvaluationMethodTypeList: SnapshotStateList<SimpleListItem>?,
    onWarehouseEvaluationMethodTypeListClick: (() -> Unit)?,
    selectedCurrency: Currency?,
    onCurrencyListClick: (() -> Unit)?,
    selectedCalendarType: CalendarType?,
    onCalendarListClick: (() -> Unit)?,
    taxRate: Decimal?,
    onTaxClick: (() -> Unit)?,
    selectedWarehouseEvaluationMethod: WarehouseEvaluationMethod?,
    fiscalYearTitle: String?,
    onFinancialYearTitleClick: (() -> Unit)?,
    fiscalYearStartDate: LocalDateTime?,
    showStartDateDialog: MutableState<Boolean>,
    fiscalYearEndDate: LocalDateTime?,
    onChangeStartDate: ((LocalDateTime) -> Unit)?,
    showEndDateDialog: MutableState<Boolean>,
    onChangeEndDate: ((LocalDateTime) -> Unit)?,
    isSaving: Boolean,
    onSubmit: ((String, String, String, String, String, String, String, String, String, String, String, String, String, String, String) -> Unit)?,
    legalNameTextField: FieldStates,
    businessNameTextField: FieldStates,
    activityTextField: FieldStates,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates,
) = addBusinessContentBody(
    currentStep = currentStep,
    unsavedChangesHandler = unsavedChangesHandler,
    columnState = columnState,
    onSubmit = { a, b, c, d, e, f, g, h, i, j, k, l, m, n, o ->
        onSubmit?.invoke(a.text, b.text, c.text, d.text, e.text, f.text, g.text, h.text, i.text, j.text, k.text, l.text, m.text, n.text, o.text)
    },
    legalNameTextField = legalNameTextField,
    businessNameTextField = businessNameTextField,
    activityTextField = activityTextField,
    nationalIdTextField = nationalIdTextField,
    economicCodeTextField = economicCodeTextField,
    registrationNumberTextField = registrationNumberTextField,
    countryTextField = countryTextField,
    areaTextField = areaTextField,
    cityTextField = cityTextField,
    postalCodeTextField = postalCodeTextField,
    addressTextField = addressTextField,
    phoneTextField = phoneTextField,
    faxTextField = faxTextField,
    websiteTextField = websiteTextField,
    mailTextField = mailTextField,
    warehouseEvaluationMethodTypeList = warehouseEvaluationMethodTypeList ?: mutableStateListOf(),
    onWarehouseEvaluationMethodTypeListClick = onWarehouseEvaluationMethodTypeListClick ?: {},
    selectedWarehouseEvaluationMethod = selectedWarehouseEvaluationMethod ?: WarehouseEvaluationMethod.FIFO,
    showStartDateDialog = showStartDateDialog,
    onChangeStartDate = { addBusinessContentStartDateSelected(onChangeStartDate ?: {}, it) },
    showEndDateDialog = showEndDateDialog,
    onChangeEndDate = { addBusinessContentEndDateSelected(onChangeEndDate ?: {}, it) },
    isSaving = isSaving,
    onFinancialYearTitleClick = onFinancialYearTitleClick ?: {},
    onTaxClick = onTaxClick ?: {},
    onCurrencyListClick = onCurrencyListClick ?: {},
    onCalendarListClick = onCalendarListClick ?: {},
    selectedCurrency = selectedCurrency ?: Currency.IRR,
    selectedCalendarType = selectedCalendarType ?: CalendarType.JALALI,
    taxRate = taxRate ?: Decimal.ZERO,
    fiscalYearStartDate = fiscalYearStartDate,
    fiscalYearEndDate = fiscalYearEndDate,
    fiscalYearTitle = fiscalYearTitle.orEmpty(),
)

/**
 * Casts the id and name back to Long and String for the caller. The items are copied into an Any?
 * list and filtered back to SimpleListItem before reaching the dropdown.
 */
private fun addBusinessFormGridItems(
    showMoreDetails: Boolean,
    businessNameTextField: FieldStates,
    legalNameTextField: FieldStates,
    isBusinessTypeLoading: Boolean,
    onBusinessTypeSelected: (Long, String) -> Unit,
    selectedBusinessTypeName: String,
    onClearBusinessType: () -> Unit,
    businessTypeItems: SnapshotStateList<BusinessTypeResponse>,
    activityTextField: FieldStates,
    count: Int,
    nationalIdTextField: FieldStates,
    economicCodeTextField: FieldStates,
    registrationNumberTextField: FieldStates,
    countryTextField: FieldStates,
    areaTextField: FieldStates,
    cityTextField: FieldStates,
    postalCodeTextField: FieldStates,
    addressTextField: FieldStates,
    phoneTextField: FieldStates,
    faxTextField: FieldStates,
    websiteTextField: FieldStates,
    mailTextField: FieldStates,
    lazyVerticalGrid: LazyGridScope,
) = addBusinessContent_lambda_34_0_0_0(
    showMoreDetails, businessNameTextField, legalNameTextField, isBusinessTypeLoading,
    { id, name -> onBusinessTypeSelected(id as Long, name as String) },
    selectedBusinessTypeName, onClearBusinessType, businessTypeItems.toMutableStateList<Any?>(), activityTextField, count,
    nationalIdTextField, economicCodeTextField, registrationNumberTextField, countryTextField, areaTextField,
    cityTextField, postalCodeTextField, addressTextField, phoneTextField, faxTextField, websiteTextField,
    mailTextField, lazyVerticalGrid,
)

@Composable
private fun addBusinessContent_lambda_34_0_0_0_0(showMoreDetails: Boolean, field: FieldStates, scope: LazyGridItemScope) =
    businessNameItem(showMoreDetails, field, scope)

@Composable
private fun addBusinessContent_lambda_34_0_0_0_1(showMoreDetails: Boolean, legalNameTextField: FieldStates, scope: LazyGridItemScope) {
    // The same legal name field as legalNameItem, but with new lambdas on each composition instead
    // of remembered ones.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        CustomTextField(
            modifier = if (showMoreDetails) Modifier.fillMaxWidth() else Modifier.width(400.dp),
            label = stringResource(TextKey.legal_name),
            leadingImageVector = PhosphorIcons.Duotone.Briefcase,
            focusRequester = legalNameTextField.focusRequester,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            text = legalNameTextField.textField.value,
            error = legalNameTextField.error.value,
            maxChars = 50,
            hasChange = true,
            onValueChange = { value: TextFieldValue -> updateLegalNameValue(legalNameTextField, value) },
            onValueChangeWithErrorClear = { value: TextFieldValue -> setLegalNameAndClearError(legalNameTextField, value) },
        )
    }
}

@Composable
private fun addBusinessContent_lambda_34_0_0_0_2(
    showMoreDetails: Boolean,
    isBusinessTypeLoading: Boolean,
    onBusinessTypeSelected: (Any?, Any?) -> Unit,
    selectedBusinessTypeName: String,
    onClearBusinessType: () -> Unit,
    businessTypeItems: SnapshotStateList<Any?>,
    scope: LazyGridItemScope,
) = with(scope) {
    // Only SimpleListItem entries reach the dropdown, and anything else in the list is dropped.
    BusinessTypeField(
        showMoreDetails,
        isBusinessTypeLoading,
        { id, name -> onBusinessTypeSelected(id, name) },
        selectedBusinessTypeName,
        onClearBusinessType,
        businessTypeItems.filterIsInstance<DropdownItem>().toMutableStateList(),
    )
}

@Composable
private fun addBusinessContent_lambda_34_0_0_0_3(field: FieldStates, scope: LazyGridItemScope) = with(scope) { activityFieldItem(field) }

private fun addBusinessContent_lambda_34_0_0_0_4(count: Int, scope: LazyGridItemSpanScope) = gridItemSpan(count, scope)

@Composable
private fun addBusinessContent_lambda_34_0_0_0_5(field: FieldStates, scope: LazyGridItemScope) = with(scope) { nationalIdFieldItem(field) }

@Composable
private fun addBusinessContent_lambda_34_0_0_0_6(field: FieldStates, scope: LazyGridItemScope) =
    codeFieldItem(field, stringResource(TextKey.economic_code))

@Composable
private fun addBusinessContent_lambda_34_0_0_0_7(field: FieldStates, scope: LazyGridItemScope) =
    codeFieldItem(field, stringResource(TextKey.registration_number))

// The economic code and registration number field of addBusinessContent.
@Composable
private fun codeFieldItem(field: FieldStates, title: String) = CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    text = field.textField.value,
    onValueChange = { field.textField.value = it },
    title = title,
    errorText = field.error.value,
    onTrailingIconClick = { field.textField.value = it.copy(text = "") },
    leadingIcon = PhosphorIcons.Duotone.Hash,
    focusRequester = field.focusRequester,
    keyboardType = KeyboardType.Phone,
    maxCharacter = 20,
    imeAction = ImeAction.Next,
)

private fun addBusinessContent_lambda_34_0_0_0_8(count: Int, scope: LazyGridItemSpanScope) = gridItemSpan(count, scope)

@Composable
private fun addBusinessContent_lambda_34_0_0_0_9(field: FieldStates, scope: LazyGridItemScope) =
    placeFieldItem(field, stringResource(TextKey.country), PhosphorIcons.Duotone.Flag)

@Composable
private fun addBusinessContent_lambda_34_0_0_0_10(field: FieldStates, scope: LazyGridItemScope) =
    placeFieldItem(field, stringResource(TextKey.province), PhosphorIcons.Duotone.MapTrifold)

// The country and province field of countryField/areaField.
@Composable
private fun placeFieldItem(field: FieldStates, label: String, icon: ImageVector) = CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    label = label,
    value = field.textField.value,
    leadingIcon = icon,
    focusRequester = field.focusRequester,
    keyboardType = KeyboardType.Text,
    imeAction = ImeAction.Next,
    maxLength = 50,
    error = field.error.value,
    onClearClick = { field.textField.value = field.textField.value.copy(text = "") },
    onValueChange = { field.textField.value = it },
)

@Composable
private fun addBusinessContent_lambda_34_0_0_0_11(field: FieldStates, scope: LazyGridItemScope) = addBusinessCityField(field, scope)

@Composable
private fun addBusinessContent_lambda_34_0_0_0_12(field: FieldStates, scope: LazyGridItemScope) = addBusinessPostalCodeField(field, scope)

private fun addBusinessContent_lambda_34_0_0_0_13(count: Int, scope: LazyGridItemSpanScope) = gridItemSpan(count, scope)

@Composable
private fun addBusinessContent_lambda_34_0_0_0_14(field: FieldStates, scope: LazyGridItemScope) = addressItem(field, scope)

private fun addBusinessContent_lambda_34_0_0_0_15(count: Int, scope: LazyGridItemSpanScope) = gridItemSpan(count, scope)

@Composable
private fun addBusinessContent_lambda_34_0_0_0_16(field: FieldStates, scope: LazyGridItemScope) = phoneItem(field, scope)

@Composable
private fun addBusinessContent_lambda_34_0_0_0_17(field: FieldStates, scope: LazyGridItemScope) = FaxFieldItem(field, scope)

@Composable
private fun addBusinessContent_lambda_34_0_0_0_18(field: FieldStates, scope: LazyGridItemScope) = WebsiteFieldItem(field, scope)

// Done on the last field keeps what was typed.
private fun addBusinessContent_lambda_34_0_0_0_19_0_0(mailTextField: FieldStates, value: TextFieldValue) {
    mailTextField.textField.value = value
}

private fun updateLegalNameValue(legalNameTextField: FieldStates, value: TextFieldValue) {
    legalNameTextField.textField.value = value
}

private fun activityFieldValueUpdated(activityTextField: FieldStates, value: TextFieldValue) {
    activityTextField.textField.value = value
}

/**
 * Empties the activity text. The error stays.
 */
private fun activityFieldCleared(activityTextField: FieldStates, value: TextFieldValue) {
    activityTextField.textField.value = value.copy(text = "")
}

/**
 * isSubmitting is passed on as isLoading.
 */
@Composable
private fun MyButton(
    text: String,
    textColor: androidx.compose.ui.graphics.Color,
    isSubmitting: Boolean,
    colors: androidx.compose.material3.ButtonColors,
    modifier: Modifier,
    onClick: () -> Unit,
) = MyButton(modifier = modifier, text = text, textColor = textColor, isLoading = isSubmitting, colors = colors, onClick = onClick)

/**
 * subTitle goes to value, and description defaults to empty.
 */
@Composable
private fun ItemButton(title: String, subTitle: String, showArrow: Boolean = true, description: String = "", onClick: () -> Unit) =
    ItemButton(title = title, value = subTitle, description = description, onClick = onClick)

/**
 * Maps dateDialog to expanded and initDate to startDate. minDate and maxDate default to null.
 */
@Composable
private fun DatePickerDropdownMenu(
    dateDialog: MutableState<Boolean>,
    selectedCalendarType: CalendarType,
    initDate: LocalDate?,
    minDate: LocalDate? = null,
    maxDate: LocalDate? = null,
    onSelect: (LocalDate) -> Unit,
) = DatePickerDropdownMenu(
    expanded = dateDialog,
    calendarType = selectedCalendarType,
    startDate = initDate,
    minDate = minDate,
    maxDate = maxDate,
    onDateSelected = onSelect,
)

/**
 * The language dropdown. Entries that are not SimpleListItem are dropped, search follows
 * searchable, and clearing the selection is not allowed.
 */
@Composable
private fun CustomDropdownMenuBox(
    label: String,
    icon: ImageVector,
    searchable: Boolean,
    multiSelect: Boolean,
    onItemSelected: (Long?, String, String, Any?, Boolean) -> Unit,
    selectedText: String,
    onDismiss: () -> Unit,
    items: SnapshotStateList<Any>,
) {
    val listItems = items.filterIsInstance<SimpleListItem>()
    // The code handed on is the item's key, or else the key of the item with the same id, or else
    // the shown text or an empty string. Example: picking the English item yields EN.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = label,
        leadingIcon = icon,
        searchEnabled = searchable,
        allowClearSelection = false,
        items = listItems,
        selectedItemName = selectedText,
        // The third value is the chosen item's key (its code).
        onItemSelected = { id, name, display, item, isAuto ->
            val key = (item as? SimpleListItem)?.key ?: listItems.firstOrNull { it.id == id }?.key ?: display.orEmpty()
            onItemSelected(id, name, key, item, isAuto)
        },
    )
}

/**
 * A pick with a null id is not passed on. Removing the selection calls onClear.
 */
@Composable
private fun CustomDropdownMenuBox(
    title: String,
    icon: ImageVector,
    isLoading: Boolean,
    onSelectionChanged: (Long, String, String?, Any?, Boolean) -> Unit,
    selectedItem: String,
    onClear: () -> Unit,
    dropdownItems: SnapshotStateList<DropdownItem>,
) = CustomDropdownMenuBox(
    modifier = Modifier.fillMaxWidth(),
    label = title,
    leadingIcon = icon,
    isLoading = isLoading,
    items = dropdownItems,
    selectedItemName = selectedItem,
    onItemSelected = { id, name, display, item, isAuto -> if (id != null) onSelectionChanged(id, name, display, item, isAuto) },
    onRemoveSelectedItem = onClear,
)

// CustomTextField under the shapes the pieces above call it with.

@Composable
private fun CustomTextField(
    modifier: Modifier,
    label: String,
    value: TextFieldValue,
    leadingIcon: ImageVector,
    focusRequester: FocusRequester,
    error: String,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    maxLength: Int,
    singleLine: Boolean,
    onValueChange: (TextFieldValue) -> Unit,
    onClear: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier, value = value, onValueChange = onValueChange, label = label, leadingIcon = leadingIcon,
    focusRequester = focusRequester, keyboardType = keyboardType, imeAction = imeAction, maxLength = maxLength,
    error = error.ifEmpty { null }, singleLine = singleLine, onClearClick = { onClear(value) },
)

/**
 * As in each adapter here, an empty error string becomes null before reaching the shared field.
 * Here the icon is trailing, and clearing calls trailingIconClick with the current value.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    hint: String,
    trailingIcon: ImageVector,
    errorMessage: String,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    focusRequester: FocusRequester,
    maxLength: Int,
    singleLine: Boolean,
    trailingIconClick: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier, value = value, onValueChange = onValueChange, label = hint, trailingIcon = trailingIcon,
    focusRequester = focusRequester, keyboardType = keyboardType, imeAction = imeAction, maxLength = maxLength,
    error = errorMessage.ifEmpty { null }, singleLine = singleLine, onTrailingIconClick = { trailingIconClick(value) },
)

/**
 * hasChange chooses which callback handles typing. Clearing always goes to the error-clearing
 * callback with empty text.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    label: String,
    leadingImageVector: ImageVector,
    focusRequester: FocusRequester,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    text: TextFieldValue,
    error: String,
    maxChars: Int,
    hasChange: Boolean,
    onValueChange: (TextFieldValue) -> Unit,
    onValueChangeWithErrorClear: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier, value = text, onValueChange = if (hasChange) onValueChangeWithErrorClear else onValueChange,
    label = label, leadingIcon = leadingImageVector, focusRequester = focusRequester, keyboardType = keyboardType,
    imeAction = imeAction, maxLength = maxChars, error = error.ifEmpty { null },
    onClearClick = { onValueChangeWithErrorClear(text.copy(text = "")) },
)

/**
 * The clear action hands the current value to onClear, which decides what to empty.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    state: TextFieldValue,
    hint: String,
    leadingIcon: ImageVector,
    focusRequester: FocusRequester,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    maxLength: Int,
    onValueChange: (TextFieldValue) -> Unit,
    onClear: (TextFieldValue) -> Unit,
    errorText: String,
) = CustomTextField(
    modifier = modifier, value = state, onValueChange = onValueChange, label = hint, leadingIcon = leadingIcon,
    focusRequester = focusRequester, keyboardType = keyboardType, imeAction = imeAction, maxLength = maxLength,
    error = errorText.ifEmpty { null }, onClearClick = { onClear(state) },
)

@Composable
private fun CustomTextField(
    modifier: Modifier,
    text: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    title: String,
    errorText: String,
    onTrailingIconClick: (TextFieldValue) -> Unit,
    leadingIcon: ImageVector,
    focusRequester: FocusRequester,
    keyboardType: KeyboardType,
    maxCharacter: Int,
    imeAction: ImeAction,
) = CustomTextField(
    modifier = modifier, value = text, onValueChange = onValueChange, label = title, leadingIcon = leadingIcon,
    focusRequester = focusRequester, keyboardType = keyboardType, imeAction = imeAction, maxLength = maxCharacter,
    error = errorText.ifEmpty { null }, onClearClick = { onTrailingIconClick(text) },
)

/**
 * A caller may leave out maxLength and leadingIcon, which then default to Int.MAX_VALUE and no
 * icon.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    label: String,
    value: TextFieldValue,
    leadingIcon: ImageVector? = null,
    focusRequester: FocusRequester,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    maxLength: Int = Int.MAX_VALUE,
    error: String,
    onClearClick: (TextFieldValue) -> Unit,
    onValueChange: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier, value = value, onValueChange = onValueChange, label = label, leadingIcon = leadingIcon,
    focusRequester = focusRequester, keyboardType = keyboardType, imeAction = imeAction, maxLength = maxLength,
    error = error.ifEmpty { null }, onClearClick = { onClearClick(value) },
)

/**
 * Typing and clearing both go to onValueSet, and clearing passes an empty copy of the current
 * value.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    label: String,
    value: TextFieldValue,
    imageVector: ImageVector,
    focusRequester: FocusRequester,
    error: String,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    maxLength: Int,
    onValueChange: (TextFieldValue) -> Unit,
    onValueSet: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier, value = value, onValueChange = onValueSet, label = label, leadingIcon = imageVector,
    focusRequester = focusRequester, keyboardType = keyboardType, imeAction = imeAction, maxLength = maxLength,
    error = error.ifEmpty { null }, onClearClick = { onValueSet(value.copy(text = "")) },
)

/**
 * The clear action hands the current value to onClearField.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    label: String,
    textField: TextFieldValue,
    focusRequester: FocusRequester,
    icon: ImageVector,
    error: String,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    maxLength: Int,
    onClearField: (TextFieldValue) -> Unit,
    onTextFieldValueChange: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier, value = textField, onValueChange = onTextFieldValueChange, label = label, leadingIcon = icon,
    focusRequester = focusRequester, keyboardType = keyboardType, imeAction = imeAction, maxLength = maxLength,
    error = error.ifEmpty { null }, onClearClick = { onClearField(textField) },
)

/**
 * placeholderText becomes the label, and reset hands the current value to onReset.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    textValue: TextFieldValue,
    leadingIcon: ImageVector,
    placeholderText: String,
    error: String,
    onValueChange: (TextFieldValue) -> Unit,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    maxLength: Int,
    focusRequester: FocusRequester,
    onReset: (TextFieldValue) -> Unit,
) = CustomTextField(
    modifier = modifier, value = textValue, onValueChange = onValueChange, label = placeholderText, leadingIcon = leadingIcon,
    focusRequester = focusRequester, keyboardType = keyboardType, imeAction = imeAction, maxLength = maxLength,
    error = error.ifEmpty { null }, onClearClick = { onReset(textValue) },
)

/**
 * The keyboard action calls onNext with the current value.
 */
@Composable
private fun CustomTextField(
    modifier: Modifier,
    label: String,
    textField: TextFieldValue,
    focusRequester: FocusRequester,
    error: String,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    maxLength: Int,
    onNext: (TextFieldValue) -> Unit,
    onValueChange: (TextFieldValue) -> Unit,
    leadingIcon: ImageVector,
) = CustomTextField(
    modifier = modifier, value = textField, onValueChange = onValueChange, label = label, leadingIcon = leadingIcon,
    focusRequester = focusRequester, keyboardType = keyboardType, imeAction = imeAction, maxLength = maxLength,
    error = error.ifEmpty { null }, onImeAction = { onNext(textField) },
)

/**
 * Declared on BoxScope, so it is placed inside the Box that also holds the scrolled content.
 */
@Composable
private fun androidx.compose.foundation.layout.BoxScope.MyVerticalScrollbar(state: ScrollState) = MyVerticalScrollbar(state, null)

/**
 * Falls back to defaultValue when the text does not parse, for example "" or "abc".
 */
private fun String.toDecimal(defaultValue: Decimal): Decimal = toDecimalOrNull() ?: defaultValue

/**
 * Aligned to the top end of the enclosing Box, beside the grid it scrolls.
 */
@Composable
private fun androidx.compose.foundation.layout.BoxScope.MyLazyGridScrollbar(state: LazyGridState) =
    MyLazyGridScrollbar(state = state, modifier = Modifier.align(Alignment.TopEnd))
