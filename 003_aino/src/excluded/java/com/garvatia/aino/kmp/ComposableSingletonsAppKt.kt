/*
 * Holds two composable lambdas that each draw the Material 3 default bottom-sheet drag handle,
 * ready to pass as a drag-handle slot.
 */
package com.garvatia.aino.kmp

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
internal object `ComposableSingletons$AppKt` {
    // Default drag handle for the bottom sheets in App
    internal val `lambda$_2025342288`: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }

    /**
     * Same content as the lambda above; both render an identical handle.
     */
    internal val `lambda$_225663033`: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
