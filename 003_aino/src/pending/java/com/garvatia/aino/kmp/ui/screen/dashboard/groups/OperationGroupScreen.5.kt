package com.garvatia.aino.kmp.ui.screen.dashboard.groups

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.garvatia.aino.data.model.GroupType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.CustomTextField
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

@Composable
private fun LazyGridItemScope.operationGroupNameItem(nameField: FieldStates) {
    // Typing goes through setFieldValue, while the Done key goes through updateFieldValue, so the
    // two paths stay distinct.
    CustomTextField(
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = PhosphorIcons.Duotone.SquaresFour,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Done,
        label = stringResource(TextKey.name),
        value = nameField.textField.value,
        showError = true,
        errorMessage = nameField.error.value,
        height = 40,
        focusRequester = nameField.focusRequester,
        onValueChange = { nameField.setFieldValue(it) },
        onKeyboardAction = { nameField.updateFieldValue(it) },
    )
}

/**
 * The caller owns all three MutableStates; this item only writes them from the dropdown callbacks.
 */
@Composable
private fun LazyGridItemScope.operationGroupParentItem(
    parentGroupId: MutableState<Long?>,
    parentGroupName: MutableState<String>,
    groupType: GroupType,
    parentGroupError: MutableState<String>,
    groupChooserKey: String,
    groupId: Long?
) {
    // Both selecting and re-selecting write id, name and error together, so the three states never
    // disagree; re-selecting the current entry clears the parent. The group's own id goes in as
    // removedItemId, with selectionLevel fixed at 1.
    CustomDropdownMenuBox(
        modifier = Modifier.fillMaxWidth(),
        placeholder = stringResource(TextKey.reference_group),
        placeholderIcon = PhosphorIcons.Duotone.SquaresFour,
        menuValueId = parentGroupId.value,
        menuValueName = parentGroupName.value,
        showError = true,
        errorMessage = parentGroupError.value,
        dropdownType = DropdownType.GROUPS,
        showGroupTypeBadge = false,
        groupType = groupType.toDropdownGroupType(),
        onItemSelected = { id, name, _, _, _ ->
            parentGroupId.value = id
            parentGroupName.value = name
            parentGroupError.value = ""
        },
        // Clears the chosen parent group
        onItemReSelected = {
            parentGroupId.value = null
            parentGroupName.value = ""
            parentGroupError.value = ""
        },
        navigationKey = groupChooserKey,
        selectionLevel = 1,
        removedItemId = groupId,
    )
}
