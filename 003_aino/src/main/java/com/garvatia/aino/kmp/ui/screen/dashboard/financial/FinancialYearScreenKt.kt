/*
 * Declares FinancialYearContent, a composable with no parameters whose body draws nothing.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.financial

import androidx.compose.runtime.Composable

@Composable
fun FinancialYearContent() {
}
