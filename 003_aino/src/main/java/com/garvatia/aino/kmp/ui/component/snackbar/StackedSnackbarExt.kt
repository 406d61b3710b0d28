/*
 * Builds a StackedSnakbarHostState bound to the composition's coroutine scope and keeps that state
 * across recompositions.
 */
package com.garvatia.aino.kmp.ui.component.snackbar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

@Composable
fun rememberStackedSnackbarHostState(
    maxStack: Int = Int.MAX_VALUE,
    animation: StackedSnackbarAnimation = StackedSnackbarAnimation.Bounce,
): StackedSnakbarHostState {
    val scope = rememberCoroutineScope()
    // A change in maxStack, animation or scope replaces the state with a new instance.
    return remember(maxStack, animation, scope) {
        StackedSnakbarHostState(
            coroutinesScope = scope,
            animation = animation,
            maxStack = maxStack,
        )
    }
}
