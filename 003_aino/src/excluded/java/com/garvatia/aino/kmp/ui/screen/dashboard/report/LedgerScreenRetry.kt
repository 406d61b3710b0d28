/*
 * Wraps LazyPagingItems as a no-argument callback that calls retry, re-attempting loads that
 * failed.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems

private class LedgerScreenRetry(private val pagingItems: LazyPagingItems<*>) : () -> Unit {
    override fun invoke() {
        pagingItems.retry()
    }
}
