package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Image
import com.adamglin.phosphoricons.regular.Trash
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.PatternFormLayout
import com.garvatia.aino.kmp.ui.component.rememberTextField
import com.garvatia.aino.kmp.ui.model.PopUpItem
import com.garvatia.aino.kmp.ui.model.PopUpMenuItem
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesDialog
import com.garvatia.aino.kmp.ui.screen.dialog.rememberUnsavedChangesHandler
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.PlatformBackHandler
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime

/**
 * Add-business screen body. Form text and the current step live here. Selections such as currency,
 * calendar, tax rate, fiscal year and business type come in as parameters and leave through the
 * callbacks. Steps 1 and 2 render inside PatternFormLayout, and step 3 and above render as a
 * full-screen dialog. The unsaved-changes dialog is always composed last, so it draws over either
 * branch.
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
    // All fifteen text fields are held here rather than inside the step composables. Text typed at
    // step 1 stays there while the body switches to step 2 and to the dialog that submits, because
    // those composables only receive these holders.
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
    // This is always true here. It is passed unchanged to addBusinessForm.
    val hasMoreDetails = true

    // String resources for languages
    val enterBusinessNameMessage = stringResource(TextKey.enter_business_name)
    val businessNameMinLengthMessage =
        stringResource(TextKey.business_name_must_be_longer_than_2_characters)
    val defaultBusinessLanguageLabel = stringResource(TextKey.default_language)
    val persianLanguageLabel = stringResource(TextKey.persian)
    val englishLanguageLabel = stringResource(TextKey.english)
    val arabicLanguageLabel = stringResource(TextKey.arabic)
    val kurdishLanguageLabel = stringResource(TextKey.kurdish)

    // Selected language display text
    val selectedLanguageText = when (selectedLanguage) {
        // This when is an expression over the Language enum, so it must cover every value. It maps
        // AR and CKB even though languageItems does not list them, so a preset Arabic or Kurdish
        // value still shows a label. Adding a Language value will not compile until it gets a
        // branch here.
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
        // The ids are 0 and 2, not consecutive. Selection is reported through onLanguageSelected
        // with a Language, so keep these ids and codes consistent with whatever
        // addBusinessFirstStep maps them to. The list is rebuilt whenever a label changes, for
        // example after the UI language switches.
        mutableStateListOf(
            SimpleListItem(id = 0L, code = "FA", title = persianLanguageLabel),
            SimpleListItem(id = 2L, code = "EN", title = englishLanguageLabel),
            // Only Persian and English are offered
        )
    }

    // Date picker dialog visibility
    val showStartDateDialog = rememberSaveable { mutableStateOf(false) }
    // The date dialog flags use rememberSaveable, so an open picker survives recreation. The image
    // menu flag below uses plain remember and resets to closed.
    val showEndDateDialog = rememberSaveable { mutableStateOf(false) }

    // Image menu state
    val isChooseMenuExpanded = remember { mutableStateOf(false) }

    // The scroll and grid states are created here, above the step switch. Scroll position is kept
    // when moving between steps and coming back.
    val lazyListState = rememberLazyGridState()
    val firstStepScrollState = rememberScrollState()

    // columnState belongs to the step 3 dialog. The first step uses firstStepScrollState instead.
    val columnState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()

    // Image upload menu item
    val defaultContentColor = MaterialTheme.colorScheme.onSurface
    // The delete item uses the error color for both icon and label. The choose item uses
    // onSurface.
    val errorContentColor = MaterialTheme.colorScheme.error
    val chooseMenuLabel = stringResource(TextKey.select_photo)
    val deleteMenuLabel = stringResource(TextKey.delete_photo)

    // The list is rebuilt when any key changes. Each callback is a key, so a caller passing a new
    // lambda on every recomposition rebuilds the list each time. Each item collapses the menu
    // before running its action, so the menu is already closed when the file picker or the delete
    // runs.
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
    // These keyless remembers keep the values from the first composition as the baseline. Later
    // changes to the parameters count as edits instead of moving the baseline, so they mark the
    // form as changed.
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
            // The remembered value is a function, not a Boolean, so the comparison runs when the
            // handler calls it and reads the fields' text at that moment. The keys only rebuild
            // the closure when a captured parameter changes. The text field holders come from
            // rememberTextField and are passed as keys, so typing does not rebuild the closure.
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
            // Back handling receives the step holder itself rather than its value, so it can move
            // between steps. It is re-remembered only if the holder or the handler instance
            // changes.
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
        // Steps 1 and 2 share one PatternFormLayout, and only bottomContent swaps between
        // formContent and formContentPart2. The app bar content stays the same, and the image menu
        // state stays here while the step changes.
        val startPadding = 250.dp
        val endPadding = 300.dp
        // WIDTH_LARGE goes to maxWidthCompact and WIDTH_MEDIUM to maxWidthMedium.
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
            // The dialog receives every text field and onSubmit, so submission happens from step 3
            // onward. onSubmit takes fifteen strings, one slot per text field passed here.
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
