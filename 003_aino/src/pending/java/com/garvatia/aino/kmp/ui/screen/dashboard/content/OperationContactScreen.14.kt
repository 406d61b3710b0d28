package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.MapPin
import com.adamglin.phosphoricons.duotone.User
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.kmp.utils.CurrencyHelper

@Composable
private fun LazyGridItemScope.descriptionItem(descriptionField: FieldStates) {
    // The field reads and writes descriptionField.textField directly, so the FieldStates holder is
    // the only copy of the typed value.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        placeholder = stringResource(TextKey.description),
        leadingIcon = PhosphorIcons.Duotone.User,
        maxLength = 500,
        value = descriptionField.textField.value,
        imeAction = ImeAction.Next,
        keyboardType = KeyboardType.Text,
        focusRequester = descriptionField.focusRequester,
        onClearText = { descriptionField.textField.value = it.copy(text = "") },
        error = descriptionField.error.value,
        onValueChange = { descriptionField.textField.value = it },

        )
}


// Grid items of the contact's expandable details section; the description spans the full row.
private fun LazyGridScope.operationContactItems(
    financialCreditField: FieldStates,
    platform: Platform,
    localCurrencyHelper: CurrencyHelper,
    selectedPriceListName: MutableState<String>,
    isPriceListLoading: Boolean,
    selectedPriceListId: MutableState<String>,
    priceListItems: SnapshotStateList<String>,
    nationalIdField: FieldStates,
    economicCodeField: FieldStates,
    registrationNumberField: FieldStates,
    branchCodeField: FieldStates,
    columnCount: Int,
    descriptionField: FieldStates
) {
    // Each item takes one cell, so the call order here is the order the fields appear across and
    // down the grid.
    item { financialCreditItem(financialCreditField, platform, localCurrencyHelper) }


    item { priceListItem(selectedPriceListName, isPriceListLoading, selectedPriceListId, priceListItems) }





    item { nationalIdItem(nationalIdField) }
    item { economicCodeItem(economicCodeField) }
    item { registrationNumberItem(registrationNumberField) }
    item { branchCodeItem(branchCodeField) }

    // columnCount must equal the grid's column count so the description fills its own row; a
    // smaller value lets it share a row with the preceding fields.
    item(span = { GridItemSpan(currentLineSpan = columnCount) }) {
        descriptionItem(descriptionField)
    }

}

@Composable
private fun LazyGridItemScope.addressItem(
    addressField: FieldStates
) {


    // The address field is not part of the expandable details section and renders at text size 16.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        placeholder = stringResource(TextKey.address),
        leadingIcon = PhosphorIcons.Duotone.MapPin,
        textSize = 16,
        value = addressField.textField.value,
        imeAction = ImeAction.Next,
        keyboardType = KeyboardType.Text,
        focusRequester = addressField.focusRequester,
        onClearText = { addressField.textField.value = it.copy(text = "") },
        error = addressField.error.value,
        onValueChange = { addressField.textField.value = it },

        )
}
