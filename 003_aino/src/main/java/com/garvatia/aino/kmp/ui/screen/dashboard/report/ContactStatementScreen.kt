/*
 * Declares a contact statement composable whose body is empty, so calling it emits no UI.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.compose.runtime.Composable

@Composable
fun ContactStatementContent() {
}
