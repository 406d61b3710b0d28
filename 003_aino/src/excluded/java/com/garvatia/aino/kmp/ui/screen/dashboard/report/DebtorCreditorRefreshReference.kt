/*
 * A no-argument function object that calls refresh on the held paging items.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems

/**
 * The star projection lets this wrapper take a paging list of any item type.
 */
private class DebtorCreditorRefreshReference(private val pagingItems: LazyPagingItems<*>) :
    () -> Unit {
    override fun invoke() = pagingItems.refresh()
}
