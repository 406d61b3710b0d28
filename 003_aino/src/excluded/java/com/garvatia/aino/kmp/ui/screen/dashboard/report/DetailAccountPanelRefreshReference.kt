/*
 * Calls refresh on the wrapped LazyPagingItems each time this no-argument function object runs.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems

private class DetailAccountPanelRefreshReference(private val items: LazyPagingItems<*>) :
    () -> Unit {
    override fun invoke() = items.refresh()
}
