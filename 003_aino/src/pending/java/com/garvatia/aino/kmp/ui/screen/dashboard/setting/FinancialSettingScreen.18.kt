package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.CalendarBlank
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

/**
 * Title text shown for each settings tab.
 */
@Composable
fun FinancialSettingTab.ui(): String = when (this) {
    FinancialSettingTab.FINANCIAL_YEAR_TAB -> NR.string.financial_year_title
    FinancialSettingTab.BUSINESS_LOGO_TAB -> NR.string.business_logo_title
    FinancialSettingTab.DATA_UPDATE_TAB -> NR.string.financial_data_update_title
}

/**
 * Form for the financial year's start date, end date and title. Saving goes through the callback
 * handed to registerOnSave.
 */
@Composable
fun FinancialYearInfoTab(
    columns: Int,
    startDateValue: LocalDateTime?,
    endDateValue: LocalDateTime?,
    financialYearTitleValue: String,
    onSaveFinancialYear: (String) -> Unit,
    calendarType: CalendarType,
    registerOnSave: (() -> Unit) -> Unit,
    onFinancialYearChange: (String, LocalDate?, LocalDate?) -> Unit,
    startDateLabel: String,
    endDateLabel: String,
    financialYearTitleLabel: String,
    startDateRequiredMessage: String,
    endDateRequiredMessage: String,
    financialYearTitleRequiredMessage: String,
    startDateBeforeEndMessage: String,
) {
    // Neither date state is keyed, so both keep their first values across recompositions even when
    // startDateValue or endDateValue later change.
    val startDate = remember { mutableStateOf(startDateValue?.date) }
    val endDate = remember { mutableStateOf(endDateValue?.date) }
    val startDateString = startDateValue?.date?.formatter(calendarType).orEmpty()
    val endDateString = endDateValue?.date?.formatter(calendarType).orEmpty()

    // Keyed on the formatted date, so a new incoming date with different display text rebuilds
    // this field state and drops whatever the user typed.
    val financialYearStartField = remember(startDateString) { FieldStates(startDateValue, isFill = true) }
    val financialYearEndField = remember(endDateString) { FieldStates(endDateValue, isFill = true) }
    val financialYearTitleField = remember(financialYearTitleValue) {
        FieldStates(financialYearTitleValue, isFill = true)
    }

    // The title is passed on only after every check passes. A failed check just sets field errors
    // and calls nothing.
    fun saveFinancialYear() {
        val isValid = validateFinancialYearFormState(
            financialYearStartField = financialYearStartField,
            financialYearEndField = financialYearEndField,
            financialYearTitleField = financialYearTitleField,
            useStartDateRequiredLabel = startDateRequiredMessage,
            useEndDateRequiredLabel = endDateRequiredMessage,
            useFinancialYearTitleRequiredLabel = financialYearTitleRequiredMessage,
            startDateLaterThanEndDateLabel = startDateBeforeEndMessage,
            startDate = startDate.value,
            endDate = endDate.value,
        )
        if (isValid) {
            onSaveFinancialYear(financialYearTitleField.textField.value.text)
        }
    }

    // Runs again only when registerOnSave changes. It hands the parent a callback that validates
    // the form and then saves.
    LaunchedEffect(registerOnSave) {
        registerOnSave(::saveFinancialYear)
    }

    ScrollLazyVerticalGrid(
        modifier = Modifier.fillMaxWidth(),
        columns = GridCells.Fixed(columns),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        contentPadding = PaddingValues(16.dp),
    ) {
        item {
            financialYearStartItem(
                financialYearStartField = financialYearStartField,
                startDateLabel = startDateLabel,
                calendarType = calendarType,
                financialYearTitleField = financialYearTitleField,
                onFinancialYearChange = onFinancialYearChange,
                startDate = startDate,
                endDate = endDate,
            )
        }
        item {
            financialYearEndItem(
                financialYearEndField = financialYearEndField,
                endDateLabel = endDateLabel,
                calendarType = calendarType,
                financialYearTitleField = financialYearTitleField,
                onFinancialYearChange = onFinancialYearChange,
                startDate = startDate,
                endDate = endDate,
            )
        }
        item(span = { financialYearTitleSpan(columns = columns) }) {
            CustomTextField(
                modifier = Modifier.fillMaxWidth(),
                icon = PhosphorIcons.Duotone.CalendarBlank,
                imeAction = ImeAction.Done,
                value = financialYearTitleField.textField.value,
                label = financialYearTitleLabel,
                error = financialYearTitleField.error.value,
                onValueChange = remember(financialYearTitleField, onFinancialYearChange) {
                    { value: TextFieldValue ->
                        financialYearTitleField.textField.value = value
                        // A title edit is reported together with the current dates, so the parent
                        // always receives all three values at once.
                        onFinancialYearChange(value.text, startDate.value, endDate.value)
                    }
                },
                onValueEdit = remember(financialYearTitleField, onFinancialYearChange) {
                    { value: TextFieldValue ->
                        financialYearTitleField.textField.value = value
                        onFinancialYearChange(value.text, startDate.value, endDate.value)
                    }
                },
            )
        }
    }
}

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
    // The change is reported first, with the typed text. Then the title field is overwritten from
    // the current start date.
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
 * With columns = 3 this gives GridItemSpan(3). With one column it gives GridItemSpan(1). Either
 * way the title takes a full row.
 */
private fun LazyGridItemSpanScope.financialYearTitleSpan(columns: Int): GridItemSpan {
    return if (columns > 1) {
        GridItemSpan(columns)
    } else {
        GridItemSpan(1)
    }
}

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
    // Mirrors the start item. The title field is overwritten from the end date after the change is
    // reported.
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
 * Picks, crops and previews the business logo. Errors are shown as snackbars.
 */
@Composable
internal fun BusinessLogoTab(
    logoBytes: MutableState<ByteArray?>,
    logoUrl: String?,
    onLogoChange: (ByteArray, PreferenceImageFormat) -> Unit,
    onClearLogo: () -> Unit,
    snackBarHostState: StackedSnakbarHostState,
    imageSelectionErrorMessage: String?,
    businessId: Long,
    financialYearId: Long,
) {
    val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    val showCropper = remember { mutableStateOf(false) }
    val showPicker = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    val choosePhotoLabel = getString(NR.string.business_logo_choose_image_button)
    val removePhotoLabel = getString(NR.string.business_logo_remove_image_button)

    // The limit is 3 * 1024 * 1024 = 3,145,728 bytes. The 3 passed to the size error message below
    // must match it.
    AppImagePicker(
        isShow = showPicker,
        maxFileSize = 3 * 1_024 * 1_024,
        onImagePicked = { photo ->
            if (photo != null) {
                // A null photo is ignored. Otherwise the bytes are decoded and the cropper opens
                // on that bitmap.
                imageBitmap.value = ImageBitmap.decodeToImageBitmap(
                    imageByteArray = photo,
                )
                showCropper.value = true
            }
        },
        onError = {
            coroutineScope.launch {
                snackBarHostState.showSnackbar(
                    if (it == ImagePickerError.SIZE_ERROR) {
                        getString(
                            NR.string.choose_image_size_error_message, 3
                        )
                    } else {
                        getString(
                            NR.string.financial_logo_choose_image_error_message
                        )
                    }
                )
            }
        },
    )

    if (showCropper.value) {
        // Crops are locked to a square (aspect ratio 1, fixed) and allow zoom from 1x to 3x.
        ImageCropper(
            imageBitmap = imageBitmap.value,
            aspectRatio = 1f,
            contentDescription = getString(NR.string.business_logo_choose_image_title),
            isShow = showCropper,
            cropButtonTitle = getString(NR.string.financial_logo_crop_image_done_button_label),
            minScale = 1f,
            maxScale = 3f,
            cropProperties = CropProperties(
                shape = CropShape.Rect,
                fixedAspectRatio = true,
            ),
            onCropped = { result ->
                imageBitmap.value = null
                onLogoChange(result.bytes, result.format.toPreferenceImageFormat())
            },
        )
    }

    EmptyView(
        showDottedRect = true
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ProgressiveImage(
                modifier = Modifier.fillMaxWidth(),
                uri = logoBytes.value ?: logoUrl.orEmpty(),
                contentDescription = null,
                placeholder = DesignSystemIcons.CameraDuotone,
                errorImage = DesignSystemIcons.CameraDuotone,
                contentScale = ContentScale.Fit,
                key = "financial_logo_$businessId$financialYearId",
                loadingString = NR.string.financial_logo_load_label,
                errorLoadingString = NR.string.financial_logo_error_load_label,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Button(
                    modifier = Modifier.weight(0.5f),
                    onClick = { showPicker.value = true },
                ) {
                    Text(choosePhotoLabel)
                }
                // Remove is offered only when there are non-empty bytes or a non-blank URL.
                // Otherwise Choose is the only button in the row.
                if (!logoBytes.value.isNullOrEmpty() || !logoUrl.isNullOrBlank()) {
                    OutlinedButton(
                        modifier = Modifier.weight(0.5f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.error,
                        ),
                        onClick = onClearLogo,
                    ) {
                        Text(removePhotoLabel)
                    }
                }
            }
        }
    }
    // Keyed on the message, so the same text arriving twice in a row is shown once. A null message
    // shows nothing.
    LaunchedEffect(imageSelectionErrorMessage) {
        imageSelectionErrorMessage?.let {
            snackBarHostState.showSnackbar(it)
        }
    }
}

@Composable
internal fun DataUpdateTab(
    isUpdatingFinancialYearData: Boolean,
    onUpdateInvoiceDocuments: () -> Unit,
    onUpdateContactCashFlowDocuments: () -> Unit,
) {
    // Remembers which button opened the shared confirmation dialog, because one dialog serves both
    // update actions.
    var pendingAction by remember { mutableStateOf<DataUpdateAction?>(null) }
    val showConfirmationDialog = remember { mutableStateOf(false) }

    EmptyView(showDottedRect = true) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = getString(NR.string.financial_data_update_description),
            )
            // Both update buttons are disabled while an update runs, so a second update cannot be
            // queued from here.
            Button(
                enabled = !isUpdatingFinancialYearData,
                onClick = {
                    pendingAction = DataUpdateAction.INVOICE_DOCUMENTS
                    showConfirmationDialog.value = true
                },
            ) {
                Text(getString(NR.string.financial_data_update_invoice_docs_button))
            }
            Button(
                enabled = !isUpdatingFinancialYearData,
                onClick = {
                    pendingAction = DataUpdateAction.PRODUCTS_CONTACTS_CASH_FLOW_DOCUMENTS
                    showConfirmationDialog.value = true
                },
            ) {
                Text(getString(NR.string.financial_data_update_product_contact_cash_flow_docs_button))
            }
        }
    }

    // The confirm button is also disabled during an update. Cancel only closes the dialog and
    // keeps pendingAction until a button sets it again.
    AppSplitDialog(
        isOpen = { showConfirmationDialog.value },
        onClose = { showConfirmationDialog.value = false },
        showCloseButton = false,
        titleTextString = null,
        message = {
            Text(getString(NR.string.confirmation_message))
        },
        positiveButton = {
            Button(
                enabled = !isUpdatingFinancialYearData,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.error,
                ),
                onClick = {
                    val confirmedAction = pendingAction
                    showConfirmationDialog.value = false
                    pendingAction = null
                    when (confirmedAction) {
                        // The action was copied before pendingAction was cleared and the dialog
                        // closed. The callback therefore runs with the dialog already dismissed.
                        DataUpdateAction.INVOICE_DOCUMENTS -> onUpdateInvoiceDocuments()
                        DataUpdateAction.PRODUCTS_CONTACTS_CASH_FLOW_DOCUMENTS -> {
                            onUpdateContactCashFlowDocuments()
                        }
                        // Confirming with no recorded action does nothing beyond closing the
                        // dialog.
                        null -> Unit
                    }
                },
            ) {
                Text(getString(NR.string.choose_date_range_ok_button_label))
            }
        },
        negativeButton = {
            Button(
                onClick = { showConfirmationDialog.value = false },
            ) {
                Text(getString(NR.string.cancel))
            }
        },
    )
}

/**
 * Which update the confirmation dialog will run when confirmed.
 */
private enum class DataUpdateAction {
    INVOICE_DOCUMENTS,
    PRODUCTS_CONTACTS_CASH_FLOW_DOCUMENTS,
}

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
    // The loop visits every field, so each one's error is refreshed on every save attempt, not
    // only the first empty one.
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
        // Date order is checked only when all three texts are non-empty and both dates are set.
        // Equal dates pass. A start one day after the end fails.
        startDate != null && endDate != null && startDate > endDate -> {
            // Both date fields get the same message, so the user sees the conflict on each.
            financialYearStartField.validator.updateError(false, startDateLaterThanEndDateLabel)
            financialYearEndField.validator.updateError(false, startDateLaterThanEndDateLabel)
            valid = false
        }
    }

    return valid
}

/**
 * Because `when` is used as an expression it must be exhaustive, so a new ImageFormat value will
 * not compile until it is mapped here.
 */
private fun ImageFormat.toPreferenceImageFormat(): PreferenceImageFormat {
    return when (this) {
        ImageFormat.PNG -> PreferenceImageFormat.PNG
        ImageFormat.WEBP -> PreferenceImageFormat.WEBP
        ImageFormat.JPEG -> PreferenceImageFormat.JPEG
    }
}
