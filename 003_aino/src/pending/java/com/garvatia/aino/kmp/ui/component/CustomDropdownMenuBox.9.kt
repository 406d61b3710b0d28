package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.kmp.ui.viewmodel.GroupViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel

/**
 * Content of the multi-select dropdown box: the anchor text field, the error text,
 * the chips of the selected items and the hosted dropdown menu.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun <T> ExposedDropdownMenuBoxScope.CustomMultiDropdownMenuBoxContent(
    showBorder: Boolean,
    errorMessage: String,
    cornerShape: Shape,
    selectedItems: List<T>,
    focusManager: FocusManager,
    isFocused: MutableState<Boolean>,
    backgroundColor: Color,
    focusRequester: FocusRequester,
    enabled: Boolean,
    searchEnabled: Boolean,
    icon: ImageVector,
    anchorSize: MutableState<IntSize>,
    expanded: MutableState<Boolean>,
    textFieldValue: MutableState<TextFieldValue>,
    searchQuery: MutableState<String>,
    label: String,
    onSelectedItemsChange: (List<T>) -> Unit,
    menuAnchorBounds: MutableState<IntRect>,
    type: DropdownType,
    menuWidthDp: Dp,
    filteredItems: State<List<T>>,
    closeOnSelect: Boolean,
    refreshTrigger: MutableState<Int>,
    searchMoreButtons: @Composable () -> Unit,
    productViewModel: ProductViewModel,
    resolvedViewModelKey: String,
    effectiveSearchQuery: String,
    productType: DropdownProductType,
    sourceViewModel: SourceViewModel,
    sourceType: DropdownSourceType,
    includeWithoutProjectOption: Boolean,
    projectViewModel: ProjectViewModel,
    groupPermissions: GroupPopupPermissions,
    groupViewModel: GroupViewModel,
    groupType: DropdownGroupType,
    defaultGroupExpandLevel: Int,
    groupRootOnly: Boolean,
) {
    // Inside the Column lambda `this` refers to ColumnScope, so the dropdown box scope is kept
    // here for the anchor field to use.
    val menuBoxScope = this
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The error flag for the frame uses the same isNotBlank test as the message below, so the
        // error styling and the error text appear together; a whitespace-only message counts as no
        // error.
        TextFieldFrame(
            showBorder,
            isFocused.value,
            errorMessage.isNotBlank(),
            cornerShape,
            false,
        ) {
            MultiDropdownAnchorField(
                menuBoxScope,
                cornerShape,
                backgroundColor,
                focusRequester,
                enabled,
                searchEnabled,
                icon,
                anchorSize,
                isFocused,
                expanded,
                textFieldValue,
                searchQuery,
                label,
            )
        }

        if (errorMessage.isNotBlank()) {
            Text(
                text = errorMessage,
                modifier = Modifier.padding(start = 8.dp),
                color = MaterialTheme.colorScheme.error,
                fontSize = 11.sp,
            )
        }

        // The row is left out when nothing is selected, so an empty row does not add another 8 dp
        // gap to the column.
        if (selectedItems.isNotEmpty()) {
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chips and menu share the same selectedItems and onSelectedItemsChange, so
                // removing a chip and unchecking in the menu change the same list.
                MultiDropdownSelectedChips(selectedItems, enabled, onSelectedItemsChange)
            }
        }

        // The menu opens and closes with expanded and is placed using the anchor bounds read at
        // this composition.
        HostedExposedDropdownMenu(
            expanded.value,
            remember(focusManager) { { closeMultiDropdownMenu(focusManager, expanded) } },
            menuAnchorBounds.value,
            RoundedCornerShape(15.dp),
            MaterialTheme.colorScheme.surface,
        ) {
            MultiDropdownMenuContent(
                type,
                menuWidthDp,
                filteredItems,
                expanded,
                selectedItems,
                onSelectedItemsChange,
                closeOnSelect,
                focusManager,
                textFieldValue,
                searchQuery,
                refreshTrigger,
                searchMoreButtons,
                productViewModel,
                resolvedViewModelKey,
                effectiveSearchQuery,
                productType,
                sourceViewModel,
                sourceType,
                includeWithoutProjectOption,
                projectViewModel,
                groupPermissions,
                groupViewModel,
                groupType,
                defaultGroupExpandLevel,
                groupRootOnly,
            )
        }
    }
}
