package com.garvatia.aino.kmp.ui.component

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableColumn

// List view type the table rows are laid out for.
private val LocalTableListViewType: ProvidableCompositionLocal<ListViewType> =
    compositionLocalOf { ListViewType.TABLE }

@Composable
fun RowScope.HeaderGroupContent(
    title: String,
    columns: List<TableColumn>,
    textAlign: TextAlign = TextAlign.Center,
    isLast: Boolean = false
) {
    // Group width is the sum of its column widths in dp, so columns of 80 and 120 give a 200.dp
    // header; an empty list gives zero width.
    val totalWidth: Int = columns.sumOf { it.width }
    Column(
        modifier = Modifier.width(totalWidth.dp).fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            title,
            style = MaterialTheme.typography.bodyLarge.copy(lineHeight = 22.sp),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 5.dp),
            textAlign = textAlign,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
    // The divider goes only between groups, so the last group has none trailing it.
    if (!isLast) {
        RowColumnSpace()
    }
}

@Composable
fun RowContent(
    isSelected: Boolean = false,
    isLight: Boolean = false,
    tableRowClickEnabled: Boolean = true,
    onClick: () -> Unit = {},
    content: @Composable RowScope.() -> Unit = {}
) {
    // With no provided value this falls back to TABLE.
    val listViewType = LocalTableListViewType.current

    // Light rows use the lowest surface tones and dark rows the higher ones; selection shifts each
    // to the next tone.
    val containerColor = if (isLight) {
        if (isSelected) MaterialTheme.colorScheme.surfaceContainerLow else MaterialTheme.colorScheme.surfaceContainerLowest
    } else {
        if (isSelected) MaterialTheme.colorScheme.surfaceContainerHighest else MaterialTheme.colorScheme.surfaceContainer
    }

    // heightIn sets only a 60.dp minimum, so rows can grow, and animateContentSize animates that
    // change.
    val modifier =
        Modifier.fillMaxWidth().heightIn(60.dp).animateContentSize()

    // Table layouts only get a clickable row when row clicks are enabled.
    if (listOf(ListViewType.TABLE, ListViewType.TABLE_VERTICAL).contains(listViewType) && !tableRowClickEnabled) {
        MyBox(
            modifier = modifier,
            backgroundColor = containerColor,
            cornerSize = 15.dp,
        ) {
            // Content is composed only for TABLE and TABLE_VERTICAL; any other type leaves the box
            // empty.
            if (listViewType == ListViewType.TABLE_VERTICAL) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    content = content
                )

            } else if (listViewType == ListViewType.TABLE) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    content = content
                )
            }
        }
    } else {
        // Non-table view types always land here, so their rows stay clickable whatever
        // tableRowClickEnabled says.
        ClickBox(
            modifier = modifier,
            cornerSize = 15.dp,
            backgroundColor = containerColor,
            onClick = onClick
        ) {
            if (listViewType == ListViewType.TABLE_VERTICAL) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    content = content
                )

            } else if (listViewType == ListViewType.TABLE) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    content = content
                )
            }
        }
    }
}
