/*
 * Keeps two composable lambdas that show an inventory report display type's title: one with the
 * caller's modifier and theme color, one plain.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garvatia.aino.data.model.InventoryReportDisplayType

internal object `ComposableSingletons$InventoryReportScreenKt` {
    /**
     * onSurface is read from MaterialTheme at composition, so the color tracks the current scheme.
     */
    val `lambda$-1173549119`: @Composable (Modifier, InventoryReportDisplayType) -> Unit = { modifier, displayType ->
        Text(title(displayType), modifier, MaterialTheme.colorScheme.onSurface)
    }
    /**
     * The Int parameter is unused, and the text keeps default styling.
     */
    val `lambda$-1976425954`: @Composable (InventoryReportDisplayType, Int) -> Unit = { displayType, _ ->
        Text(title(displayType))
    }
}
