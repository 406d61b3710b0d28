package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Envelope
import com.adamglin.phosphoricons.duotone.Globe
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

private fun LazyGridScope.emailItem(
    emailField: FieldStates
) {
    item {
        // The callbacks are remembered per field state, so recompositions reuse the same lambdas
        // until a different FieldStates is passed. Email and web addresses are forced
        // left-to-right so they read correctly in right-to-left locales.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            text = emailField.textField.value,
            placeholder = stringResource(TextKey.Email),
            leadingIcon = PhosphorIcons.Duotone.Envelope,
            onClearClick = remember(emailField) {
                {
                    // Clearing copies the current value with empty text instead of building a new
                    // one, so its other properties are kept.
                    emailField.textField.value = it.copy(text = "")
                }
            },
            onValueChange = remember(emailField) {
                {
                    emailField.textField.value = it
                }
            },
            maxChars = 100,
            keyboardType = KeyboardType.Email,
            focusRequester = emailField.focusRequester,
            imeAction = ImeAction.Next,
            errorText = emailField.error.value,
            textDirection = TextDirection.Ltr
        )
    }
}

private fun LazyGridScope.websiteItem(
    websiteField: FieldStates
) {
    item {
        // Unlike the email item, this field uses Done rather than Next and allows 200 characters
        // instead of 100.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            text = websiteField.textField.value,
            placeholder = stringResource(TextKey.Website),
            leadingIcon = PhosphorIcons.Duotone.Globe,
            onClearClick = remember(websiteField) {
                {
                    websiteField.textField.value = it.copy(text = "")
                }
            },
            onValueChange = remember(websiteField) {
                {
                    websiteField.textField.value = it
                }
            },
            maxChars = 200,
            keyboardType = KeyboardType.Uri,
            focusRequester = websiteField.focusRequester,
            imeAction = ImeAction.Done,
            errorText = websiteField.error.value,
            textDirection = TextDirection.Ltr
        )
    }
}
