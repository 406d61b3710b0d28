package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.kmp.ui.model.ListViewType
import com.garvatia.aino.kmp.ui.model.TableColumn

/**
 * Without a provider, cells fall back to the horizontal TABLE layout.
 */
private val LocalTableListViewType: ProvidableCompositionLocal<ListViewType> = compositionLocalOf { ListViewType.TABLE }

/**
 * Renders one cell of a table row. The layout depends on the current table list view type:
 * in [ListViewType.TABLE_VERTICAL] the cell is a rounded card (hidden entirely when [isVisible] is false),
 * in [ListViewType.TABLE] a centered box followed by a divider unless it is the last column,
 * and otherwise a centered column.
 */
@Composable
fun RowScope.RowColumnContent(
	columnConfig: TableColumn, isVisible: Boolean = true, isLast: Boolean = false, content: @Composable () -> Unit = {}
) {
	val listViewType = LocalTableListViewType.current
	// In vertical mode a hidden cell emits nothing; the other modes ignore isVisible and always
	// render the cell.
	if (listViewType == ListViewType.TABLE_VERTICAL && !isVisible) return
	if (listViewType == ListViewType.TABLE_VERTICAL) {
		// Clip and background use the same 12dp shape, so content stays inside the rounded card.
		Column(
			modifier = Modifier
				.clip(RoundedCornerShape(12.dp))
				.background(
					color = MaterialTheme.colorScheme.surfaceContainerHigh, shape = RoundedCornerShape(12.dp)
				)
				.padding(horizontal = 10.dp, vertical = 6.dp),
			verticalArrangement = Arrangement.Center,
			horizontalAlignment = Alignment.Start
		) {
			if (columnConfig.showTitleInVertical) {
				// Vertical mode shows the column title as a small label above the value.
				Text(
					text = columnConfig.titleKey(),
					color = MaterialTheme.colorScheme.onSurfaceVariant,
					fontSize = 12.sp,
					style = MaterialTheme.typography.bodySmall
				)
				Spacer(Modifier.height(4.dp))
			}
			content()
		}
	} else if (listViewType == ListViewType.TABLE) {
		Box(
			modifier = tableColumnModifier(columnConfig), contentAlignment = Alignment.Center
		) { content() }
		// Dividers go only between cells, so a row of 4 columns gets 3 dividers and the last cell
		// has no trailing divider.
		if (!isLast) {
			RowColumnDivider()
		}
	} else {
		// Any view type other than TABLE and TABLE_VERTICAL lands here, with no dividers between
		// cells.
		Column(
			modifier = tableColumnModifier(columnConfig),
			verticalArrangement = Arrangement.Center,
			horizontalAlignment = Alignment.CenterHorizontally
		) { content() }
	}
}
