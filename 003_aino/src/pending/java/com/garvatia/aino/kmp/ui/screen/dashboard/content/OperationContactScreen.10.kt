package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Briefcase
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.tour.guidedTourTarget
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper
import com.garvatia.aino.platform.ContactPickerLauncher

import io.github.kormium.decimal.Decimal

private fun LazyGridScope.addContactGridItems(
    accountingCodeField: FieldStates,
    isEdit: Boolean,
    contactPickerLauncher: ContactPickerLauncher,
    nicknameField: FieldStates,
    selectedGroupId: MutableState<Int?>,
    titleField: FieldStates,
    firstNameField: FieldStates,
    lastNameField: FieldStates,
    companyField: FieldStates
) {
    // Items are emitted in this fixed order, which sets their order in the grid.
    item {
        accountingCodeItem(accountingCodeField)
    }
    item {
        nicknameItem(
            isEdit = isEdit,
            contactPickerLauncher = contactPickerLauncher,
            nicknameField = nicknameField
        )
    }
    item {
        groupItem(selectedGroupId = selectedGroupId)
    }
    item {
        titleItem(titleField = titleField)
    }
    item {
        firstNameItem(firstNameField = firstNameField)
    }
    item {
        lastNameItem(lastNameField = lastNameField)
    }
    item {
        companyFieldItem(companyField = companyField)
    }
}

@Composable
private fun LazyGridItemScope.companyFieldItem(companyField: FieldStates) {
    CustomTextField(
        modifier = Modifier
            .fillMaxWidth()
            .guidedTourTarget(ContactTourTarget.Company.key),
        label = stringResource(TextKey.Company),
        value = companyField.textField.value as TextFieldValue,
        imeAction = ImeAction.Next,
        keyboardType = KeyboardType.Text,
        focusRequester = companyField.focusRequester,
        leadingIcon = PhosphorIcons.Duotone.Briefcase,
        error = companyField.error.value,
        onValueChange = remember(companyField) { { value ->
            onCompanyValueChange(companyField, value)
        } },
        onValueFinalChange = remember(companyField) { { value ->
            onCompanyValueEdited(companyField, value)
        } },
        maxLength = 100
    )
}

private fun setFinancialCreditText(
    financialCreditField: FieldStates,
    textFieldValue: TextFieldValue
) {
    financialCreditField.textField.value = textFieldValue
}

private fun setFinancialCreditZero(
    financialCreditField: FieldStates,
    textFieldValue: TextFieldValue
) {
    // The caret is set at index 1, just after the single "0". Every other property comes from the
    // passed value, not from the stored one.
    financialCreditField.textField.value = textFieldValue.copy(
        text = "0",
        selection = TextRange(1)
    )
}

private fun setFinancialCreditAmount(
    financialCreditField: FieldStates,
    currencyHelper: CurrencyHelper,
    result: Decimal
) {
    // The current value is copied so only the text and caret change. The text is the amount
    // formatted without a currency unit, and the caret goes to its end. For example, if the
    // formatted text is five characters long, the caret is set at index 5.
    financialCreditField.textField.value = (financialCreditField.textField.value as TextFieldValue)
        .copy(
            text = currencyHelper.getMoneyText(
                money = result,
                withUnit = false
            ),
            selection = TextRange(
                currencyHelper.getMoneyText(
                    money = result,
                    withUnit = false
                ).length
            )
        )
}
