package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Bank
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DateTextField
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper
import com.garvatia.aino.utils.getDateNow
import com.garvatia.aino.utils.toDateSlashString
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.LocalDate
import org.koin.compose.koinInject

/**
 * Writes every edit straight into the sheet state. Error messages are only cleared here, never
 * set, so each edit hides the error shown for its field.
 */
@Composable
private fun PayableDocsBalanceRowForm(
    sheet: PayableDocsBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject(),
) {
    val calendarType = LocalCalendar.current
    // Keyed on the calendar so the default text follows the active calendar's format. Otherwise it
    // is computed once while this form stays composed.
    val defaultDateText = remember(calendarType) { toDateSlashString(getDateNow(), calendarType) }

    // A new row with no date yet starts with today's date.
    LaunchedEffect(sheet.id.value, calendarType) {
        // Runs only for an unsaved row (null id) whose date is blank, so an existing row's date or
        // one the user typed is never overwritten.
        if (sheet.id.value == null && sheet.date.value.text.isBlank()) {
            // Puts the cursor at the end of the filled-in date, as the picker callbacks below also
            // do.
            sheet.date.value = sheet.date.value.copy(
                text = defaultDateText,
                selection = TextRange(defaultDateText.length),
            )
        }
    }

    // Picking a bank sets id and name only; clearing also resets the accounting code, which this
    // dropdown never sets.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.bank),
        leadingIcon = PhosphorIcons.Duotone.Bank,
        isErrorVisible = true,
        error = sheet.bankError.value,
        dropdownType = DropdownType.SOURCES,
        onItemSelected = { id: Long?, name: String?, _: String?, _: Any?, _: Boolean? ->
            sheet.bankId.value = id
            sheet.bankName.value = name ?: ""
            sheet.bankError.value = ""
        },
        selectedText = sheet.bankName.value,
        onClear = {
            sheet.bankId.value = null
            sheet.bankName.value = ""
            sheet.bankAccountingCode.value = null
            sheet.bankError.value = ""
        },
        selectedId = sheet.bankId.value,
        saveKey = "BalancePayableBank",
        sourceType = DropdownSourceType.BANK,
        isSearchEnabled = true,
    )
    Spacer(Modifier.size(12.dp))
    // Input is capped at 100 characters by maxLength; focus loss stores the value without touching
    // the error.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = PhosphorIcons.Duotone.User,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = sheet.contactName.value,
        label = stringResource(TextKey.pay_to),
        maxLength = 100,
        isErrorVisible = true,
        error = sheet.contactNameError.value,
        onValueChange = { value: TextFieldValue ->
            sheet.contactName.value = value
            sheet.contactNameError.value = ""
        },
        onFocusLost = { value: TextFieldValue ->
            sheet.contactName.value = value
        },
    )
    Spacer(Modifier.size(12.dp))
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = sheet.number.value,
        label = stringResource(TextKey.number),
        maxLength = 30,
        isErrorVisible = true,
        error = sheet.numberError.value,
        onValueChange = { value: TextFieldValue ->
            sheet.number.value = value
            sheet.numberError.value = ""
        },
        onFocusLost = { value: TextFieldValue ->
            sheet.number.value = value
        },
    )
    Spacer(Modifier.size(12.dp))
    // This field has no error state, unlike its neighbours, and takes at most 16 characters.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        value = sheet.sayyadNumber.value,
        label = stringResource(TextKey.sayyad_id),
        maxLength = 16,
        onValueChange = { value: TextFieldValue ->
            sheet.sayyadNumber.value = value
        },
        onFocusLost = { value: TextFieldValue ->
            sheet.sayyadNumber.value = value
        },
    )
    Spacer(Modifier.size(12.dp))
    // Typing keeps the raw text; onDecimalChange replaces it with the currencyHelper-formatted
    // value and moves the cursor to its end.
    MoneyTextField(
        modifier = Modifier.fillMaxWidth(),
        platform = platform,
        value = sheet.amount.value,
        label = stringResource(TextKey.amount),
        isErrorVisible = true,
        error = sheet.amountError.value,
        onValueChange = { value: TextFieldValue ->
            sheet.amount.value = value
            sheet.amountError.value = ""
        },
        onFocusLost = { value: TextFieldValue ->
            sheet.amount.value = value
        },
        onDecimalChange = { decimal: Decimal ->
            val text = currencyHelper.format(decimal)
            sheet.amount.value = TextFieldValue(text = text, selection = TextRange(text.length))
        },
    )
    Spacer(Modifier.size(12.dp))
    // Both typing and confirming a date clear the date error; onDatePicked alone leaves any error
    // shown.
    DateTextField(
        modifier = Modifier.fillMaxWidth(),
        isReadOnly = false,
        value = sheet.date.value,
        label = stringResource(TextKey.date),
        isErrorVisible = true,
        error = sheet.dateError.value,
        onValueChange = { value: TextFieldValue ->
            sheet.date.value = value
            sheet.dateError.value = ""
        },
        onDatePicked = { date: LocalDate ->
            val text = toDateSlashString(date, calendarType)
            sheet.date.value = TextFieldValue(text = text, selection = TextRange(text.length))
        },
        onDateConfirmed = { date: LocalDate ->
            val text = toDateSlashString(date, calendarType)
            sheet.date.value = TextFieldValue(text = text, selection = TextRange(text.length))
            sheet.dateError.value = ""
        },
    )
}
