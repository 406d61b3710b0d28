package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ListStar
import com.adamglin.phosphoricons.duotone.Wallet
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.MoneyTextField
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper

// Credit limit and price list fields of the operation contact form.
private fun LazyGridScope.financialItems(
    financialCreditField: FieldStates,
    platform: Platform,
    currencyHelper: CurrencyHelper,
    selectedPriceListId: MutableState<Long?>,
    selectedPriceListName: MutableState<String>,
    priceListItems: SnapshotStateList<StandardEntry?>,
    isPriceListLoading: Boolean,
) {
    item {
        // Both change callbacks store the value as typed. The decimal callback replaces it with
        // currencyHelper's formatted text, built as a fresh TextFieldValue, so the earlier
        // selection is not kept.
        MoneyTextField(modifier = Modifier.fillMaxWidth(), label = stringResource(TextKey.credit_limit), value = financialCreditField.textField.value, focusRequester = financialCreditField.focusRequester, onValueChange = { financialCreditField.textField.value = it }, onRawValueChange = { financialCreditField.textField.value = it }, onDecimalChange = { result -> financialCreditField.textField.value = TextFieldValue(currencyHelper.formatValue(result.toPlainString())) }, leadingIcon = PhosphorIcons.Duotone.Wallet, platform = platform, imeAction = ImeAction.Next, errorMessage = financialCreditField.error.value)
    }

    item {
        // The selected id and name are always set together and cleared together; after a clear, a
        // null id with an empty name means no price list. The last three onSelected values are
        // ignored.
        CustomDropdownMenuBox(modifier = Modifier.fillMaxWidth(), label = stringResource(TextKey.price_list), leadingIcon = PhosphorIcons.Duotone.ListStar, items = priceListItems, selectedValue = selectedPriceListName.value, onSelected = { id, name, _, _, _ ->
                selectedPriceListId.value = id
                selectedPriceListName.value = name
            }, onClear = {
                selectedPriceListId.value = null
                selectedPriceListName.value = ""
            }, isLoading = isPriceListLoading)
    }
}

// Empties the national ID text while keeping the rest of the field state.
private fun clearNationalIdText(nationalIdField: FieldStates, it: TextFieldValue) {
    // Text comes from the passed value, not the field's current one.
    nationalIdField.textField.value = it.copy(text = "")
}

/**
 * Replaces the whole value, selection included, unlike the clear above.
 */
private fun setNationalIdText(nationalIdField: FieldStates, value: TextFieldValue) {
    nationalIdField.textField.value = value
}
