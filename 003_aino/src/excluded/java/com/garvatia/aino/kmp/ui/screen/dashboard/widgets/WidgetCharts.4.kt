/*
 * Shows one dashboard chart as a large rounded card, with a title row, a close button and the
 * chart plot below. WidgetChartSurface draws the card and puts WidgetChartContent inside it.
 * WidgetChartContent passes data, drawn, style, quantity and color on to WidgetChartPlot without
 * changing them. The close button only sets the shared expanded state to false and does not remove
 * anything from the screen itself.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.animation.core.snap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.garvatia.aino.data.model.DashboardChartStyle
import com.garvatia.aino.data.model.DashboardWidgetColor
import io.github.koalaplot.core.style.KoalaPlotTheme

// Content of the expanded chart card: the title row with its close control, and the chart plot.
@Composable
private fun WidgetChartContent(
    title: String,
    expanded: MutableState<Boolean>,
    data: List<ChartDataNumberUi>,
    drawn: List<DrawData>,
    style: DashboardChartStyle,
    quantity: Boolean,
    color: DashboardWidgetColor
) {
    // The 20 dp padding keeps the title row and plot away from the card edge, and the 12 dp
    // spacing separates the title row from the plot.
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium
            )
            // remember keeps one click lambda across recompositions, so the button gets the same
            // handler each time the card redraws.
            IconButton(
                onClick = remember { { expanded.value = false } },
                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "close"
                )
            }
        }
        // A snap animation spec makes the plot appear at its final state at once instead of
        // animating in.
        KoalaPlotTheme(animationSpec = snap()) {
            WidgetChartPlot(data, drawn, style, quantity, color)
        }
    }
}

@Composable
private fun WidgetChartSurface(
      title: String,
      expanded: MutableState<Boolean>,
      data: List<ChartDataNumberUi>,
      drawn: List<DrawData>,
      style: DashboardChartStyle,
      quantity: Boolean,
      color: DashboardWidgetColor
  ) {
      // The card fills a fraction of the space it is given, with further width and height limits,
      // 28 dp rounded corners and the theme's surface colour.
      Surface(
          modifier = Modifier.fillMaxSize(0.94f).widthIn(max = 1200.dp).heightIn(max = 850.dp),
          color = MaterialTheme.colorScheme.surface,
          shape = RoundedCornerShape(28.dp)
      ) {
          WidgetChartContent(title, expanded, data, drawn, style, quantity, color)
      }
  }
