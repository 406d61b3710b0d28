/*
 * Lays out a list item's metadata as short segments, each an optional icon plus text, separated by
 * thin vertical dividers and wrapping onto new lines when width runs out. The segment-list
 * overload drops empty segments, then renders each remaining one inside the slot-based flow row,
 * which sets line spacing and vertical centering. Two modifier extensions add a hand cursor and
 * click handling only when a callback is given, so items without an action get no hover or ripple
 * feedback.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * With a null onClick the receiver is returned unchanged, so the element gains no click semantics,
 * cursor change or ripple.
 */
fun Modifier.listItemClickModifier(
    onClick: (() -> Unit)?
): Modifier = if (onClick != null) {
    pointerHoverIcon(PointerIcon.Hand)
        .clickable(onClick = onClick)
} else {
    this
}

fun Modifier.listItemLinkModifier(
    onClick: (() -> Unit)?
): Modifier = if (onClick != null) {
    // Clip comes before clickable so the ripple stays inside the 6dp rounded corners. Padding
    // comes after, inside the clickable area, so a clickable element grows by 12dp in width and
    // 8dp in height. A null onClick adds no padding, so its element is that much smaller.
    pointerHoverIcon(PointerIcon.Hand)
        .clip(RoundedCornerShape(6.dp))
        .clickable(onClick = onClick)
        .padding(horizontal = 6.dp, vertical = 4.dp)
} else {
    this
}

/**
 * Plain Text whose only addition is the link modifier, so it is clickable only when onClick is
 * non-null.
 */
@Composable
fun ListItemLinkText(
    text: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
    color: Color = MaterialTheme.colorScheme.onSurface,
    fontSize: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip
) {
    Text(
        text = text,
        modifier = modifier.listItemLinkModifier(onClick),
        color = color,
        fontSize = fontSize,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = overflow,
        style = style
    )
}

@Composable
fun ListItemInfoFlowRow(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Horizontal spacing is zero because the gaps between segments come from the divider and the
    // segment Row's spacing. The 10dp applies only between wrapped lines.
    FlowRow(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        itemVerticalAlignment = Alignment.CenterVertically,
        content = {
            content()
        }
    )
}

@Composable
fun ListItemInfoFlowRow(
    segments: List<ListItemInfoSegment>,
    modifier: Modifier = Modifier
) {
    // A segment is kept if its text has a non-whitespace character or it has an icon. For example,
    // text "  " with no icon is dropped and leaves no gap.
    val visibleSegments = segments.filter { segment ->
        segment.text.isNotBlank() || segment.icon != null
    }

    ListItemInfoFlowRow(modifier = modifier) {
        // A divider follows every visible segment except the last. With three visible segments,
        // indices 0 and 1 get one and index 2 does not. Indexing the filtered list keeps a dropped
        // trailing segment from leaving a dangling divider.
        visibleSegments.forEachIndexed { index, segment ->
            ListItemInfoSegmentContent(
                segment = segment,
                showDivider = index < visibleSegments.lastIndex
            )
        }
    }
}

@Composable
fun ListItemInfoSegmentContent(
    segment: ListItemInfoSegment,
    showDivider: Boolean = false
) {
    val contentColor = segment.color ?: MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only this inner Row carries the click modifier, so the divider next to it is not part of
        // the clickable area.
        Row(
            modifier = Modifier.listItemLinkModifier(segment.onClick),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (segment.containerColor != null) {
                // An icon-only pill gets equal 5dp padding and a larger 16dp icon, giving a
                // near-circular badge. With text, the padding is 6dp by 1dp and the icon is 14dp.
                val iconOnly = segment.text.isBlank() && segment.icon != null
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(segment.containerColor, CircleShape)
                        .padding(
                            horizontal = if (iconOnly) 5.dp else 6.dp,
                            vertical = if (iconOnly) 5.dp else 1.dp
                        ),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    segment.icon?.let { icon ->
                        Icon(
                            imageVector = icon,
                            contentDescription = null,
                            modifier = Modifier.size(if (iconOnly) 16.dp else 14.dp),
                            tint = segment.iconTint ?: contentColor
                        )
                    }
                    // Inside a pill the text is held to one line with an ellipsis. The plain
                    // branch below sets no line limit, so its text can wrap.
                    if (segment.text.isNotBlank()) {
                        Text(
                            text = segment.text,
                            color = contentColor,
                            style = MaterialTheme.typography.labelMedium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            } else {
                segment.icon?.let { icon ->
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = segment.iconTint ?: contentColor
                    )
                }
                if (segment.text.isNotBlank()) {
                    Text(
                        text = segment.text,
                        color = contentColor,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }

        if (showDivider) {
            ListItemInfoDivider()
        }
    }
}

@Composable
fun ListItemInfoDivider() {
    // Each gap between segments is the outer Row's 6dp spacing, then 14dp padding, the 1dp line
    // and another 14dp padding.
    VerticalDivider(
        modifier = Modifier
            .height(8.dp)
            .padding(horizontal = 14.dp),
        thickness = 1.dp,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
