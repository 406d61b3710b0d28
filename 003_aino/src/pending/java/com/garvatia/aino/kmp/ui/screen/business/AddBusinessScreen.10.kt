package com.garvatia.aino.kmp.ui.screen.business

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.SquaresFour
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownItem
import com.garvatia.aino.kmp.ui.component.FieldStates
import com.garvatia.aino.kmp.ui.utils.stringResource

// Keeps selection and composition, only empties the text.
private fun clearFieldText(field: FieldStates, value: TextFieldValue) {
    field.textField.value = value.copy(text = "")
}

/**
 * Replaces the whole value, selection and composition included, unlike clearFieldText.
 */
private fun setFieldText(field: FieldStates, value: TextFieldValue) {
    field.textField.value = value
}

@Composable
private fun LazyGridItemScope.BusinessTypeField(
    showMoreDetails: Boolean,
    isBusinessTypeLoading: Boolean,
    onBusinessTypeSelected: (Long, String) -> Unit,
    selectedBusinessTypeName: String,
    onClearBusinessType: () -> Unit,
    businessTypeItems: SnapshotStateList<DropdownItem>
) {
    // Fills the grid cell and centers its child, so the fixed 400dp field sits in the middle
    // instead of at the start.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Narrow fixed width unless the extra details are shown.
        Box(
            modifier = if (!showMoreDetails) Modifier.width(400.dp) else Modifier.fillMaxWidth()
        ) {
            // Only the id and name reach onBusinessTypeSelected; the other three selection
            // arguments are ignored. The shown name comes from selectedBusinessTypeName, so
            // selecting has no visible effect unless the caller updates it.
            CustomDropdownMenuBox(
                title = stringResource(TextKey.business_type),
                icon = PhosphorIcons.Duotone.SquaresFour,
                isLoading = isBusinessTypeLoading,
                onSelectionChanged = { id, name, _, _, _ ->
                    onBusinessTypeSelected(id, name)
                },
                selectedItem = selectedBusinessTypeName,
                onClear = { onClearBusinessType() },
                dropdownItems = businessTypeItems
            )
        }
    }
}
