/*
 * Provides a composable with an empty body, so calling it emits no UI at all.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.membership

import androidx.compose.runtime.Composable

internal object ComposableSingletonsMembershipScreenKt {
    // Empty composable content slot.
    @Composable
    fun emptyContent() {
    }
}
