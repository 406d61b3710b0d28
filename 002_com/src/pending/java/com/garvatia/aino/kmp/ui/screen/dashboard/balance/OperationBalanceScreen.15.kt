package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper
import org.koin.compose.koinInject

/**
 * The dropdown tag includes itemKey.name, so each balance item gets its own tag.
 */
@Composable
private fun ContactBalanceRowForm(
    itemKey: BalanceItemKey,
    sheet: ContactBalanceRowSheetState,
    platform: Platform,
    currencyHelper: CurrencyHelper = koinInject(),
) {
    // Selecting a contact sets the id, name and accounting code together and clears the error. A
    // missing name becomes "" and data that is not a Long becomes null. Clearing resets all four,
    // so no code from an earlier contact is kept.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.contact),
        imageVector = PhosphorIcons.Duotone.User,
        tag = "BalanceContact-${itemKey.name}",
        isFullName = true,
        isMandatory = true,
        dropdownType = DropdownType.CONTACTS,
        selectedId = sheet.selectedId.value,
        errorMessage = sheet.selectionError.value,
        onSelected = { id, name, _, data, _ ->
            sheet.selectedId.value = id
            sheet.selectedName.value = name.orEmpty()
            sheet.accountingCode.value = data as? Long
            sheet.selectionError.value = ""
        },
        onClear = {
            sheet.selectedId.value = null
            sheet.selectedName.value = ""
            sheet.accountingCode.value = null
            sheet.selectionError.value = ""
        },
    )
    Spacer(Modifier.size(12.dp))
    // On the final snapshot the amount is passed through currencyHelper.clearValue, reformatted
    // with zero decimals as a non-currency value, and the cursor is moved to the end of the new
    // text.
    MoneyTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.amount),
        moneyValue = sheet.amount.value,
        platform = platform,
        errorMessage = sheet.amountError.value,
        isMandatory = true,
        onMoneyChange = { sheet.amount.value = it },
        onValueChanged = { sheet.amount.value = it },
        onFinalValueSnapShot = { result ->
            val cleared = currencyHelper.clearValue(result)
            val formatted =
                cleared.FormatAnyPrice("", isCurrency = false, decimals = 0)
            sheet.amount.value = TextFieldValue(formatted, TextRange(formatted.length))
        },
    )
}
