package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Flag
import com.adamglin.phosphoricons.duotone.MapPin
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Clear and set callbacks are remembered with the field as key, so the same lambdas are reused
 * across recompositions and rebuilt only when a different FieldStates is passed. Clearing copies
 * the current value with empty text instead of building a new one.
 */
@Composable
private fun LazyGridItemScope.addressItem(
    addressField: FieldStates
) = CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.address),
    value = addressField.textField.value,
    leadingIcon = PhosphorIcons.Duotone.MapPin,
    imeAction = ImeAction.Next,
    keyboardType = KeyboardType.Text,
    focusRequester = addressField.focusRequester,
    error = addressField.error.value,
    maxLength = 150,
    onClickClear = remember(addressField) {
        { it: TextFieldValue ->
            addressField.textField.value = it.copy(text = "")
        }
    },
    onClickSet = remember(addressField) {
        { it: TextFieldValue ->
            addressField.textField.value = it
        }
    }
)

/**
 * Same pattern as the address field, but with a shorter length cap of 50.
 */
@Composable
private fun LazyGridItemScope.countryItem(
    countryField: FieldStates
) = CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.country),
    value = countryField.textField.value,
    leadingIcon = PhosphorIcons.Duotone.Flag,
    imeAction = ImeAction.Next,
    keyboardType = KeyboardType.Text,
    focusRequester = countryField.focusRequester,
    error = countryField.error.value,
    maxLength = 50,
    onClickClear = remember(countryField) {
        { it: TextFieldValue ->
            countryField.textField.value = it.copy(text = "")
        }
    },
    onClickSet = remember(countryField) {
        { it: TextFieldValue ->
            countryField.textField.value = it
        }
    }
)

/**
 * No IME action, keyboard type or length cap is passed here, so those come from CustomTextField's
 * defaults rather than matching the other address fields.
 */
@Composable
private fun LazyGridItemScope.provinceItem(
    provinceField: FieldStates
) = CustomTextField(
    modifier = Modifier.fillMaxWidth(),
    label = stringResource(TextKey.province),
    value = provinceField.textField.value,
    leadingIcon = PhosphorIcons.Duotone.MapPin,
    focusRequester = provinceField.focusRequester,
    error = provinceField.error.value,
    onClickClear = remember(provinceField) {
        { it: TextFieldValue ->
            provinceField.textField.value = it.copy(text = "")
        }
    },
    onClickSet = remember(provinceField) {
        { it: TextFieldValue ->
            provinceField.textField.value = it
        }
    }
)
