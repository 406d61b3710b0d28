/*
 * A generic drop-down selector. The caller supplies the items, the selected index and two
 * composables, one drawing the closed value and one each list row, while the open flag is held
 * inside. A pick closes the list before reporting the item and its index. The caller must feed the
 * new index back for the closed view to change.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A selector showing the item at [selectedIndex] through [selectedItemFactory]; a click opens the
 * list of [items], each drawn by [dropdownItemFactory], and a pick is handed to [onItemSelected].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> Spinner(
    modifier: Modifier = Modifier,
    dropdownModifier: Modifier = Modifier,
    enabled: Boolean = true,
    items: List<T>,
    selectedIndex: Int,
    onItemSelected: (T, Int) -> Unit,
    selectedItemFactory: @Composable (T, Int) -> Unit,
    dropdownItemFactory: @Composable (T, Int) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    // A click anywhere on the box opens the list; when disabled the click is ignored but the arrow
    // still shows.
    Box(modifier = modifier.clickable(enabled = enabled) { expanded = true }) {
        Row(modifier = Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // An index outside the list, such as -1, shows only the arrow.
            items.getOrNull(selectedIndex)?.let { selectedItemFactory(it, selectedIndex) }
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
        }
        // Tapping outside the menu closes it without a pick.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }, modifier = dropdownModifier) {
            items.forEachIndexed { index, item ->
                DropdownMenuItem(
                    text = { dropdownItemFactory(item, index) },
                    onClick = {
                        expanded = false
                        onItemSelected(item, index)
                    }
                )
            }
        }
    }
}
