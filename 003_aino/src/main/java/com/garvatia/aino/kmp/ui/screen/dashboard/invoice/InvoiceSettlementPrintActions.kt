/*
 * Renders the print actions for an invoice settlement screen as a row of tappable cards: an
 * invoice card is always shown, and a receipt voucher card is added only when showReceipt is true.
 * Each card is drawn by the private SettlementPrintActionCard, which takes its colors, enabled
 * flag and click handler from the caller and switches to neutral theme colors when it is disabled.
 * The row measures at intrinsic minimum height and every card fills that height and takes an equal
 * width share, so visible cards line up in size. Clicks go straight to the caller's lambdas, and
 * no state is held here.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Duotone
import com.adamglin.phosphoricons.duotone.Printer
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.theme.LocalColorScheme
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.getPhosphorIconsBoldCaretEnd

/**
 * Visibility and enablement are independent: with showReceipt true and canPrintReceipt false, the
 * receipt card still appears but is greyed out and ignores clicks.
 */
@Composable
fun InvoiceSettlementPrintActions(
    showReceipt: Boolean,
    canPrintInvoice: Boolean,
    canPrintReceipt: Boolean,
    onPrintInvoice: () -> Unit,
    onPrintReceipt: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colorScheme = LocalColorScheme.current
    // IntrinsicSize.Min paired with fillMaxHeight on each child makes both cards take the taller
    // card's height, for example when one title wraps to two lines and the other does not.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SettlementPrintActionCard(
            title = stringResource(TextKey.invoice),
            containerColor = colorScheme.navyBlueContainer,
            contentColor = colorScheme.onNavyBlueContainer,
            enabled = canPrintInvoice,
            onClick = onPrintInvoice,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        )

        // When this card is skipped, the invoice card's weight(1f) is the only weight in the row,
        // so it spans the full width.
        if (showReceipt) {
            SettlementPrintActionCard(
                title = stringResource(TextKey.receipt_voucher),
                containerColor = colorScheme.forestGreenContainer,
                contentColor = colorScheme.onForestGreenContainer,
                enabled = canPrintReceipt,
                onClick = onPrintReceipt,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            )
        }
    }
}

@Composable
private fun SettlementPrintActionCard(
    title: String,
    containerColor: Color,
    contentColor: Color,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Disabled cards fall back to neutral theme colors
    val background = if (enabled) {
        containerColor
    } else {
        MaterialTheme.colorScheme.surfaceContainerHigh
    }
    val foreground = if (enabled) {
        contentColor
    } else {
        // The disabled foreground already carries alpha 0.38, and the later alpha tweaks reuse
        // foreground.alpha in that case so the caret and subtitle are not brightened again.
        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
    }
    // The enabled and disabled color slots receive the same precomputed values, so the colors
    // chosen above are what appears in both states, not Card's own disabled styling.
    Card(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier
            .pointerHoverIcon(
                if (enabled) PointerIcon.Hand else PointerIcon.Default,
            )
            .semantics(mergeDescendants = false) {
                // Exposes the clickable card to accessibility services as a button without merging
                // its child texts into one node.
                role = Role.Button
            },
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = background,
            contentColor = foreground,
            disabledContainerColor = background,
            disabledContentColor = foreground,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp,
            pressedElevation = 1.dp,
            focusedElevation = 4.dp,
            hoveredElevation = 0.dp,
        ),
    ) {
        // heightIn(min = 164.dp) sets a floor that still lets content grow. The gradient starts at
        // the background mixed 25% toward the theme surface and ends at the pure background color,
        // running along Compose's default diagonal for linearGradient.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .heightIn(min = 164.dp)
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            lerp(
                                start = background,
                                stop = MaterialTheme.colorScheme.surface,
                                fraction = 0.25f,
                            ),
                            background,
                        ),
                    ),
                )
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp, Alignment.Top),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Both icons pass a null contentDescription, so screen readers skip them and the
                // title text describes the action.
                Icon(
                    imageVector = PhosphorIcons.Duotone.Printer,
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .background(
                            color = foreground.copy(alpha = 0.08f),
                            shape = RoundedCornerShape(16.dp),
                        )
                        .padding(10.dp),
                    tint = foreground,
                )

                // Enabled cards dim the caret to 65% opacity of the content color, while disabled
                // cards keep the 0.38 alpha unchanged.
                Icon(
                    imageVector = getPhosphorIconsBoldCaretEnd(),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = foreground.copy(alpha = if (enabled) 0.65f else foreground.alpha),
                )
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                // Enabled cards show the subtitle at 78% opacity so it reads as secondary to the
                // bold title. Disabled cards leave it at the shared 0.38.
                Text(
                    text = stringResource(TextKey.export_and_print),
                    style = MaterialTheme.typography.bodyMedium,
                    color = foreground.copy(alpha = if (enabled) 0.78f else foreground.alpha),
                )
            }
        }
    }
}

/**
 * Previews the two-card layout with both actions enabled and no-op click handlers, inside
 * AinoTheme so that LocalColorScheme supplies the container colors.
 */
@Preview
@Composable
private fun InvoiceSettlementPrintActionsPreview() {
    AinoTheme {
        InvoiceSettlementPrintActions(
            showReceipt = true,
            canPrintInvoice = true,
            canPrintReceipt = true,
            onPrintInvoice = {},
            onPrintReceipt = {},
        )
    }
}
