package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Flag
import com.adamglin.phosphoricons.duotone.Hash
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Grid item for the registration number text field.
@Composable
private fun LazyGridItemScope.RegistrationNumberItem(
    registrationNumberTextField: FieldStates
) {
    // Spaces are stripped and digits pass through convertFarsiDigitsToLatinDigits on every edit,
    // so the stored value has no spaces even when typed or pasted with them. The selection is
    // copied from the edited value as is and is not shifted for removed spaces. onRawValueChange
    // stores the value untouched, skipping both steps. The 20-character limit is enforced by
    // CustomTextField.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        inputLabel = stringResource(TextKey.registration_number),
        inputValue = registrationNumberTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Hash,
        focusRequester = registrationNumberTextField.focusRequester,
        error = registrationNumberTextField.error.value,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        maxLength = 20,
        onChangeValue = {
            registrationNumberTextField.textField.value = it.copy(
                text = it.text.replace(" ", "").convertFarsiDigitsToLatinDigits(),
                selection = it.selection,
            )
        },
        onRawValueChange = {
            registrationNumberTextField.textField.value = it
        }
    )
}

// Span covering the given number of grid columns.
private fun LazyGridItemSpanScope.OperationBusinessItemSpan(
    value: Int
): GridItemSpan {
    // The value is passed through unchanged and is not clamped to the grid's column count.
    return GridItemSpan(value)
}

// Grid item for the country text field.
@Composable
private fun LazyGridItemScope.CountryItem(
    countryTextField: FieldStates
) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        inputLabel = stringResource(TextKey.country),
        inputValue = countryTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.Flag,
        focusRequester = countryTextField.focusRequester,
        error = countryTextField.error.value,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 50,
        onChangeValue = countryTextField.let { textField ->
            { textField.textField.value = it.copy(text = "") }
        },
        onRawValueChange = countryTextField.let { textField ->
            { textField.textField.value = it }
        }
    )
}
