/*
 * Declares a parameterless composable, ExplorerAccountContent, whose body emits no UI.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable

@Composable
fun ExplorerAccountContent() {

}
