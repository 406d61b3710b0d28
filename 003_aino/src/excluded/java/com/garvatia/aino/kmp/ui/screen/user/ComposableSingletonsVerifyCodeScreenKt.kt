/*
 * Provides one shared composable lambda that renders VerifyCodeContent with no arguments each time
 * it is invoked.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$VerifyCodeScreenKt` {
    /**
     * It is built with key 2112594320 and tracking off, then cast unchecked to take a Composer and
     * an Int.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$2112594320`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2112594320, false,
        @Composable {
            VerifyCodeContent()
        }) as Function2<Composer, Int, Unit>
}
