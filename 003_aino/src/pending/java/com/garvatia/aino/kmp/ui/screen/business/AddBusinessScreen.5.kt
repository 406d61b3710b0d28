package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.data.model.WarehouseSystemType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.model.SimpleListItem
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.CropImageResult
import com.garvatia.aino.kmp.ui.screen.dialog.UnsavedChangesHandlerState
import com.garvatia.aino.kmp.ui.viewmodel.AddBusinessViewModel
import com.garvatia.aino.utils.firstTime
import com.garvatia.aino.utils.getEndOfYear
import com.garvatia.aino.utils.toDecimal
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDateTime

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
    // Blank or whitespace-only text does not count as a change. The business type counts once it
    // has a positive id or a non-blank name, and the remaining settings count only when they
    // differ from their initial values.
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
    // Only step 1 defers to the unsaved-changes handler. Step 2 returns to 1, and any other value,
    // including 0 or negatives, goes to step 2.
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
    // The uncropped bitmap is dropped once cropping finishes. The cropped bitmap is kept for
    // display, and its bytes are what saving uploads.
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
    // The image bytes are sent separately from the request and may be null when no image was
    // cropped. The warehouse system type is always PERIODICAL.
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
    // The list item's key must equal a WarehouseEvaluationMethod constant name. An unknown id, a
    // null key or a key that valueOf rejects leaves the current method in place.
    warehouseEvaluationMethodTypeList
        .firstOrNull { it.id == id }
        ?.key
        ?.let { method -> runCatching { WarehouseEvaluationMethod.valueOf(method) }.getOrNull() }
        ?.let { method ->
            selectedWarehouseEvaluationMethod.value = method
        }
    // The dialog closes whether or not a method was applied.
    showWarehouseEvaluationMethodDialog.value = false
}

private fun onCurrencySelected(
    showCurrencyDialog: MutableState<Boolean>,
    selectedCurrency: MutableState<Currency>,
    id: Long
) {
    // The id is used as an index into Currency.entries, so the dialog's ids must follow the enum's
    // declaration order. An out-of-range id changes nothing, but the dialog still closes.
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
    // The id indexes CalendarType.entries in declaration order. A valid choice also resets the
    // fiscal year to firstTime through the end of the year in that calendar. An out-of-range id
    // leaves the calendar and dates unchanged.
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
    // Commas are stripped before parsing, so "1,250.5" becomes 1250.5. If the text still does not
    // parse, the previous rate stays, but the dialog closes either way.
    value.replace(",", "").toDecimalOrNull()?.let { taxRate.value = it }
    showTaxDialog.value = false
}

private fun onFiscalYearTitleEntered(
    showFinancialTitleDialog: MutableState<Boolean>,
    fiscalYearTitle: MutableState<String>,
    value: String
) {
    // The title is stored as entered, even when blank.
    fiscalYearTitle.value = value
    showFinancialTitleDialog.value = false
}
