package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Buildings
import com.adamglin.phosphoricons.duotone.MapTrifold
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Province and city entries of the operation business settings grid.
// Each entry builds its labelled text field from the shared field state,
// with the icon, label, error text and input behaviour.
private fun LazyGridScope.provinceItem(
    provinceTextField: FieldStates
) {
    // Adds one grid cell, and fillMaxWidth stretches the field across that cell.
    item {
        // Both callbacks write back into the shared field state, so anything reading
        // provinceTextField sees typed and cleared text. Clearing copies the current value and
        // replaces only its text, keeping its other properties.
        CustomTextField(
            keyboardType = KeyboardType.Text,
            value = provinceTextField.textField.value,
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.Province),
            maxLength = 50,
            focusRequester = provinceTextField.focusRequester,
            imeAction = ImeAction.Next,
            iconTrailing = PhosphorIcons.Duotone.MapTrifold,
            onValueChange = { provinceTextField.textField.value = it },
            clearTextValue = { provinceTextField.textField.value = it.copy(text = "") },
            error = provinceTextField.error.value
        )
    }
}

private fun LazyGridScope.cityItem(
    cityTextField: FieldStates
) {
    item {
        // Matches the province field except for the label and icon: same 50-character cap and Next
        // keyboard action.
        CustomTextField(
            keyboardType = KeyboardType.Text,
            value = cityTextField.textField.value,
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.City),
            maxLength = 50,
            focusRequester = cityTextField.focusRequester,
            imeAction = ImeAction.Next,
            iconTrailing = PhosphorIcons.Duotone.Buildings,
            onValueChange = { cityTextField.textField.value = it },
            clearTextValue = { cityTextField.textField.value = it.copy(text = "") },
            error = cityTextField.error.value
        )
    }
}
