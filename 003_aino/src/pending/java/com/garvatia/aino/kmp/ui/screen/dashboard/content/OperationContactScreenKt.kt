package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Signpost
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Grid item with the postal code field of the address section.
@Composable
private fun LazyGridItemScope.PostalCodeFieldItem(postalCodeField: FieldStates) {
    // The clear and change lambdas are remembered per postalCodeField, so recomposition reuses
    // them and only a different field object creates new ones. maxLength caps input at 10
    // characters.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.postal_code),
        value = postalCodeField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Signpost,
        imeAction = ImeAction.Next,
        keyboardType = KeyboardType.Number,
        focusRequester = postalCodeField.focusRequester,
        maxLength = 10,
        error = postalCodeField.error.value,
        onClear = remember(postalCodeField) { { clearPostalCode(postalCodeField, it) } },
        onValueChange = remember(postalCodeField) { { updatePostalCode(postalCodeField, it) } },
    )
}

// Items of the expandable address section: the address spans the columns given by
// columnCount, the other fields take one cell each.
private fun LazyGridScope.addressSectionItems(
    columnCount: Int,
    addressField: FieldStates,
    countryField: FieldStates,
    provinceField: FieldStates,
    cityField: FieldStates,
    postalCodeField: FieldStates
) {
    // Items keep this order in the grid. Only the address item gets a custom span, taken from
    // addressItemSpan for the current columnCount.
    item(span = { addressItemSpan(columnCount) }) { AddressFieldItem(addressField) }
    item { CountryFieldItem(countryField) }
    item { ProvinceFieldItem(provinceField) }
    item { CityFieldItem(cityField) }
    item { PostalCodeFieldItem(postalCodeField) }
}

// Empties the phone text and keeps the rest of the field value.
private fun clearPhone(phoneField: FieldStates, value: TextFieldValue) {
    // Built from the incoming value rather than a new one, so its other properties carry over to
    // the empty text.
    phoneField.textField.value = value.copy(text = "")
}

/**
 * Stores the value unfiltered, with no length or character check.
 */
private fun updatePhone(phoneField: FieldStates, value: TextFieldValue) {
    phoneField.textField.value = value
}
