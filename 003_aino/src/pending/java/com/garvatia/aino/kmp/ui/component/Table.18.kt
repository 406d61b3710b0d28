package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Fill
import com.adamglin.phosphoricons.fill.CaretDown
import com.adamglin.phosphoricons.fill.CaretLeft
import com.adamglin.phosphoricons.fill.CaretRight
import com.garvatia.aino.kmp.ui.model.TableColumn

// Draws the cell of a tree-table row: an indent for the nesting level, an
// expand/collapse caret (or an equally wide gap for leaves) and the label.
@Composable
internal fun RowScope.RowColumnTreeContent(
    text: String,
    level: Int,
    hasChildren: Boolean,
    isExpanded: Boolean,
    onToggle: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    columnConfig: TableColumn,
    isLast: Boolean = false,
    contentColor: Color
) {
    // The last row is bold and drawn at 75% alpha, for both the caret and the text.
    val alpha = if (isLast) 0.75f else 1.0f
    val fontWeight = if (isLast) FontWeight.Bold else null
    val textStyle = MaterialTheme.typography.bodyMedium
    // Only the label text is clickable, not the whole row.
    val linkModifier = if (onClick != null) {
        Modifier.clickable {
            onClick()
        }
    } else {
        Modifier
    }
    Surface(color = Color.Transparent) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 6.dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each nesting level indents by 14dp, so level 3 gives 42dp. At level 0 the spacer has
            // no width, but spacedBy still adds its 8dp gap, which keeps the caret position the
            // same at every level.
            Spacer(modifier = Modifier.width((level * 14).dp))
            if (hasChildren) {
                val toggleIcon: ImageVector = if (isExpanded) {
                    PhosphorIcons.Fill.CaretDown
                } else {
                    // The collapsed caret points toward the reading direction.
                    if (LocalLayoutDirection.current == LayoutDirection.Rtl) PhosphorIcons.Fill.CaretLeft else PhosphorIcons.Fill.CaretRight
                }
                IconButton(
                    onClick = remember(onToggle) { { onToggle?.invoke() } },
                    modifier = Modifier.size(32.dp),
                    enabled = onToggle != null
                ) {
                    Icon(
                        imageVector = toggleIcon,
                        contentDescription = null,
                        tint = contentColor.copy(alpha = alpha),
                        modifier = Modifier.size(16.dp)
                    )
                }
            } else {
                // This gap matches the 32dp caret button, so leaf labels line up with sibling
                // labels that have a caret.
                Spacer(modifier = Modifier.width(32.dp))
            }
            // The weight makes the label take only the width left after the indent and caret, so
            // long text is cut with an ellipsis on one line.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                Text(
                    text = text,
                    modifier = linkModifier,
                    color = contentColor.copy(alpha = alpha),
                    fontWeight = fontWeight,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = textStyle
                )
            }
        }
    }
}
