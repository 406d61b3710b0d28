/*
 * Holds a single composable lambda that draws ChangeAccountInformationContent with no arguments,
 * and the same instance is returned on every read.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$ChangeAccountInformationScreenKt` {
    /**
     * The lambda is built with key 1487817191 and tracking off, then cast unchecked to a function
     * that takes a Composer and an Int.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$1487817191`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1487817191, false,
        @Composable {
            ChangeAccountInformationContent()
        }) as Function2<Composer, Int, Unit>
}
