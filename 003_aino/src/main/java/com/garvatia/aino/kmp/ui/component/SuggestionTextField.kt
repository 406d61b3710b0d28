/*
 * Wraps CustomTextField with a non-focusable suggestion menu shown under it while it has focus.
 * The matches are recomputed from value and suggestions on every composition. A chosen suggestion
 * is only reported: the field text is left as it is until the caller changes value.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.window.PopupProperties

/**
 * A text field that offers the suggestions containing what is typed while it has focus; choosing
 * one hands it to onSuggestionClick.
 */
@Composable
fun SuggestionTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    maxLength: Int = Int.MAX_VALUE,
    suggestions: List<String> = emptyList(),
    onSuggestionClick: (String) -> Unit = {},
    onFocusChanged: (Boolean) -> Unit = {},
) {
    val isFocused = remember { mutableStateOf(false) }
    // Empty text matches every suggestion. A suggestion exactly equal to the text is left out, so
    // once the text equals one it drops from the list.
    val matches = suggestions.filter { it.contains(value.text.trim(), ignoreCase = true) && it != value.text }
    Box(modifier = modifier) {
        CustomTextField(
            modifier = Modifier.onFocusChanged { state ->
                isFocused.value = state.isFocused
                onFocusChanged(state.isFocused)
            },
            value = value,
            onValueChange = onValueChange,
            label = label,
            maxLength = maxLength,
        )
        // Dismissing clears the local focus flag, which hides the menu until focus changes again.
        DropdownMenu(
            expanded = isFocused.value && matches.isNotEmpty(),
            onDismissRequest = { isFocused.value = false },
            properties = PopupProperties(focusable = false),
        ) {
            matches.forEach { suggestion ->
                DropdownMenuItem(text = { Text(suggestion) }, onClick = { onSuggestionClick(suggestion) })
            }
        }
    }
}
