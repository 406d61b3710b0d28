/*
 * Keeps one reusable composable lambda whose only work is calling ChangeMobileNumberContent
 * without arguments.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$ChangeMobileNumberScreenKt` {
    /**
     * The lambda is built once with key -1429748261 and tracking off, then cast unchecked to a
     * two-argument function.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$_1429748261`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1429748261, false,
        @Composable {
            ChangeMobileNumberContent()
        }) as Function2<Composer, Int, Unit>
}
