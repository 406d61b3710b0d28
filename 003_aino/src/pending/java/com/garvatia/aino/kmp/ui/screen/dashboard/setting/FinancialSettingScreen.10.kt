package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.FinancialInformationResponse
import com.garvatia.aino.data.model.FinancialYearInformationResponse
import com.garvatia.aino.data.model.PreferenceImageFormat
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.data.model.WarehouseSystemType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.screen.business.currencyName
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.utils.AppConfig
import com.garvatia.aino.utils.formatDecimal
import com.garvatia.aino.utils.endOfDay
import com.garvatia.aino.utils.startOfDay
import com.garvatia.aino.utils.textToDecimal
import com.garvatia.aino.utils.toDateSlashString
import com.garvatia.aino.utils.toDecimalOrNull
import io.github.kormium.decimal.Decimal
import io.github.vinceglb.filekit.ImageFormat
import io.ktor.util.date.getTimeMillis
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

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
    // The tax goes through its text form and back so the field shows it in the same decimal format
    // that validateVatField parses.
    vatValue.value = formatDecimal(textToDecimal(info.tax.toString()))
}

private fun populateFinancialYearInfo(
    info: FinancialYearInformationResponse,
    financialYearTitle: MutableState<String>,
    startDate: MutableState<LocalDateTime>,
    endDate: MutableState<LocalDateTime>,
) {
    financialYearTitle.value = info.financialYearTitle
    startDate.value = info.startDate
    endDate.value = info.endDate
}

/**
 * Every check runs instead of stopping at the first failure, so all invalid fields get their
 * message at once. Returns true only when none of them set an error.
 */
private fun validateFinancialYearFields(
    titleField: FieldStates,
    startDateField: FieldStates,
    endDateField: FieldStates,
    startDate: LocalDate?,
    endDate: LocalDate?,
    startDateRequiredMessage: String,
    endDateRequiredMessage: String,
    financialYearTitleRequiredMessage: String,
    startDateBeforeEndMessage: String,
): Boolean {
    var hasError = false
    val title = titleField.textField.value.text.trim()
    if (title.isBlank()) {
        titleField.error.value = financialYearTitleRequiredMessage
        hasError = true
    }
    if (startDate == null) {
        startDateField.error.value = startDateRequiredMessage
        hasError = true
    }
    if (endDate == null) {
        endDateField.error.value = endDateRequiredMessage
        hasError = true
    }
    // Runs only when both dates exist, so a missing date shows only its required message. Equal
    // dates pass; only a start after the end fails, and both fields show the message.
    if (startDate != null && endDate != null && startDate > endDate) {
        startDateField.error.value = startDateBeforeEndMessage
        endDateField.error.value = startDateBeforeEndMessage
        hasError = true
    }
    return !hasError
}

private fun buildFinancialYearDates(
    startDate: LocalDate?,
    endDate: LocalDate?,
): Pair<LocalDateTime, LocalDateTime>? {
    // Returns null if either date is missing.
    val start = startDate ?: return null
    val end = endDate ?: return null
    // The start moves to the beginning of its day and the end to the end of its day, so the year
    // covers both boundary days in full.
    return startOfDay(start) to endOfDay(end)
}

private fun formatFinancialDate(date: LocalDate?, calendar: CalendarType): String {
    return date?.let { toDateSlashString(it, calendar) } ?: ""
}

private fun validateVatField(
    vatField: FieldStates,
    vatRequiredMessage: String,
    vatRangeMessage: String,
): Boolean {
    val value = vatField.textField.value.text.trim()
    val number = value.toDecimalOrNull()
    return when {
        // Blank is checked before parsing, so empty input gets the required message rather than
        // the range one.
        value.isBlank() -> {
            vatField.error.value = vatRequiredMessage
            false
        }
        // Valid range is 0 to 100 inclusive: "100" passes, while "-1", "100.5" and non-numeric
        // text get the range message.
        number == null || number < Decimal.ZERO -> {
            vatField.error.value = vatRangeMessage
            false
        }
        number > Decimal.of(100) -> {
            vatField.error.value = vatRangeMessage
            false
        }
        else -> {
            // Clears an error left by an earlier invalid entry.
            vatField.error.value = ""
            true
        }
    }
}

@Composable
private fun warehouseSystemName(type: WarehouseSystemType?): String {
    return when (type) {
        WarehouseSystemType.periodic -> stringResource(TextKey.periodic)
        WarehouseSystemType.perpetual -> stringResource(TextKey.perpetual)
        else -> ""
    }
}

@Composable
private fun warehouseEvaluationName(type: WarehouseEvaluationMethod?): String {
    return when (type) {
        WarehouseEvaluationMethod.fifo -> stringResource(TextKey.fifo)
        WarehouseEvaluationMethod.lifo -> stringResource(TextKey.lifo)
        WarehouseEvaluationMethod.weighted_average -> stringResource(TextKey.weighted_average)
        else -> ""
    }
}

@Composable
private fun calendarTypeName(type: CalendarType): String {
    return stringResource(
        when (type) {
            CalendarType.JALALI -> TextKey.jalali
            CalendarType.GREGORIAN -> TextKey.gregorian
        }
    )
}

@Composable
private fun currencyName(currency: Currency?): String = currency?.currencyName().orEmpty()

private fun guessBusinessLogoImageFormat(name: String?): ImageFormat {
    // With "" as the fallback, "logo" gives "" and "photo.JPG" gives "jpg". Anything other than
    // jpg or jpeg, including no extension, is treated as PNG.
    val extension = name?.substringAfterLast('.', "")?.lowercase().orEmpty()
    return if (extension == "jpg" || extension == "jpeg") ImageFormat.JPEG else ImageFormat.PNG
}

private fun isSupportedBusinessLogoFormat(name: String?): Boolean {
    val extension = name?.substringAfterLast('.', "")?.lowercase().orEmpty()
    // A name without an extension is accepted; the format is detected from the bytes later.
    if (extension.isBlank()) return true
    return extension in setOf("jpg", "jpeg", "png")
}

private fun ImageFormat.toPreferenceImageFormat(): PreferenceImageFormat = when (this) {
    ImageFormat.JPEG -> PreferenceImageFormat.JPEG
    else -> PreferenceImageFormat.PNG
}

private fun detectPreferenceImageFormat(bytes: ByteArray): PreferenceImageFormat {
    // First four bytes of the PNG file signature.
    val pngSignature = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47)
    // Any bytes not starting with the PNG signature, including an empty array, are treated as
    // JPEG.
    return if (bytes.startsWithSignature(pngSignature)) {
        PreferenceImageFormat.PNG
    } else {
        PreferenceImageFormat.JPEG
    }
}

private fun ByteArray.startsWithSignature(signature: ByteArray): Boolean {
    // An array shorter than the signature cannot match, and this check keeps the index loop in
    // bounds.
    if (size < signature.size) return false
    signature.forEachIndexed { index, byte ->
        if (this[index] != byte) return false
    }
    return true
}

private fun buildBusinessLogoUrl(): String {
    // The timestamp makes every URL distinct, so a cache keyed by URL cannot serve an older logo.
    val cache = getTimeMillis()
    return "${AppConfig.API_URL}user/business/financial_year/setting/business_logo?cache=$cache"
}
