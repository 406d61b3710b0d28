package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Briefcase
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Writes the new text and resets the error text together, so the field never shows an old error
 * against new input.
 */
internal fun setLegalNameAndClearError(legalNameTextField: FieldStates, value: TextFieldValue) {
    legalNameTextField.textField.value = value
    legalNameTextField.error.value = ""
}

internal fun LazyGridScope.legalNameItem(showMoreDetails: Boolean, legalNameTextField: FieldStates) {
    item {
        // Centres the field, which keeps a fixed 400 dp width unless more details are shown.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The callbacks are remembered per FieldStates, so recomposition reuses the same
            // lambdas and only a different field instance creates new ones.
            CustomTextField(
                modifier = if (showMoreDetails) Modifier.fillMaxWidth() else Modifier.width(400.dp),
                label = stringResource(TextKey.legal_name),
                leadingImageVector = PhosphorIcons.Duotone.Briefcase,
                focusRequester = legalNameTextField.focusRequester,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
                text = legalNameTextField.textField.value,
                error = legalNameTextField.error.value,
                maxChars = 50,
                hasChange = true,
                onValueChange = remember(legalNameTextField) {
                    { value: TextFieldValue -> updateLegalNameValue(legalNameTextField, value) }
                },
                onValueChangeWithErrorClear = remember(legalNameTextField) {
                    { value: TextFieldValue -> setLegalNameAndClearError(legalNameTextField, value) }
                },
            )
        }
    }
}

/**
 * Only id and name are forwarded; the other parameters are accepted so this matches a five-value
 * chooser callback and are ignored.
 */
private fun onBusinessTypeChosen(
    onBusinessTypeSelected: (Long, String) -> Unit,
    id: Long,
    name: String,
    @Suppress("UNUSED_PARAMETER") type: String,
    @Suppress("UNUSED_PARAMETER") image: Any?,
    @Suppress("UNUSED_PARAMETER") deletable: Boolean,
) {
    onBusinessTypeSelected(id, name)
}
