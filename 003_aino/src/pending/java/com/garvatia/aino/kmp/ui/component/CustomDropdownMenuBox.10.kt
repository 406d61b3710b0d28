package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.XCircle

// Content of a multi-dropdown tag: the single-line label followed by a remove button.
@Composable
private fun MultiDropdownTagContent(
    text: String,
    enabled: Boolean,
    onRemove: () -> Unit,
) {
    // The end padding is only 2dp because the 26dp button already leaves (26 − 16) / 2 = 5dp of
    // space around its 16dp icon.
    Row(
        modifier = Modifier.padding(start = 10.dp, top = 3.dp, end = 2.dp, bottom = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A single line with ellipsis keeps every tag the same height, so long labels are cut off
        // instead of wrapping.
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // Removal follows the tag's enabled flag, so a disabled dropdown can't drop tags.
        SquareIconButton(
            imageVector = PhosphorIcons.Regular.XCircle,
            size = 26.dp,
            iconSize = 16.dp,
            iconTint = MaterialTheme.colorScheme.onSurface,
            enabled = enabled,
            onClick = onRemove,
        )
    }
}

// The dropdown search field can't take focus while the dropdown is selection-only.
private fun FocusProperties.applySelectionOnlyFocus(selectionOnly: State<Boolean>) {
    // The State is read here, not captured earlier as a Boolean, so each evaluation uses the
    // current selection-only flag.
    canFocus = !selectionOnly.value
}
