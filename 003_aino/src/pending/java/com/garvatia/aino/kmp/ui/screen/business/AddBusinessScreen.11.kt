package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Hash
import com.adamglin.phosphoricons.duotone.TreeStructure
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
private fun LazyGridItemScope.activityFieldItem(activityTextField: FieldStates) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        state = activityTextField.textField.value,
        hint = stringResource(TextKey.activity_field),
        leadingIcon = PhosphorIcons.Duotone.TreeStructure,
        focusRequester = activityTextField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        maxLength = 30,
        onValueChange = { activityFieldValueUpdated(activityTextField, it) },
        onClear = { activityFieldCleared(activityTextField, it) },
        errorText = activityTextField.error.value
    )

}


/**
 * The span is the number of grid columns the item covers, so 1 fills a single cell.
 */
private fun LazyGridItemSpanScope.itemSpan(gridItemSpan: Int): GridItemSpan {
    return GridItemSpan(gridItemSpan)
}


private fun nationalIdFieldCleared(
    nationalIdTextField: FieldStates, it: TextFieldValue
) {
    // Only the text is replaced; the copy keeps the rest of it, and TextFieldValue clamps the
    // selection into the empty text, so the cursor ends at 0.
    nationalIdTextField.textField.value = it.copy(text = "")
}


private fun nationalIdFieldValueUpdated(
    nationalIdTextField: FieldStates,
    it: TextFieldValue
) {
    // Stored exactly as received with no filtering here, so anything the Phone keyboard can type,
    // such as + or spaces, reaches the state.
    nationalIdTextField.textField.value = it
}

@Composable
private fun LazyGridItemScope.nationalIdFieldItem(
    nationalIdTextField: FieldStates,
) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        state = nationalIdTextField.textField.value,
        hint = stringResource(TextKey.national_id),
        leadingIcon = PhosphorIcons.Duotone.Hash,
        focusRequester = nationalIdTextField.focusRequester,
        keyboardType = KeyboardType.Phone,
        imeAction = ImeAction.Next,
        maxLength = 20,
        onValueChange = { nationalIdFieldValueUpdated(nationalIdTextField, it) },
        onClear = { nationalIdFieldCleared(nationalIdTextField, it) },
        errorText = nationalIdTextField.error.value
    )


}


private fun economicCodeFieldCleared(
    economicCodeTextField: FieldStates, it: TextFieldValue
) {
    // Same rule as the national ID clear: the text is emptied and the selection is clamped to 0.
    economicCodeTextField.textField.value = it.copy(text = "")
}
