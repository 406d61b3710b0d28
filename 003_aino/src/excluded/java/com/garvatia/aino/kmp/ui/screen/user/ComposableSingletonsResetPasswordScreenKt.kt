/*
 * Stores one composable lambda instance that calls ResetPasswordContent with no arguments and is
 * reused on every access.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$ResetPasswordScreenKt` {


    /**
     * It is created by composableLambdaInstance with key -329025130 and tracked set to false, then
     * cast unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$_329025130`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -329025130, false,
        @Composable {
            ResetPasswordContent()
        }) as Function2<Composer, Int, Unit>
}
