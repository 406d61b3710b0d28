package com.garvatia.aino.kmp.ui.component

import androidx.compose.runtime.Composable

/**
 * Empty composable lambdas created once, so callers reuse the same no-op content.
 */
internal object ComposableSingletonsTabKt {
        // Empty composable content
        internal val lambda1: @Composable () -> Unit = {}

        // Empty composable content
        internal val lambda2: @Composable () -> Unit = {}
    }
