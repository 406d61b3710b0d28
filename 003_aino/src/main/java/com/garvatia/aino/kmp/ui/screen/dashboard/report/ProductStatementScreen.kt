/*
 * Declares ProductStatementContent, a composable with an empty body that emits nothing when
 * called.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable

@Composable
fun ProductStatementContent() {
}
