/*
 * Exposes a paging list's retry as a no-argument function value.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems

private class InventoryReportRetry(private val items: LazyPagingItems<*>) : () -> Unit {
    override fun invoke() = items.retry()
}
