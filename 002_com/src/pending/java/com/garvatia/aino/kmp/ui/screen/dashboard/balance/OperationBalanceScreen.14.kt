package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownSourceType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper
import org.koin.compose.koinInject

/**
 * All row state lives in sheet; this composable keeps none of its own.
 */
@Composable
private fun SourceBalanceRowForm(
    itemKey: BalanceItemKey,
    sheet: SourceBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject(),
) {
    // The open key carries itemKey.name, so each balance row's dropdown gets its own key. Closing
    // resets the id, name, code and error together, and a blank accounting name is stored as null
    // rather than empty.
    CustomDropdownMenuBox(
        label = stringResource(sheet.labelRes),
        modifier = Modifier.fillMaxWidth(),
        isRequired = true,
        value = sheet.selectedId.value,
        dropdownOpenKey = "BalanceSource-${itemKey.name}",
        errorMessage = sheet.selectionError.value,
        icon = sheet.icon,
        type = DropdownType.SOURCES,
        dropdownSourceType = sheet.dropdownSourceType,
        isSearchable = true,
        onDropDownItemSelect = { sourceId, titleName, accountingName, _, _ ->
            sheet.selectedId.value = sourceId
            sheet.selectedName.value = titleName
            sheet.accountingCode.value = accountingName.takeIf { it.isNotBlank() }
            sheet.selectionError.value = ""
        },
        onClose = {
            sheet.selectedId.value = null
            sheet.selectedName.value = ""
            sheet.accountingCode.value = null
            sheet.selectionError.value = ""
        },
    )

    Spacer(modifier = Modifier.size(12.dp))

    // Typing clears the amount error, but a formatter pass only swaps the text and leaves any
    // error shown. A calculator result is reformatted through currencyHelper and also clears the
    // error.
    MoneyTextField(
        modifier = Modifier.fillMaxWidth(),
        platform = platform,
        label = stringResource(TextKey.amount),
        isRequired = true,
        textFieldValue = sheet.amount.value,
        errorMessage = sheet.amountError.value,
        onValueChange = { value ->
            sheet.amount.value = value
            sheet.amountError.value = null
        },
        onFormattedValueChange = {
            sheet.amount.value = it
        },
        onCurrencyCalculatorDialogResult = { result ->
            sheet.amount.value = TextFieldValue(currencyHelper.format(result))
            sheet.amountError.value = null
        },
    )
}
