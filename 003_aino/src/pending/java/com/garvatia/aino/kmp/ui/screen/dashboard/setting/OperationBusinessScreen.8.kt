package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Hash
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Adds one grid item holding the national ID field. Text, focus and error state live in the passed
 * FieldStates, so the caller owns and reads them.
 */
fun LazyGridScope.nationalIdItem(
    nationalIdTextField: FieldStates
) {
    item {
        // Both callbacks are remembered keyed on the FieldStates instance, so they stay the same
        // objects across recompositions and are rebuilt only when a different FieldStates is
        // passed.
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth(),
            label = stringResource(TextKey.national_id),
            value = nationalIdTextField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Hash,
            focusRequester = nationalIdTextField.focusRequester,
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next,
            error = nationalIdTextField.error.value,
            onValueReset = remember(nationalIdTextField) {
                { it: TextFieldValue ->
                    // Empties the text, keeping selection and composition
                    nationalIdTextField.textField.value = it.copy(
                        text = ""
                    )
                }
            },
            onValueChange = remember(nationalIdTextField) {
                { it: TextFieldValue ->
                    nationalIdTextField.textField.value = it
                }
            },
            maxLength = 20
        )
    }
}

/**
 * Same layout as the national ID item with its own label. Both use a phone keyboard for digit
 * entry and pass a cap of 20 to CustomTextField.
 */
fun LazyGridScope.economicCodeItem(
    economicCodeTextField: FieldStates,
) {
    item {
        // Callbacks are remembered per FieldStates instance, as in the national ID item.
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth(),
            label = stringResource(TextKey.economic_code),
            value = economicCodeTextField.textField.value,
            leadingIcon = PhosphorIcons.Duotone.Hash,
            focusRequester = economicCodeTextField.focusRequester,
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next,
            error = economicCodeTextField.error.value,
            onValueReset = remember(economicCodeTextField) {
                { it: TextFieldValue ->
                    // Empties the text, keeping selection and composition
                    economicCodeTextField.textField.value = it.copy(
                        text = ""
                    )
                }
            },
            onValueChange = remember(economicCodeTextField) {
                { it: TextFieldValue ->
                    economicCodeTextField.textField.value = it
                }
            },
            maxLength = 20
        )
    }
}

/**
 * Private, so callable only from this file. It passes no label, icon, keyboard type or length cap,
 * leaving those to CustomTextField's defaults.
 */
private fun LazyGridScope.registrationNumberItem(
    registrationNumberTextField: FieldStates,
) {
    item {
        CustomTextField(
            modifier = Modifier
                .fillMaxWidth(),
            value = registrationNumberTextField.textField.value,
            focusRequester = registrationNumberTextField.focusRequester,
            error = registrationNumberTextField.error.value,
            onValueReset = remember(registrationNumberTextField) {
                { it: TextFieldValue ->
                    // Empties the text, keeping selection and composition
                    registrationNumberTextField.textField.value = it.copy(
                        text = ""
                    )
                }
            },
            onValueChange = remember(registrationNumberTextField) {
                { it: TextFieldValue ->
                    registrationNumberTextField.textField.value = it
                }
            }
        )
    }
}
