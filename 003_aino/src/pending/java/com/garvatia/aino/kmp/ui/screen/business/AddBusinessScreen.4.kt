package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.tooling.preview.Preview
import com.garvatia.aino.data.model.BusinessTypeDataResponse
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.WarehouseEvaluationMethod
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime

/**
 * Checks the business name against each rule in turn. On the first rule that fails it sets that
 * rule's error text and returns false. It returns true only when both rules pass.
 */
private fun validateName(
    textFieldData: FieldStates,
    lazyGridState: LazyGridState,
    coroutineScope: CoroutineScope,
    enterBusinessNameString: String,
    businessNameMinLengthString: String,
): Boolean {
    // A name made only of whitespace counts as empty.
    if (textFieldData.textField.value.text.trim().isBlank()) {
        textFieldData.error.value = enterBusinessNameString
        // Scroll back to the name field before focusing it
        coroutineScope.launch {
            lazyGridState.scrollToItem(0)
            // This runs only after scrollToItem returns, so the grid is back at item 0 when focus
            // is requested.
            textFieldData.focusRequester.requestFocus()
        }
        return false
    }
    // Length is measured on the trimmed text, so "  ab  " counts as 2 and is rejected. The field's
    // own text is left unchanged.
    if (textFieldData.textField.value.text.trim().length < 3) {
        textFieldData.error.value = businessNameMinLengthString
        textFieldData.focusRequester.requestFocus()
        return false
    }
    // Clears any earlier error so it does not stay shown once the name is valid.
    textFieldData.error.value = ""
    return true
}

@Composable
private fun calendarTypeName(type: CalendarType): String = stringResource(
    when (type) {
        CalendarType.JALALI -> TextKey.jalali
        CalendarType.GREGORIAN -> TextKey.gregorian
    }
)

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
 * Each of these properties reads or writes the state's value directly.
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
/**
 * This is read-only, so a new value has to be assigned through value.
 */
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
private val MutableState<Int>.currentStep
    get() = value
