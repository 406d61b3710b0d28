/*
 * Wraps LazyPagingItems as a no-argument callback that calls refresh, reloading the paged data.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems

private class LedgerScreenRefresh(private val pagingItems: LazyPagingItems<*>) : () -> Unit {
    override fun invoke() {
        pagingItems.refresh()
    }
}
