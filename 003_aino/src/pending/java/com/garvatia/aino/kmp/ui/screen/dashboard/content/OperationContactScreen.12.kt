package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDirection
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.IdentificationCard
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Grid items for the national ID and economic code fields of the contact form.
@Composable
private fun NationalIdItem(nationalIdField: FieldStates, item: LazyGridItemScope) {
    with(item) {
        // Text direction is forced left-to-right, so the code keeps its character order even under
        // a right-to-left locale. The trailing action empties the field by copying the current
        // value with blank text, and TextFieldValue keeps the selection within the new, empty
        // text.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(key = TextKey.national_id),
            value = nationalIdField.textField.value,
            imageVector = PhosphorIcons.Duotone.IdentificationCard,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            onValueChange = { value: TextFieldValue -> nationalIdField.textField.value = value },
            error = nationalIdField.error.value,
            textDirection = TextDirection.Ltr,
            focus = nationalIdField.focusRequester,
            onTrailingClick = { nationalIdField.textField.value = it.copy(text = "")},
            maxChars = 20
        )
    }
}

/**
 * Same settings as NationalIdItem except the title and icon, so a change to the keyboard, length
 * limit or direction of one field usually belongs in both.
 */
@Composable
private fun EconomicCodeItem(economicCodeField: FieldStates, item: LazyGridItemScope) {
    with(item) {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(key = TextKey.economic_code),
            value = economicCodeField.textField.value,
            imageVector = PhosphorIcons.Duotone.Hash,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            onValueChange = { value: TextFieldValue -> economicCodeField.textField.value = value },
            error = economicCodeField.error.value,
            textDirection = TextDirection.Ltr,
            focus = economicCodeField.focusRequester,
            onTrailingClick = { economicCodeField.textField.value = it.copy(text = "")},
            maxChars = 20

        )
    }
}
