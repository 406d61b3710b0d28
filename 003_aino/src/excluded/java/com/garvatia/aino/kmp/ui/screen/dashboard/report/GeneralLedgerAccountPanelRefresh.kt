/*
 * Exposes a paging list's refresh as a no-argument function value for callers.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems

private class GeneralLedgerAccountPanelRefresh(
    private val items: LazyPagingItems<*>
) : () -> Unit {
    override fun invoke() = items.refresh()
}
