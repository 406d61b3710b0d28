package com.garvatia.aino.kmp.ui.screen.dashboard.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.adamglin.phosphoricons.duotone.Star
import com.adamglin.phosphoricons.duotone.TreeStructure
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownGroupType
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.component.tour.guidedTourTarget
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
internal fun LazyGridItemScope.operationContactGroupItem(selectedGroupId: MutableState<Long?>) {
    // Both callbacks are remembered per state object so recomposition passes the same lambda
    // instances. A different selectedGroupId gets fresh lambdas. Reset stores null, meaning no
    // group is selected.
    CustomDropdownMenuBox(
        modifier =
            Modifier.fillMaxWidth()
                .guidedTourTarget(ContactTourTarget.Group.key),
        title = stringResource(TextKey.group),
        hint = PhosphorIcons.Duotone.SquaresFour,
        dropdownType = DropdownType.GROUPS,
        groupType = DropdownGroupType.CONTACT,
        inputText = selectedGroupId.value,
        onDropdownValueChanged =
            remember(selectedGroupId) {
                { id: Long, title: String, subtitle: String, extra: Any?, ishasChild: Boolean ->
                    operationContactGroupSelected(selectedGroupId, id, title, subtitle, extra, ishasChild)
                }
            },
        onResetClick = remember(selectedGroupId) { { selectedGroupId.value = null } },
        fieldKey = "OperationContactGroup",
        isShowResetButton = true,
        maxLines = 1,
    )
}

@Composable
internal fun LazyGridItemScope.operationContactTitleItem(titleField: FieldStates) {
    // Clearing copies the current value with empty text, so the value's other fields are kept.
    // Both handlers write straight into titleField, whose error state is shown unchanged. Input is
    // capped at 50 characters.
    CustomTextField(
        modifier = Modifier.fillMaxWidth().guidedTourTarget(ContactTourTarget.Title.key),
        title = stringResource(TextKey.title),
        inputField = titleField.textField.value,
        hint = PhosphorIcons.Duotone.TreeStructure,
        focusRequester = titleField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        errorMessage = titleField.error.value,
        onTrailingIconClick =
            remember(titleField) { { titleField.textField.value = it.copy(text = "") } },
        onValueChange =
            remember(titleField) { { value -> titleField.textField.value = value } },
        maxCharacterLength = 50,
    )
}

@Composable
internal fun LazyGridItemScope.operationContactFirstNameItem(firstNameField: FieldStates) {
    // Unlike the title and group fields, this field has no guided tour target and passes no
    // character cap. ImeAction.Next asks the keyboard to offer moving to the next field.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        title = stringResource(TextKey.contact_first_name_ph),
        inputField = firstNameField.textField.value,
        hint = PhosphorIcons.Duotone.Star,
        focusRequester = firstNameField.focusRequester,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        errorMessage = firstNameField.error.value,
        onTrailingIconClick =
            remember(firstNameField) { { firstNameField.textField.value = it.copy(text = "") } },
        onValueChange =
            remember(firstNameField) { { value -> firstNameField.textField.value = value } },
    )
}
