package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Flag
import com.adamglin.phosphoricons.duotone.MapTrifold
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Grid items for the country, area and city text fields of the business form.
// The clear handler empties the text; the change handler stores the new value.

private fun LazyGridScope.countryField(countryTextField: FieldStates) {
    item {
        // Edits write straight into the shared FieldStates, so whatever else reads that state sees
        // each change. Clearing copies the passed value and empties only its text, keeping its
        // other properties.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.country),
            value = countryTextField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Flag,
            focusRequester = countryTextField.focusRequester,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            maxLength = 50,
            error = countryTextField.error.value,
            onClearClick = {
                countryTextField.textField.value = it.copy(text = "")
            },
            onValueChange = {
                countryTextField.textField.value = it
            },
        )
    }
}

/**
 * The area field shows the TextKey.province label and, like country, caps input at 50 characters.
 */
private fun LazyGridScope.areaField(areaTextField: FieldStates) {
    // Each item takes one grid cell, and fillMaxWidth stretches the field across that cell.
    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.province),
            value = areaTextField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.MapTrifold,
            focusRequester = areaTextField.focusRequester,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            maxLength = 50,
            error = areaTextField.error.value,
            onClearClick = {
                areaTextField.textField.value = it.copy(text = "")
            },
            onValueChange = {
                areaTextField.textField.value = it
            },
        )
    }
}

/**
 * Unlike the other two fields, city sets no maxLength and no leading icon, so CustomTextField's
 * own defaults for those apply.
 */
private fun LazyGridScope.cityField(cityTextField: FieldStates) {
    item {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.city),
            value = cityTextField.textField.value,
            focusRequester = cityTextField.focusRequester,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            error = cityTextField.error.value,
            onClearClick = {
                cityTextField.textField.value = it.copy(text = "")
            },
            onValueChange = {
                cityTextField.textField.value = it
            },
        )
    }
}
