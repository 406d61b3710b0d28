package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Adds the operation source rows to the lazy grid: the optional source-type selector,
// the account fields, the bank-only fields and the description field.
private fun LazyGridScope.addSourceItems(
    hasSourceTypeSelector: Boolean,
    selectedType: MutableState<SourceType>,
    columnCount: Int,
    typeTitles: Map<SourceType, String>,
    allowedSourceTypes: Set<SourceType>,
    accountingCodeField: FieldStates,
    nameField: FieldStates,
    showBankDialog: MutableState<Boolean>,
    selectedBank: MutableState<BanksSheba?>,
    branchField: FieldStates,
    accountNumberField: FieldStates,
    cardNumberField: FieldStates,
    shebaField: FieldStates,
    accountHolderField: FieldStates,
    posNumberField: FieldStates,
    normalizeCardNumber: (String) -> String,
    isDefault: MutableState<Boolean>,
    internetBankMobileField: FieldStates,
    paymentSwitchNumberField: FieldStates,
    paymentTerminalNumberField: FieldStates,
    shopAcceptorNumberField: FieldStates,
    descriptionField: FieldStates
) {
    // Without the selector the source type is never changed here and stays whatever selectedType
    // already holds.
    if (hasSourceTypeSelector) {
        item(span = { typeSelectorSpan(columnCount, this) }) {
            typeSelectorItem(typeTitles, selectedType, allowedSourceTypes, this)
        }
    }
    // Uses the default span of one cell, so it can share a row with other single-cell items.
    item {
        accountingCodeItem(accountingCodeField, this)
    }
    // This one item also carries the bank, branch, account, card, sheba, holder and POS fields, so
    // it needs the column count and the card-number normalizer for its own inner layout.
    item(span = { nameItemSpan(columnCount, this) }) {
        nameItemContent(
            selectedType,
            nameField,
            showBankDialog,
            selectedBank,
            columnCount,
            branchField,
            accountNumberField,
            cardNumberField,
            shebaField,
            accountHolderField,
            posNumberField,
            normalizeCardNumber,
            this
        )
    }
    item {
        isDefaultItem(isDefault, this)
    }
    // The row set follows the selected type: only BANK adds these four rows, so switching to
    // another type drops them from the grid along with their visible values.
    if (selectedType.value == SourceType.BANK) {
        item {
            internetBankMobileItem(internetBankMobileField, this)
        }
        item {
            paymentSwitchNumberItem(paymentSwitchNumberField, this)
        }
        item {
            paymentTerminalNumberItem(paymentTerminalNumberField, this)
        }
        item {
            shopAcceptorNumberItem(shopAcceptorNumberField, this)
        }
    }
    // The description always takes a whole row, for example both cells when columnCount is 2, and
    // is always the last item.
    item(span = { GridItemSpan(columnCount) }) {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            icon = PhosphorIcons.Duotone.User,
            focusRequester = descriptionField.focusRequester,
            keyboardType = KeyboardType.Text,
            // The bank-only fields follow the description, so it moves focus on instead of finishing.
            imeAction = if (selectedType.value == SourceType.BANK) ImeAction.Next else ImeAction.Done,
            value = descriptionField.textField.value,
            label = stringResource(TextKey.description),
            maxLength = 255,
            error = descriptionField.error.value,
            onClear = { descriptionField.textField.value = it.copy(text = "") },
            onValueChange = { value -> descriptionField.textField.value = value }
        )
    }
}
