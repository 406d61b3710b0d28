/*
 * Exposes a paging list's retry of failed loads as a no-argument function value.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems

private class GeneralLedgerAccountPanelRetry(
    private val items: LazyPagingItems<*>
) : () -> Unit {
    override fun invoke() = items.retry()
}
