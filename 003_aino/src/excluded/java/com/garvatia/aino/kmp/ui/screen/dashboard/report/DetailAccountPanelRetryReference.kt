/*
 * Forwards each call to retry on the wrapped paging items, whatever their item type.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems

private class DetailAccountPanelRetryReference(private val items: LazyPagingItems<*>) : () -> Unit {
    override fun invoke() = items.retry()
}
