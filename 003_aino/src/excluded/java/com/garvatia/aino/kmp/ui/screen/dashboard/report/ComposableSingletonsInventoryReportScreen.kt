/*
 * Holds two fixed composable lambdas that show an inventory display type as its title text, one
 * taking a modifier and one taking an index.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.model.InventoryReportDisplayType

object `ComposableSingletons$InventoryReportScreenKt` {

    /**
     * Uses the caller's modifier and the theme's on-surface color.
     */
    internal val `lambda$-1173549119`: @Composable (Modifier, InventoryReportDisplayType) -> Unit =
        { itemModifier, itemDisplay ->
            Text(
                modifier = itemModifier,
                text = itemDisplay.title(),
                color = MaterialTheme.colorScheme.onSurface,
            )
        }

    /**
     * The Int argument is unused, so only the title is shown, with default styling.
     */
    internal val `lambda$-1976425954`: @Composable (InventoryReportDisplayType, Int) -> Unit =
        { inventoryReportDisplayType, _ ->
            Text(
                text = inventoryReportDisplayType.title(),
            )
        }
}
