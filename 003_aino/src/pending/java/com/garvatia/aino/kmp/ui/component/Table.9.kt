package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.garvatia.aino.kmp.ui.model.TableColumn

@Composable
fun RowScope.RowColumnIconContent(
    icon: ImageVector?,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    backgroundColor: Color = MaterialTheme.colorScheme.surfaceContainer,
    columnConfig: TableColumn,
    isLast: Boolean = false,
) {
    RowColumnContent(
        columnConfig = columnConfig,
        isLast = isLast,
    ) {
        // A null icon still renders an empty cell through RowColumnContent, so the column keeps
        // its place in the row.
        icon?.let {
            TableColumnIconBadge(
                icon = it,
                contentColor = contentColor,
                backgroundColor = backgroundColor,
            )
        }
    }
}

@Composable
private fun TableColumnIconBadge(
    icon: ImageVector,
    contentColor: androidx.compose.ui.graphics.Color,
    backgroundColor: androidx.compose.ui.graphics.Color,
) {
    Box(
        modifier = Modifier
            .size(28.dp)
            .clip(CircleShape)
            .background(color = backgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
            tint = contentColor,
        )
    }
}
