package com.garvatia.aino.kmp.ui.screen.dashboard.salary

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Note
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AddFloatingButton
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.FrequentDescriptionTextField
import com.garvatia.aino.kmp.ui.utils.stringResource

object OperationSalaryScreenKt {
    // Description field of the details grid: a plain read-only field, or the
    // editable field with frequent-description suggestions.
    @Composable
    private fun descriptionItem(
        readOnly: Boolean,
        descriptionField: FieldStates,
        itemScope: LazyGridItemScope,
    ) {
        // Both branches share this modifier, so the "salary-description" test tag finds the field
        // whether or not it is read-only.
        val modifier = Modifier
            .fillMaxWidth()
            .testTag("salary-description")
        val descriptionValue = descriptionField.textField.value
        val descriptionLabel = stringResource(TextKey.details)
        if (readOnly) {
            CustomTextField(
                modifier = modifier,
                value = descriptionValue,
                name = descriptionLabel,
                onValueChange = { onReadOnlyValueChange(it) },
                leadingIcon = PhosphorIcons.Duotone.Note,
                isEnabled = false,
                isReadOnly = true,
                singleLine = false,
            )
            // Ends the read-only branch so the editable suggestion field below is never composed
            // alongside it.
            return
        }
        // Editable path: errors, focus and edits all go through descriptionField, and the Next IME
        // action keeps the keyboard flow moving.
        FrequentDescriptionTextField(
            modifier = modifier,
            focusRequester = descriptionField.focusRequester,
            value = descriptionValue,
            name = descriptionLabel,
            leadingIcon = PhosphorIcons.Duotone.Note,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Text,
            singleLine = false,
            showSuggestionsOnFocus = true,
            errorText = descriptionField.error.value,
            onFocus = descriptionField::onFocus,
            onValueChange = { descriptionField.onValueChange(it) },
        )
    }

    private fun LazyGridScope.addSalaryDetailItems(
        numberField: FieldStates,
        readOnly: Boolean,
        number: TextFieldValue,
        dateField: FieldStates,
        calendar: CalendarType,
        form: OperationSalaryRequest,
        onFormChanged: (OperationSalaryRequest) -> Unit,
        columnCount: Int,
        descriptionField: FieldStates,
    ) {
        // Items appear in this order: number, date, form, description. Each passes its own item
        // scope as `this`.
        item { numberItem(numberField, readOnly, number, this) }
        item { dateItem(dateField, readOnly, calendar, this) }
        item { formItem(form, readOnly, onFormChanged, this) }
        // Only the description item gets a span computed from columnCount; the three items above
        // take the grid's default span.
        item(span = { spanForItem(columnCount, this) }) {
            descriptionItem(readOnly, descriptionField, this)
        }
    }

    @Composable
    private fun addFloatingButtonItem(
        addLabel: String,
        isScrollingUp: Boolean,
        rows: List<Any>,
        editable: Boolean,
        onAdd: () -> Unit,
    ) {
        val addButtonModifier = Modifier
            .testTag("salary-add-fab")
            .semantics(mergeDescendants = false) {
                contentDescription = addLabel
            }

        // withoutContent is true exactly when rows is empty; the button is disabled whenever
        // editable is false.
        AddFloatingButton(
            modifier = addButtonModifier,
            text = addLabel,
            isScrollingUp = isScrollingUp,
            withoutContent = rows.isEmpty(),
            enabled = editable,
            onClick = onAdd,
        )
    }
}
