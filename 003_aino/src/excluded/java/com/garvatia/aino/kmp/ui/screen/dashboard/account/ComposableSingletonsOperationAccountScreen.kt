/*
 * Holds one stored composable lambda that shows OperationAccountContent with no arguments.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.account

import androidx.compose.runtime.Composable

object ComposableSingletonsOperationAccountScreen {
    val `lambda-1978955634`: @Composable () -> Unit = { OperationAccountContent() }
}
