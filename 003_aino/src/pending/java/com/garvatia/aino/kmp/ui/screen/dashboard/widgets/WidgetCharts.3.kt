package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.utils.stringResource
import io.github.kormium.decimal.Decimal
import io.github.kormium.decimal.RoundingMode

// Small icon button; shows the hand cursor on hover only while enabled.
@Composable
private fun ChartButton(icon: ImageVector, label: String, enabled: Boolean = true, onClick: () -> Unit) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(30.dp).then(if (enabled) Modifier.pointerHoverIcon(PointerIcon.Hand) else Modifier),
        enabled = enabled,
    ) { Icon(icon, contentDescription = label) }
}

/**
 * Formats a compact dashboard amount: [value] divided by [divisor], truncated to one decimal place.
 */
fun compactDashboardAmount(value: Decimal, divisor: Decimal): String =
    value.div(divisor, 1, RoundingMode.DOWN).toPlainString()

// Abbreviates large amounts with billion, million or thousand suffixes.
@Composable
private fun compactMoney(value: Decimal): String = when {
    // Thresholds are checked from largest to smallest, so reordering them would label
    // 2_500_000_000 as thousands. abs() gives negative amounts the same suffix as positive ones.
    value.abs() >= Decimal.of(1_000_000_000) -> stringResource(TextKey.chart_billions, compactDashboardAmount(value, Decimal.of(1_000_000_000)))
    // For example, 1_999_999 becomes "1.9" with the millions suffix because DOWN truncates toward
    // zero instead of rounding up. Likewise, -1_250_000 becomes "-1.2".
    value.abs() >= Decimal.of(1_000_000) -> stringResource(TextKey.chart_millions, compactDashboardAmount(value, Decimal.of(1_000_000)))
    value.abs() >= Decimal.of(1_000) -> stringResource(TextKey.chart_thousands, compactDashboardAmount(value, Decimal.of(1_000)))
    else -> value.dashboardQuantityText()
}
