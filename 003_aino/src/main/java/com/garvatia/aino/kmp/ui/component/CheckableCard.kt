/*
 * The whole row, not the check box, takes the click: toggleable calls onCheckedChange with the
 * inverse of isChecked and reports a checkbox role, while the Checkbox only shows the state. No
 * state is kept, so the check flips only when the caller passes the new isChecked back.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/** A card with an icon, a title and a check box; a click anywhere on it toggles the check. */
@Composable
fun CheckableCard(
    title: String,
    icon: ImageVector? = null,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enable: Boolean = true,
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        // The caller's modifier goes on the card and the row starts from a fresh Modifier;
        // toggleable comes before padding, so the padded edges are clickable too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .toggleable(isChecked, enabled = enable, role = Role.Checkbox, onValueChange = onCheckedChange)
                .padding(horizontal = 12.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(icon, null, Modifier.size(22.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                // The gap comes with the icon, so without one the title starts right at the row's
                // padding.
                Spacer(Modifier.width(10.dp))
            }
            // weight(1f) gives the title the free width and pushes the check box to the end of the
            // row.
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
            // A null handler stops this box from taking clicks of its own, so a tap is handled
            // once, by the row; enable is passed as well so it draws the same disabled look.
            Checkbox(checked = isChecked, onCheckedChange = null, enabled = enable)
        }
    }
}
