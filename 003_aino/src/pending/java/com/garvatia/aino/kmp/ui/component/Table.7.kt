package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.BankName
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableColumn
import org.jetbrains.compose.resources.painterResource

/**
 * Defaults to TABLE when no provider sets it. The cell composables below read it to choose between
 * vertical and table layouts.
 */
val LocalTableListViewType = compositionLocalOf { ListViewType.TABLE }

/**
 * اگر [onClick] تعریف شود، متن قابل‌کلیک می‌شود.
 */
@Composable
fun RowScope.RowColumnLinkContent(
    text: String?,
    onClick: (() -> Unit)?,
    textAlign: TextAlign = TextAlign.Center,
    columnConfig: TableColumn,
    isLast: Boolean = false,
) {
    val listViewType = LocalTableListViewType.current
    // False only in the vertical layout when text is null or blank. In every other layout the cell
    // is always marked visible, even when empty.
    val isVisible = !(
            listViewType == ListViewType.TABLE_VERTICAL &&
                    (text.isNullOrBlank())
            )
    val resolvedTextAlign = when {
        // The vertical layout and widened columns always start-align, overriding the textAlign
        // argument.
        listViewType == ListViewType.TABLE_VERTICAL || columnConfig.increaseWidth -> TextAlign.Start
        else -> textAlign
    }
    // Modifier order matters here. The clip comes before clickable so the press ripple stays
    // inside the rounded corners. The padding comes after clickable so the padded area also takes
    // clicks.
    val linkModifier = if (onClick != null) {
        Modifier
            .pointerHoverIcon(PointerIcon.Hand)
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 4.dp)
    } else {
        Modifier
    }
    val textColor = if (onClick != null) {
        androidx.compose.material3.MaterialTheme.colorScheme.primary
    } else {
        androidx.compose.material3.MaterialTheme.colorScheme.onSurface
    }
    // Used only in the horizontal branch. The inner box wraps the text, so textAlign alone cannot
    // move it across the cell; this outer alignment does. Any alignment other than End, including
    // Start without increaseWidth, ends up centred.
    val tableCellAlignment = when {
        listViewType == ListViewType.TABLE_VERTICAL -> Alignment.CenterStart
        columnConfig.increaseWidth -> Alignment.CenterStart
        resolvedTextAlign == TextAlign.End -> Alignment.CenterEnd
        else -> Alignment.Center
    }
    RowColumnContent(
        columnConfig = columnConfig,
        isVisible = isVisible,
        isLast = isLast,
    ) {
        if (listViewType == ListViewType.TABLE_VERTICAL) {
            Box(
                modifier = Modifier
                    .then(linkModifier)
            ) {
                text?.let {
                    Text(
                        text = it,
                        color = textColor,
                        style = androidx.compose.material3.MaterialTheme.typography.bodyLarge,
                        textAlign = TextAlign.Start,
                    )
                }
            }
        } else {
            Box(
                modifier = Modifier
                    .fillMaxWidth(),
                contentAlignment = tableCellAlignment,
            ) {
                Box(
                    modifier = Modifier
                        .then(linkModifier),
                    contentAlignment = Alignment.Center,
                ) {
                    text?.let {
                        // Table cells stay on one line and end in an ellipsis. The vertical layout
                        // lets the text wrap.
                        Text(
                            text = it,
                            color = textColor,
                            style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                            textAlign = resolvedTextAlign,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun RowScope.RowColumnBankContent(
    name: String?,
    bankImage: BankName?,
    columnConfig: TableColumn,
    isLast: Boolean = false,
) {
    val listViewType = LocalTableListViewType.current
    // Hidden in the vertical layout only when there is neither a non-blank name nor an image.
    // Either one alone keeps the cell.
    val isVisible = !(
            listViewType == ListViewType.TABLE_VERTICAL &&
                    (name.isNullOrBlank() && bankImage == null)
            )
    RowColumnContent(
        columnConfig = columnConfig,
        isVisible = isVisible,
        isLast = isLast,
    ) {
        if (listViewType == ListViewType.TABLE_VERTICAL) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.Small),
            ) {
                // Nothing is drawn when bankImage or its icon is null. The icon is 48dp here and
                // 24dp in the table layout.
                bankImage?.icon?.let { resourceId ->
                    Image(
                        painter = painterResource(
                            resIdOf(resourceId)
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(48.dp)
                    )
                }
                name?.let {
                    Text(
                        text = it,
                        color = Color.White,
                        style = TextStyle(
                            fontSize = MaterialTheme.typography.bodyMedium.fontSize,
                        ),
                        textAlign = TextAlign.Start,
                    )
                }
            }
        } else {
            // The table layout shows only the bank icon. The name is drawn only in the vertical
            // layout.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                bankImage?.icon?.let { resourceId ->
                    Image(
                        painter = painterResource(
                            resIdOf(resourceId)
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
        }
    }
}

/**
 * محتوای ستون وضعیت: متن با رنگ [color] روی پس‌زمینه‌ی [background].
 */
@Composable
fun RowScope.RowColumnStatusContent(
    text: String?,
    color: Color = androidx.compose.material3.MaterialTheme.colorScheme.onPrimaryContainer,
    background: Color = androidx.compose.material3.MaterialTheme.colorScheme.primaryContainer,
    columnConfig: TableColumn,
    isLast: Boolean = false,
) {
    val listViewType = LocalTableListViewType.current
    val isVisible = !(
            listViewType == ListViewType.TABLE_VERTICAL &&
                    (text.isNullOrBlank())
            )
    RowColumnContent(
        columnConfig = columnConfig,
        isVisible = isVisible,
        isLast = isLast,
    ) {
        Box(
            modifier = Modifier
                .offset(y = (-2).dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Clip precedes background so the fill gets the rounded corners. The 120dp cap
            // together with maxLines 1 makes a long status end in an ellipsis instead of widening
            // the badge.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(2.dp))
                    .background(background)
                    .widthIn(max = 120.dp)
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                text?.let {
                    Text(
                        text = it,
                        color = color,
                        style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.Start,
                    )
                }
            }
        }
    }
}

@Composable
fun RowScope.RowColumnCheckBoxContent(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    columnConfig: TableColumn,
    isLast: Boolean = false,
) {
    // No isVisible is passed, so the checkbox cell gets the same visibility in every layout.
    RowColumnContent(
        columnConfig = columnConfig,
        isLast = isLast,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(),
            contentAlignment = Alignment.CenterStart,
        ) {
            // A null onCheckedChange leaves the checkbox drawn but not toggleable.
            Checkbox(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = CheckboxDefaults.colors(
                    checkedColor = androidx.compose.material3.MaterialTheme.colorScheme.primary,
                ),
            )
        }
    }
}
