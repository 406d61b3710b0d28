package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvatia.aino.kmp.ui.model.TableColumn

// Supplies the header checkbox state to header columns.
private val LocalTableHeaderSelection = compositionLocalOf { TableHeaderSelection() }

/**
 * Renders one header cell: the header checkbox when checkbox is true, otherwise the title text. A
 * column spacer follows unless isLast is set.
 */
@Composable
fun RowScope.HeaderColumnContent(
    columnConfig: TableColumn,
    checkbox: Boolean = false,
    textAlign: TextAlign = TextAlign.Center,
    isLast: Boolean = false,
    title: String? = null,
) {
    Column(
        modifier = tableColumnModifier(columnConfig),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (checkbox) {
                val headerSelection = LocalTableHeaderSelection.current
                // A null onClick leaves the checkbox shown but not clickable, so disabled
                // selection still shows its state.
                TriStateCheckbox(
                    state = headerSelection.state,
                    onClick = headerSelection.onClick.takeIf { headerSelection.enabled },
                    modifier = when {
                        // The hand cursor appears only when the checkbox is clickable.
                        headerSelection.enabled -> Modifier.pointerHoverIcon(PointerIcon.Hand)
                        else -> Modifier
                    },
                )
            } else {
                // An explicit title takes precedence over the column's titleKey(). Long titles
                // stop at two lines with an ellipsis.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 5.dp),
                    text = (title ?: columnConfig.titleKey()),
                    style = MaterialTheme.typography.bodyLarge.copy(lineHeight = 22.sp),
                    textAlign = textAlign,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    color = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
        }
    }

    // The spacer goes only between cells, so the last column leaves no trailing gap.
    if (isLast.not()) {
        RowColumnSpace()
    }
}
