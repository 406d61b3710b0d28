package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.buildings
import com.adamglin.phosphoricons.duotone.signpost
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * City input for the add-business grid. Edits go straight into the shared FieldStates, so the
 * text, error and focus requester stay together.
 */
@Composable
private fun addBusinessCityField(
    cityTextField: FieldStates,
    scope: LazyGridItemScope
) {
    // Callbacks below are remembered per FieldStates instance, so recomposition passes the same
    // lambda until the holder itself changes.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.city),
        value = cityTextField.textField.value,
        imageVector = PhosphorIcons.Duotone.buildings,
        focusRequester = cityTextField.focusRequester,
        error = cityTextField.error.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 50,
        onValueChange = remember(cityTextField) { {
            cityTextField.textField.value = it
        } },
        onValueSet = remember(cityTextField) { {
            cityTextField.textField.value = it
        } }
    )
}

@Composable
private fun addBusinessPostalCodeField(
    postalCodeTextField: FieldStates,
    scope: LazyGridItemScope
) {
    // The Phone keyboard type brings up a digit-oriented keypad, which suits postal codes better
    // than a full text keyboard.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.postal_code),
        value = postalCodeTextField.textField.value,
        imageVector = PhosphorIcons.Duotone.signpost,
        focusRequester = postalCodeTextField.focusRequester,
        error = postalCodeTextField.error.value,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        maxLength = 10,
        onValueChange = remember(postalCodeTextField) { {
            postalCodeTextField.textField.value = it.copy(text = "")
        } },
        onValueSet = remember(postalCodeTextField) { {
            // A value set from outside is stored exactly as given.
            postalCodeTextField.textField.value = it
        } }
    )
}

/** Grid span covering the given number of columns. */
private fun LazyGridItemSpanScope.addBusinessItemSpan(count: Int) = GridItemSpan(count)
