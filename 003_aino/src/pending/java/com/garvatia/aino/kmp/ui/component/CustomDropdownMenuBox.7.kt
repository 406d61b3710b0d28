package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.MagnifyingGlass

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> CustomMultiDropdownMenuBox(
    label: String,
    enabled: Boolean = true,
    searchEnabled: Boolean = true,
    modifier: Modifier = Modifier,
    options: Set<T> = emptySet(),
    errorMessage: String? = null,
    maxMenuItemShow: Int = 3,
    defaultValue: Set<T>? = null,
    isReadOnlyKeyboard: Boolean = true,
    onValueChange: (Set<T>) -> Unit = {},
    itemDescription: @Composable ColumnScope.(menuModifier: Modifier, item: T) -> Unit = {_,_ ->},
    onNotFoundItemAction: (() -> Unit)? = null,
    addOption: ((value: String, onSuccess: T.()->Unit) -> Unit)? = null,
) {
    // State
    var expanded by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }
    var isFocused by remember { mutableStateOf(false) }
    var menuAnchorBounds by remember { mutableStateOf(IntRect.Zero) }
    var anchorSize by remember { mutableStateOf(IntSize.Zero) }
    var textFieldValue by remember { mutableStateOf(TextFieldValue("")) }
    val textFieldFocusRequester = remember { FocusRequester() }

    // Remembered once so the button keeps its identity if it is moved to another slot. Clicking
    // only requests focus on the text field, and that focus change is what opens the menu.
    val searchButton = remember {
        movableContentOf {
            AppBarButton(
                iconSize = 18.dp,
                enabled = enabled && searchEnabled,
                icon = PhosphorIcons.Bold.MagnifyingGlass,
                onClick = { textFieldFocusRequester.requestFocus() }
            )
        }
    }

    // Ignored while disabled, so a disabled menu can't be opened this way.
    fun toggleExpanded() {
        if (enabled.not()) return
        expanded = expanded.not()
    }

    // Window position is rounded to whole pixels, e.g. (10.6, 20.4) becomes (11, 20).
    fun updateMenuAnchorBounds(coordinates: LayoutCoordinates) {
        menuAnchorBounds = IntRect(
            offset = coordinates.positionInWindow().round(),
            size = coordinates.size
        )
    }

    fun updateAnchorSize(coordinates: LayoutCoordinates) {
        anchorSize = coordinates.size
    }

    // A disabled field never records focus, so the label and icons keep their unfocused colours.
    fun onFocusChanged(state: FocusState) {
        if (!enabled) return
        isFocused = state.isFocused

        // Auto-expand dropdown when field gains focus
        if (state.isFocused && !expanded) {
            expanded = true
        }
    }

    @Composable
    fun FocusTintedIcon(icon: ImageVector) {
        val modifier = Modifier.size(24.dp)
        val color = if (isFocused) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurface
        }

        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = modifier,
            tint = color
        )
    }

    // Edits are dropped entirely when search or the field is disabled, so the field keeps its old
    // text. Typing also opens a closed menu, and the query always mirrors the field's text.
    fun onSearchValueChange(newValue: TextFieldValue) {
        if (!searchEnabled || !enabled) return
        if (!expanded) {
            expanded = true
        }
        textFieldValue = newValue
        searchQuery = newValue.text
    }

    @Composable
    fun FieldLabel() {
        // The label shrinks to 12sp while focused or holding non-blank text. Whitespace-only text
        // counts as empty and keeps 13sp.
        val fontSize = if (isFocused || textFieldValue.text.isNotBlank()) {
            12.sp
        } else {
            13.sp
        }
        val color = if (isFocused) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }

        Text(
            text = label,
            color = color,
            fontSize = fontSize
        )
    }

    @Composable
    fun TrailingDropdownIcon() {
        val modifier = Modifier.padding(horizontal = 6.dp, vertical = 5.dp)
        ExposedDropdownMenuDefaults.TrailingIcon(
            expanded = expanded,
            modifier = modifier
        )
    }
}
