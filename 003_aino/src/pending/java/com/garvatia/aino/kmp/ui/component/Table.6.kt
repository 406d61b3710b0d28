package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.LocalPlatformContext
import coil3.compose.SubcomposeAsyncImage
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableColumn

// Layout mode of the surrounding table, read by the cell composables.
private val LocalTableListViewType = compositionLocalOf { ListViewType.TABLE }

@Composable
fun RowScope.RowColumnImageContent(
    url: String,
    headers: NetworkHeaders,
    image: Long,
    columnConfig: TableColumn,
    isLast: Boolean = false,
    error: Painter? = null,
    placeholder: Painter? = null,
    onClick: (() -> Unit)? = null
) = RowColumnContent(
    columnConfig = columnConfig,
    isLast = isLast
) {
    Box(
        modifier = Modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        SubcomposeAsyncImage(
            modifier = Modifier
                .size(image.toInt().dp)
                .clip(MaterialTheme.shapes.extraSmall)
                .then(
                    if (onClick != null) {
                        Modifier.pointerHoverIcon(PointerIcon.Hand).clickable(onClick = onClick)
                    } else {
                        Modifier
                    }
                ),
            model = ImageRequest.Builder(context = LocalPlatformContext.current)
                .data(url)
                .httpHeaders(headers)
                .crossfade(true)
                .build(),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            loading = placeholder?.let { painter -> {
                Image(
                    painter = painter,
                    contentDescription = null,
                    contentScale = ContentScale.Crop
                )
            }},
            error = error?.let { painter -> {
                Image(
                    painter = painter,
                    contentDescription = null,
                    contentScale = ContentScale.Crop
                )
            }}
        )
    }
}

@Composable
fun RowScope.RowColumnTextContent(
    text: String?,
    textAlign: TextAlign = TextAlign.Center,
    color: Color = MaterialTheme.colorScheme.onSurface,
    columnConfig: TableColumn,
    isLast: Boolean = false
) {
    val tableListViewType = LocalTableListViewType.current
    RowColumnContent(
        columnConfig = columnConfig,
        // In the vertical layout, empty cells are hidden.
        isVisible = if (tableListViewType == ListViewType.TABLE_VERTICAL) {
            // Null or blank text hides the whole cell here, so no empty label is shown.
            !text.isNullOrBlank()
        } else {
            true
        },
        isLast = isLast
    ) {
        // The vertical layout and widened columns always start-align, overriding the textAlign
        // argument.
        val resolvedTextAlign = if (tableListViewType == ListViewType.TABLE_VERTICAL || columnConfig.increaseWidth) TextAlign.Start else textAlign
        // Only the table layout stretches text to the cell width; the vertical layout lets it wrap
        // to its own size.
        val textModifier = (if (tableListViewType == ListViewType.TABLE_VERTICAL) {
            Modifier
        } else {
            Modifier
                .fillMaxWidth()
        }).then(Modifier.padding(5.dp))
        Text(
            text = text ?: "",
            modifier = textModifier,
            textAlign = resolvedTextAlign,
            color = color,
            softWrap = true
        )
    }
}

@Composable
fun RowScope.RowColumnTreeContent(
    text: String,
    level: Int,
    hasChildren: Boolean,
    isExpanded: Boolean,
    onToggle: (() -> Unit)?,
    onClick: (() -> Unit)? = null,
    columnConfig: TableColumn,
    isLast: Boolean = false,
    contentColor: Color = MaterialTheme.colorScheme.onSurface
) {
    // Deeper levels fade out, and every level from 3 on, and any negative level, shares the 0.64
    // alpha.
    val alpha = when (level) {
        0 -> 1f
        1 -> 0.9f
        2 -> 0.78f
        else -> 0.64f
    }
    val textStyle = when (level) {
        0 -> MaterialTheme.typography.titleLarge.copy(fontSize = 18.sp)
        1 -> MaterialTheme.typography.titleMedium
        2 -> MaterialTheme.typography.bodyLarge
        else -> MaterialTheme.typography.bodyMedium
    }
    val fontWeight = when (level) {
        0 -> FontWeight.SemiBold
        1 -> FontWeight.Medium
        else -> FontWeight.Normal
    }
    // Clipping before clickable keeps the ripple inside the rounded shape; padding after clickable
    // makes the padded area part of the tap target.
    val linkModifier = if (onClick != null) {
        Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 4.dp)
    } else {
        Modifier
    }

    RowColumnContent(
        columnConfig = columnConfig,
        isLast = isLast
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = (10 + (level * 12)).dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            if (hasChildren) {
                // The arrow shows the collapse direction when expanded; with a null onToggle it
                // still takes taps but does nothing.
                Icon(
                    modifier = Modifier.size(18.dp).clickable { onToggle?.invoke() },
                    imageVector = if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    tint = contentColor.copy(alpha = alpha)
                )
            } else {
                // Leaf rows reserve the same 18dp as the toggle icon so their text lines up with
                // siblings that have children.
                Spacer(modifier = Modifier.size(18.dp))
            }
            Text(
                modifier = linkModifier,
                text = text,
                style = textStyle,
                fontWeight = fontWeight,
                color = contentColor.copy(alpha = alpha),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
