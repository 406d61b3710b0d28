package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.input.TextFieldValue
import com.garvatia.aino.data.model.GroupItemResponse
import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.ProjectItemResponse
import com.garvatia.aino.data.model.SourceItemResponse
import com.garvatia.aino.kmp.ui.model.SimpleListItem

object CustomDropdownMenuBoxKt {

    @Composable
    private fun BoxScope.TextFieldFrame(
        scope: ExposedDropdownMenuBoxScope,
        cornerShape: Shape,
        backgroundColor: Color,
        focusRequester: FocusRequester,
        enabled: Boolean,
        searchEnabled: Boolean,
        icon: ImageVector?,
        anchorSize: MutableState<Size>,
        isFocused: MutableState<Boolean>,
        expanded: MutableState<Boolean>,
        textFieldValue: MutableState<TextFieldValue>,
        searchQuery: MutableState<String>,
        label: String
    ) {
        val modifier = Modifier.fillMaxWidth()
        // This is remembered without keys, so the same lambda instance is reused across
        // recompositions. It keeps writing to the anchorSize state passed on first composition.
        val onPositioned = remember { { coordinates: LayoutCoordinates ->
            updateAnchorSize(anchorSize, coordinates)
        } }
        // menuAnchor is a member of ExposedDropdownMenuBoxScope, so it can only be reached inside
        // the scope. PrimaryEditable makes the field itself the typing target. The position
        // callback sits before the anchor so the measured size is that of the whole anchored
        // field.
        val anchored = scope.run {
            modifier.onGloballyPositioned(onPositioned)
                .menuAnchor(type = ExposedDropdownMenuAnchorType.PrimaryEditable)
        }.heightIn(min = fieldMinHeight(true))
        // Clip comes before background so the fill follows cornerShape. Modifier order decides
        // this.
        val framed = anchored.clip(cornerShape)
            .background(backgroundColor)
            .focusRequester(focusRequester)
            .onFocusChanged(remember(enabled) {
                { state: FocusState -> handleFocusChange(enabled, isFocused, expanded, state) }
            })

        val value = currentTextFieldValue(textFieldValue)
        // When disabled or when search is off, the field only displays and anchors the menu;
        // typing is refused.
        val isReadOnly = !enabled || !searchEnabled
        TextField(
            value = value, enabled = enabled, onValueChange = remember(searchEnabled, enabled) {
                { v: TextFieldValue -> handleValueChange(searchEnabled, enabled, expanded, textFieldValue, searchQuery, v) }
            }, modifier = framed,
            readOnly = isReadOnly,
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
            label = { labelContent(label, isFocused, textFieldValue) },
            leadingIcon = icon?.let { iv -> { iconContent(iv, isFocused) } },
            trailingIcon = { expandIcon(expanded) },
            singleLine = true,
            colors = TextFieldDefaults.colors(focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                errorContainerColor = Color.Transparent,
                cursorColor = MaterialTheme.colorScheme.onSurface,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent)
        )
    }


    @Composable
    private fun FlowRowScope.SelectedTags(
        selectedItems: List<SimpleListItem>,
        enabled: Boolean,
        onSelectedItemsChange: (List<SimpleListItem>) -> Unit
    ) {
        selectedItems.forEach { item ->
            val onRemove = remember(onSelectedItemsChange, selectedItems, item) {
                { removeItem(item, onSelectedItemsChange, selectedItems) }
            }
            MultiDropdownTag(text = item.name, onRemove = onRemove, enabled = enabled)
        }
    }

    private fun removeItem(
        item: SimpleListItem,
        onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
        selectedItems: List<SimpleListItem>
    ) {
        // Only the id is passed on, so the tag is matched by id, not by instance.
        removeSelection(onSelectedItemsChange, selectedItems, item.id)
    }

    // Closes the menu and clears the focus.
    private fun dismissMenu(
        focusManager: FocusManager,
        expanded: MutableState<Boolean>
    ) {
        setExpanded(expanded, false)
        // Passing true forces focus to clear even if a focused child would otherwise keep it.
        focusManager.clearFocus(true)
    }

    @Composable
    private fun ItemText(item: SimpleListItem) {
        Text(item.name)
    }

    private fun selectItem(
        item: SimpleListItem,
        selectedItems: List<SimpleListItem>,
        onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
        closeOnSelect: Boolean,
        focusManager: FocusManager,
        textFieldValue: MutableState<TextFieldValue>,
        searchQuery: MutableState<String>,
        refreshTrigger: MutableState<Int>,
        expanded: MutableState<Boolean>
    ) {
        // The item is already a SimpleListItem, so no conversion is needed here.
        addSelection(
            selectedItems,
            onSelectedItemsChange,
            closeOnSelect,
            focusManager,
            textFieldValue,
            searchQuery,
            refreshTrigger,
            expanded,
            item
        )
    }

    /**
     * Each select* variant converts a response into a SimpleListItem with the same id. It then
     * shares one addSelection path, so closing, clearing and refreshing behave identically for
     * every kind.
     */
    private fun selectProduct(
        selectedItems: List<SimpleListItem>,
        onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
        closeOnSelect: Boolean,
        focusManager: FocusManager,
        textFieldValue: MutableState<TextFieldValue>,
        searchQuery: MutableState<String>,
        refreshTrigger: MutableState<Int>,
        expanded: MutableState<Boolean>,
        product: ProductItemResponse
    ) {
        val item = SimpleListItem(id = product.id, name = product.name)
        addSelection(
            selectedItems,
            onSelectedItemsChange,
            closeOnSelect,
            focusManager,
            textFieldValue,
            searchQuery,
            refreshTrigger,
            expanded,
            item
        )
    }

    private fun selectSource(
        selectedItems: List<SimpleListItem>,
        onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
        closeOnSelect: Boolean,
        focusManager: FocusManager,
        textFieldValue: MutableState<TextFieldValue>,
        searchQuery: MutableState<String>,
        refreshTrigger: MutableState<Int>,
        expanded: MutableState<Boolean>,
        source: SourceItemResponse
    ) {
        // A source's visible name is built from both its name and accountingCode, so two sources
        // with the same name can still be told apart.
        val item = SimpleListItem(
            id = source.id,
            name = sourceDisplayName(source.name, source.accountingCode)
        )
        addSelection(
            selectedItems,
            onSelectedItemsChange,
            closeOnSelect,
            focusManager,
            textFieldValue,
            searchQuery,
            refreshTrigger,
            expanded,
            item
        )
    }

    private fun selectProject(
        selectedItems: List<SimpleListItem>,
        onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
        closeOnSelect: Boolean,
        focusManager: FocusManager,
        textFieldValue: MutableState<TextFieldValue>,
        searchQuery: MutableState<String>,
        refreshTrigger: MutableState<Int>,
        expanded: MutableState<Boolean>,
        project: ProjectItemResponse
    ) {
        val item = SimpleListItem(id = project.id, name = project.name)
        addSelection(
            selectedItems,
            onSelectedItemsChange,
            closeOnSelect,
            focusManager,
            textFieldValue,
            searchQuery,
            refreshTrigger,
            expanded,
            item
        )
    }

    private fun selectGroup(
        selectedItems: List<SimpleListItem>,
        onSelectedItemsChange: (List<SimpleListItem>) -> Unit,
        closeOnSelect: Boolean,
        focusManager: FocusManager,
        textFieldValue: MutableState<TextFieldValue>,
        searchQuery: MutableState<String>,
        refreshTrigger: MutableState<Int>,
        expanded: MutableState<Boolean>,
        group: GroupItemResponse
    ) {
        val item = SimpleListItem(id = group.id, name = group.name)
        addSelection(
            selectedItems,
            onSelectedItemsChange,
            closeOnSelect,
            focusManager,
            textFieldValue,
            searchQuery,
            refreshTrigger,
            expanded,
            item
        )
    }

}
