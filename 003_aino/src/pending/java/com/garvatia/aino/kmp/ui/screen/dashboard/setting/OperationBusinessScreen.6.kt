package com.garvatia.aino.kmp.ui.screen.dashboard.setting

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
import com.adamglin.phosphoricons.duotone.Briefcase
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Business name and legal name text fields shown as lazy grid items of the operation business screen.
@Composable
private fun LazyGridItemScope.businessNameItem(businessNameTextField: FieldStates) {
    // The callbacks are remembered per FieldStates instance, so recomposition reuses the same
    // lambdas until a different field state is passed. The business name is limited to 40
    // characters.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        hint = stringResource(TextKey.business_name),
        textField = businessNameTextField.textField.value,
        startIcon = PhosphorIcons.Duotone.Briefcase,
        focusRequester = businessNameTextField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        startIconAction = true,
        maxLength = 40,
        specialError = businessNameTextField.error.value,
        // Clearing keeps the selection and composition of the current value
        onClear = remember(businessNameTextField) {
            { value: TextFieldValue ->
                businessNameTextField.textField.value = value.copy(text = "")
                // Any error is replaced on clear, so a validation message lasts only until the
                // field next changes.
                businessNameTextField.error.value = ""
            }
        },
        onChange = remember(businessNameTextField) {
            { value: TextFieldValue ->
                businessNameTextField.textField.value = value
                // Every edit also resets the error, so a message from the last validation never
                // outlives the text it was about.
                businessNameTextField.error.value = ""
            }
        }
    )
}

/**
 * Legal name field, built like the business name field but with its own hint and a 50-character
 * limit.
 */
@Composable
private fun LazyGridItemScope.legalNameItem(legalNameTextField: FieldStates) {
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        hint = stringResource(TextKey.legal_name),
        textField = legalNameTextField.textField.value,
        startIcon = PhosphorIcons.Duotone.Briefcase,
        focusRequester = legalNameTextField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        startIconAction = true,
        maxLength = 50,
        specialError = legalNameTextField.error.value,
        // Clearing keeps the selection and composition of the current value
        onClear = remember(legalNameTextField) {
            { value: TextFieldValue ->
                legalNameTextField.textField.value = value.copy(text = "")
                legalNameTextField.error.value = ""
            }
        },
        onChange = remember(legalNameTextField) {
            { value: TextFieldValue ->
                legalNameTextField.textField.value = value
                legalNameTextField.error.value = ""
            }
        }
    )
}
