/*
 * Keeps one shared composable lambda that draws nothing, for use as empty content.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.runtime.Composable

internal object ComposableSingletonsDashboardNavHost {
    // Content that renders nothing
    val emptyContent: @Composable () -> Unit = {}
}
