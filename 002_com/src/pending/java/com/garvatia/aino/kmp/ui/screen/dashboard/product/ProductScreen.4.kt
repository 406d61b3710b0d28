package com.garvatia.aino.kmp.ui.screen.dashboard.product

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.Minus
import com.adamglin.phosphoricons.bold.Plus
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.utils.formatDecimal

import io.github.kormium.decimal.Decimal

// Plus button, tappable quantity text with its edit menu, and minus button in one row.
@Composable
private fun ProductSelectionQuantityControl(
    modifier: Modifier = Modifier,
    quantity: Decimal,
    isEditing: Boolean,
    onEdit: () -> Unit,
    onDismiss: () -> Unit,
    onQuantityChange: (Decimal) -> Unit,
    onIncrease: () -> Unit,
    onDecrease: () -> Unit,
    unitName: String,
    platform: Platform,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Plus sits before the quantity and minus after it; Row mirrors this order in
        // right-to-left layouts.
        SelectionQuantityButton(
            icon = PhosphorIcons.Bold.Plus,
            containerColor = LocalColorScheme.current.oliveGreenContainer,
            contentColor = LocalColorScheme.current.onOliveGreenContainer,
            onClick = onIncrease,
        )
        // Weight with fill = false lets this Box take at most the width left over by the two
        // buttons without stretching to fill it, and widthIn keeps it at least 40dp wide.
        Box(
            modifier = Modifier
                .weight(1f, fill = false)
                .widthIn(min = 40.dp)
        ) {
            // With maxLines = 1, long quantities shrink step by step from the titleSmall size down
            // to 6sp instead of wrapping. Clipping comes before clickable so the press ripple
            // follows the rounded corners, and padding comes after it so the padded area is also
            // tappable.
            BasicText(
                // Negative quantities are shown as zero.
                text = quantity.coerceAtLeast(Decimal.ZERO).formatDecimal(),
                modifier = Modifier
                    .widthIn(min = 40.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onEdit)
                    .pointerHoverIcon(PointerIcon.Hand)
                    .padding(horizontal = 2.dp, vertical = 4.dp),
                style = MaterialTheme.typography.titleSmall.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                ),
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = 6.sp,
                    maxFontSize = MaterialTheme.typography.titleSmall.fontSize,
                ),
            )
            // The menu gets the raw quantity, so it can see a negative value while the text above
            // shows zero.
            ProductSelectionQuantityMenu(
                isEditing,
                quantity,
                unitName,
                platform,
                onDismiss,
                onQuantityChange,
            )
        }
        SelectionQuantityButton(
            icon = PhosphorIcons.Bold.Minus,
            containerColor = LocalColorScheme.current.rosewoodContainer,
            contentColor = LocalColorScheme.current.onRosewoodContainer,
            onClick = onDecrease,
        )
    }
}
