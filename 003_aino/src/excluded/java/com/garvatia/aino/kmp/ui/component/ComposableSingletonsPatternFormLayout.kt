/*
 * Holds two composable lambdas: one with an empty ColumnScope body, and one that renders
 * PatternFormLayout with no arguments.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * The body is empty, so invoking it inside a Column adds no children.
 */
@Suppress("ktlint:standard:function-naming")
internal val lambda1091125725: @Composable ColumnScope.() -> Unit = {
}

@Suppress("ktlint:standard:function-naming")
internal val lambda1554489758: @Composable () -> Unit = {
    PatternFormLayout()
}
