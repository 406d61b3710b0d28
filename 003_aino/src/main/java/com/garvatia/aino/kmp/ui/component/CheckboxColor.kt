/*
 * The box is built from modifiers alone: the fill colour and the check mark both follow isChecked,
 * and a tap hands the opposite value to onCheckedChange. It keeps no state, so it changes only
 * when the caller passes the new isChecked back. It has no enabled parameter, so it always reacts
 * to taps.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Check

/**
 * A filled checkbox: a boxSize square in the primary colour with a check mark of iconSize when
 * checked, an empty square otherwise. padding goes around the square.
 */
@Composable
fun CheckboxColor(
    modifier: Modifier = Modifier,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    padding: PaddingValues = PaddingValues(0.dp),
    boxSize: Dp = 24.dp,
    iconSize: Dp = 18.dp,
) {
    // Order matters here: padding before size keeps the padding outside the square, clip before
    // background gives the fill its 6 dp corners, and the hover cursor and toggleable come after
    // padding, so only the square itself shows the hand and takes taps.
    Box(
        modifier = modifier
            .padding(padding)
            .size(boxSize)
            .clip(RoundedCornerShape(6.dp))
            .background(
                if (isChecked) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.surfaceContainerHighest
            )
            .pointerHoverIcon(PointerIcon.Hand)
            .toggleable(value = isChecked, role = Role.Checkbox, onValueChange = onCheckedChange),
        contentAlignment = Alignment.Center,
    ) {
        // Unchecked, the square stays empty and only its background colour marks the state.
        if (isChecked) {
            // onPrimary is the content colour for the primary fill; with no description, the
            // toggleable's checkbox role carries the meaning.
            Icon(
                imageVector = PhosphorIcons.Bold.Check,
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }
}
