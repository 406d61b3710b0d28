/*
 * A no-argument function object that asks the held paging items to retry any failed loads.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems

private class DebtorCreditorRetryReference(private val pagingItems: LazyPagingItems<*>) :
    () -> Unit {
    override fun invoke() = pagingItems.retry()
}
