/*
 * Holds a single composable lambda that draws SignInContent with no arguments and is kept for
 * reuse.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$SignInScreenKt` {


    /**
     * Key 755616980 identifies the lambda to the runtime, and the cast to a Composer-and-Int
     * function is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$755616980`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        755616980, false,
        @Composable {
            SignInContent()
        }) as Function2<Composer, Int, Unit>

}
