/*
 * Keeps one composable lambda in a singleton object; invoking it renders OperationSourceContent
 * with no arguments.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.source

import androidx.compose.runtime.Composable

public object `ComposableSingletons$OperationSourceScreenKt` {
    @Suppress("ObjectPropertyName", "ClassName", "NamedArguments")
    internal val `lambda$-474907772`: @Composable () -> Unit = {
        OperationSourceContent()
    }
}
