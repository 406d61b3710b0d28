package com.garvatia.aino.kmp.ui.screen.dashboard.setting

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDirection

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.adamglin.phosphoricons.duotone.TreeStructure
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

/**
 * Selection state lives in the caller's MutableState holders, so picking or clearing an option
 * writes straight back to the screen. An ID of 0 with an empty name means nothing is selected.
 */
private fun LazyGridScope.businessTypeItem(
    selectedBusinessTypeName: MutableState<String>,
    businessTypeError: MutableState<String>,
    isBusinessTypeLoading: Boolean,
    selectedBusinessTypeId: MutableState<Long>,
    businessTypeItems: SnapshotStateList<SettingData>,
) = item {
    // Both callbacks clear the error, so a stale validation message disappears as soon as the user
    // changes the choice.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        title = selectedBusinessTypeName.value,
        label = stringResource(TextKey.business_type),
        leadingIcon = PhosphorIcons.Duotone.SquaresFour,
        errorText = businessTypeError.value,
        isLoading = isBusinessTypeLoading,
        onClick = { id, name, _, _, _ ->
            selectedBusinessTypeId.value = id
            selectedBusinessTypeName.value = name
            businessTypeError.value = ""
        },
        onEmpty = {
            selectedBusinessTypeId.value = 0
            selectedBusinessTypeName.value = ""
            businessTypeError.value = ""
        },
        optionList = businessTypeItems,
        emptyTrailingIconButton = true
    )
}

/**
 * Uses the default span, so it can share a row with other one-cell items.
 */
private fun LazyGridScope.activityItem(activityTextField: FieldStates) = item {
    // Input is capped through limitTextSize = 30, and the Next action moves focus on to the
    // following field.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.activity_field),
        value = activityTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.TreeStructure,
        focusRequester = activityTextField.focusRequester,
        limitTextSize = 30,
        keyType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        errorMessage = activityTextField.error.value,
        // Empties the text while keeping the current selection and composition
        clearText = { activityTextField.textField.value = it.copy(text = "") },
        onValueChange = { activityTextField.textField.value = it }
    )
}

/**
 * Spans count columns; count has to stay within the grid's column count.
 */
private fun LazyGridScope.nationalIdItem(nationalIdTextField: FieldStates, count: Int) = item(
    span = { GridItemSpan(count) }
) {
    // Left-to-right text direction keeps the digits in order even inside a right-to-left layout.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        label = stringResource(TextKey.national_id_field),
        value = nationalIdTextField.textField.value,
        leadingIcon = PhosphorIcons.Duotone.TreeStructure,
        focusRequester = nationalIdTextField.focusRequester,
        keyType = KeyboardType.Number,
        textDirection = TextDirection.Ltr,
        errorMessage = nationalIdTextField.error.value,
        // Empties the text while keeping the current selection and composition
        clearText = { nationalIdTextField.textField.value = it.copy(text = "") },
        onValueChange = { nationalIdTextField.textField.value = it }
    )
}
