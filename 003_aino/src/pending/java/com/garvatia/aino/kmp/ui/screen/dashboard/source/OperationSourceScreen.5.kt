package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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

/*
 * Accounting code item of the source grid. While the field is blank, an
 * "automatic" badge is shown at its end.
 */
@Composable
private fun LazyGridItemScope.accountingCodeItem(
    accountingCodeField: FieldStates
) {
    // Drawn in order, so the badge below sits on top of the text field. The badge's own
    // align(CenterEnd) overrides the TopStart default.
    Box(
        modifier = Modifier.fillMaxSize().guidedTourTarget(SourceTourTarget.AccountingCode.key),
        contentAlignment = Alignment.TopStart
    ) {
        CustomTextField(
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(TextKey.accounting_code),
            value = accountingCodeField.textField.value,
            maxLength = 4,
            onValueChange = remember(accountingCodeField) {
                { accountingCodeField.textField.value = it.copy(text = "") }
            },
            onValueChangeAlt = remember(accountingCodeField) {
                { value -> accountingCodeField.textField.value = value }
            },
            icon = PhosphorIcons.Duotone.Hash,
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Next,
            focusRequester = accountingCodeField.focusRequester,
            error = accountingCodeField.error.value,
        )
        // isBlank also counts whitespace-only text, so the badge stays until a non-space character
        // is entered.
        if (accountingCodeField.textField.value.text.isBlank()) {
            Text(
                text = stringResource(TextKey.automatic),
                modifier = Modifier
                    .offset(x = (-18).dp)
                    .background(
                        color = MaterialTheme.colorScheme.tertiaryContainer,
                        shape = CircleShape
                    )
                    .align(Alignment.CenterEnd)
                    .padding(horizontal = 10.dp, vertical = 1.dp),
                color = MaterialTheme.colorScheme.onTertiaryContainer,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Spans all columnCount columns, so the item takes a full row.
 */
private fun LazyGridItemSpanScope.accountingCodeSpan(columnCount: Int) = GridItemSpan(columnCount)

/**
 * Only the text is emptied. The rest of the incoming TextFieldValue is stored as given.
 */
private fun clearNameField(nameField: FieldStates, it: TextFieldValue) {
    nameField.textField.value = it.copy(text = "")
}

private fun updateNameField(nameField: FieldStates, value: TextFieldValue) {
    nameField.textField.value = value
}
