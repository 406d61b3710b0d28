/*
 * Wraps a Material 3 FilterChip as a one-line selectable chip. Long labels are cut with an
 * ellipsis, and a check icon appears only while the chip is selected. The unselected background
 * uses the theme's lowest surface container color. A hand hover cursor is added only while the
 * chip is enabled.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextOverflow

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectionFilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The hand cursor is chained onto the caller's modifier only when enabled, so a disabled chip
    // keeps the default pointer; the caller's modifier is kept in both cases.
    val chipModifier = if (enabled) {
        modifier.pointerHoverIcon(PointerIcon.Hand)
    } else {
        modifier
    }

    // Only the unselected container color is overridden; all other chip colors stay at the
    // FilterChipDefaults values.
    val chipColors = FilterChipDefaults.filterChipColors(
        containerColor = MaterialTheme.colorScheme.surfaceContainerLowest
    )

    FilterChip(
        selected = selected,
        onClick = onClick,
        label = {
            Text(
                text = text,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        },
        modifier = chipModifier,
        enabled = enabled,
        leadingIcon = if (selected) {
            {
                // The icon slot gets null rather than an empty lambda when unselected, so no
                // leading space is reserved.
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                )
            }
        } else null,
        colors = chipColors
    )
}
