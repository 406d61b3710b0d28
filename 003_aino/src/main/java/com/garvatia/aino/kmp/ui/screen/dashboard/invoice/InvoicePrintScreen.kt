/*
 * A composable with an empty body, so calling it emits no UI.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import androidx.compose.runtime.Composable

@Composable
fun InvoicePrintContent() {
}
