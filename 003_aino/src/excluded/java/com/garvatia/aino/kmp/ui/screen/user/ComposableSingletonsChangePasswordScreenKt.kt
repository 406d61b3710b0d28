/*
 * Provides one shared composable lambda that renders ChangePasswordContent with no arguments,
 * created once when the object is initialized.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$ChangePasswordScreenKt` {
    /**
     * The Int parameter of the cast type carries Compose change flags, and the key is 456108363
     * with tracking off.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$456108363`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        456108363, false,
        @Composable {
            ChangePasswordContent()
        }) as Function2<Composer, Int, Unit>
}
