/*
 * Keeps one composable lambda that calls SignUpContent with no arguments, created once along with
 * the object.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$SignUpScreenKt` {
    /**
     * It uses key 274010142 with tracking off, and the suppression covers the unchecked generic
     * cast.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$274010142`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        274010142, false,
        @Composable {
            SignUpContent()
        }) as Function2<Composer, Int, Unit>
}
