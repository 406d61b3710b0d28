package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.ListStar
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * The span always equals the full column count, so this item sits alone on its row whatever the
 * grid width.
 */
private fun operationAccountItemSpan(columns: Int, scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(columns)

@Composable
private fun operationAccountNameItem(nameField: FieldStates, scope: LazyGridItemScope) {
    val label = stringResource(TextKey.Name)
    val leadingIcon = PhosphorIcons.Duotone.ListStar
    // Edits write straight into nameField, and the error text is read from nameField.error, so
    // validation is set elsewhere.
    CustomTextField(
        value = nameField.textField.value,
        onValueChange = { fieldValue ->
            nameField.textField.value = fieldValue
        },
        // Clearing keeps the current selection and composition, only the text is emptied.
        onClear = { fieldValue ->
            nameField.textField.value = fieldValue.copy(text = "")
        },
        label = label,
        maxLength = 50,
        leadingIcon = leadingIcon,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        focusRequester = nameField.focusRequester,
        errorMessage = nameField.error.value,
        showSuffixText = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

private fun operationAccountSelectDetailType(index: Long, selectedDetailType: MutableState<DetailType>) {
    // The index is a position in DetailType.entries and must lie in 0 until entries.size, or the
    // lookup throws IndexOutOfBoundsException.
    selectedDetailType.value = DetailType.entries[index.toInt()]
}
