package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Hash
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.tour.guidedTourTarget
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Grid cell with the accounting code field, and an automatic badge shown while the code is blank.
 */
@Composable
private fun LazyGridItemScope.accountingCodeItem(accountingCodeField: FieldStates) {
    // The whole cell is the guided-tour target, so the tour highlights both the field and the
    // badge.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .guidedTourTarget(ContactTourTarget.AccountingCode.key),
        contentAlignment = Alignment.TopStart
    ) {
        // Entry is capped at 6 characters.
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(TextKey.accounting_code),
            iconImageVector = PhosphorIcons.Duotone.Hash,
            textFieldValue = accountingCodeField.textField.value,
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Next,
            focusRequester = accountingCodeField.focusRequester,
            maxLength = 6,
            error = accountingCodeField.error.value,
            onClearClick = { accountingCodeField.textField.value = it.copy(text = "") },
            onValueChange = { value -> accountingCodeField.textField.value = value }
        )

        // isBlank() treats whitespace-only input as empty, so the automatic badge still shows
        // until a non-space character is typed.
        val isEmpty = accountingCodeField.textField.value.text.isBlank()

        // While no code is entered, show a badge telling that one is assigned automatically.
        if (isEmpty) {
            // The badge is drawn over the field's end edge, then shifted 18dp toward the start; it
            // takes no input, so typing still goes to the field.
            Text(
                modifier = Modifier
                    .offset((-18).dp)
                    .background(
                        color = MaterialTheme.colorScheme.tertiaryContainer,
                        shape = CircleShape
                    )
                    .align(Alignment.CenterEnd)
                    .padding(horizontal = 10.dp, vertical = 1.dp),
                text = stringResource(TextKey.automatic),
                color = MaterialTheme.colorScheme.onTertiaryContainer,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Clears the nickname by copying the current value with empty text, replacing nothing else.
 */
private fun onNicknameTextChanged(nicknameField: FieldStates, it: TextFieldValue) {
    nicknameField.textField.value = it.copy(text = "")
}

private fun onNicknameValueChanged(nicknameField: FieldStates, value: TextFieldValue) {
    nicknameField.textField.value = value
}
