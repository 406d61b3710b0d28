/*
 * Draws a floating card for one dashboard chart datum and positions it within the chart area.
 * DashboardChartTooltip builds the card's visible rows and its accessibility description from the
 * same datum. It then hands that single card to a custom measure policy. The policy measures the
 * card against the container minus a margin and asks dashboardTooltipOffset where to place it
 * relative to an anchor. ChartTooltipValue renders each value row as a colour swatch, a caption
 * and a formatted number.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DashboardDatum
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal

@Composable
fun DashboardChartTooltip(
    point: DashboardDatum,
    quantity: Boolean,
    color: Color,
    anchor: Offset?,
    modifier: Modifier,
) {
    // The description mirrors the visible rows. A datum with a secondary value uses the two-value
    // text key, otherwise the single-value key is used; both format numbers through
    // dashboardValueText with the same quantity flag.
    val description = point.secondaryValue?.let { secondaryValue ->
        stringResource(
            TextKey.cash_flow_point,
            point.label,
            dashboardValueText(point.value, quantity),
            dashboardValueText(secondaryValue, quantity),
        )
    } ?: stringResource(TextKey.chart_point, point.label, dashboardValueText(point.value, quantity))
    val shape = RoundedCornerShape(14.dp)
    // Places the tooltip next to the anchor (or the chart centre), kept inside the chart bounds.
    val placementPolicy = remember(anchor) {
        // Keyed on anchor because it is the only outside value this lambda captures, so the policy
        // is rebuilt exactly when the anchor moves.
        MeasurePolicy { measurables, constraints ->
            val pointerClearance = 12.dp.roundToPx()
            val safeMargin = 6.dp.roundToPx()
            // The card may be any size up to the container less the margin on each side. For a 400
            // px wide chart where 6.dp rounds to 6 px, the card gets at most 388 px. The result is
            // clamped at zero so a tiny container never yields negative bounds, and widthIn(max =
            // 300.dp) on the card can narrow it further.
            val childConstraints = constraints.copy(
                minWidth = 0,
                maxWidth = (constraints.maxWidth - safeMargin * 2).coerceAtLeast(0),
                minHeight = 0,
                maxHeight = (constraints.maxHeight - safeMargin * 2).coerceAtLeast(0),
            )
            // single() throws unless exactly one child is emitted; the content lambda emits one
            // Column.
            val tooltip = measurables.single().measure(childConstraints)
            // The layout takes the full maximum size so the card can be placed anywhere in the
            // chart area.
            layout(constraints.maxWidth, constraints.maxHeight) {
                // With no anchor the container midpoint is used instead, e.g. (200, 150) for a 400
                // by 300 px area.
                val target =
                    anchor ?: Offset(constraints.maxWidth / 2f, constraints.maxHeight / 2f)
                // The same margin that shrank the child constraints is passed as inset, and the
                // 12.dp pointer clearance is passed as gap.
                val placement = dashboardTooltipOffset(
                    anchor = target,
                    size = IntSize(tooltip.width, tooltip.height),
                    container = IntSize(constraints.maxWidth, constraints.maxHeight),
                    gap = pointerClearance,
                    inset = safeMargin,
                )
                tooltip.place(placement.x, placement.y)
            }
        }
    }
    Layout(
        modifier = modifier,
        content = {
            Column(
                modifier = Modifier
                    .testTag("dashboard-chart-tooltip")
                    .semantics { contentDescription = description }
                    .widthIn(max = 300.dp)
                    .shadow(elevation = 8.dp, shape = shape)
                    .background(MaterialTheme.colorScheme.surfaceContainerHighest, shape)
                    .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = point.label,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelLarge,
                )
                // A secondary value marks the point as an incoming/outgoing pair and takes
                // precedence over the quantity flag. Otherwise quantity selects the quantity
                // caption, else amount.
                ChartTooltipValue(
                    label = stringResource(
                        when {
                            point.secondaryValue != null -> TextKey.incoming
                            quantity -> TextKey.quantity
                            else -> TextKey.amount
                        },
                    ),
                    value = point.value,
                    quantity = quantity,
                    color = color,
                )
                // This second row appears only for points with a secondary value, and it always
                // uses dashboardChartColors[3] rather than the caller's colour.
                point.secondaryValue?.let {
                    ChartTooltipValue(
                        label = stringResource(TextKey.outgoing),
                        value = it,
                        quantity = quantity,
                        color = dashboardChartColors[3],
                    )
                }
            }
        },
        measurePolicy = placementPolicy,
    )
}

@Composable
private fun ChartTooltipValue(label: String, value: Decimal, quantity: Boolean, color: Color) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(7.dp)
                .background(color, RoundedCornerShape(3.dp)),
        )
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Only the number is limited to one ellipsized line, so a long value is truncated instead
        // of wrapping.
        Text(
            text = dashboardValueText(value, quantity),
            style = MaterialTheme.typography.labelLarge,
            color = color,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
