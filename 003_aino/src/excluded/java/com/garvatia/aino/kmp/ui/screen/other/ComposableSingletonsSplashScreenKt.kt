/*
 * Keeps one stored composable lambda whose only work is calling SplashContact().
 */
package com.garvatia.aino.kmp.ui.screen.other

import androidx.compose.runtime.Composable

internal object ComposableSingletonsSplashScreenKt {

    val lambda: @Composable (() -> Unit) = {
        SplashContact()
    }
}
