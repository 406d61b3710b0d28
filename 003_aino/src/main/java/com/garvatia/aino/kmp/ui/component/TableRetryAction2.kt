/*
 * A callable wrapper that retries failed loads of the LazyPagingItems it holds.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.paging.compose.LazyPagingItems

private class TableRetryAction2(private val pagingItems: LazyPagingItems<*>) : () -> Unit {
    override fun invoke() {
        pagingItems.retry()
    }
}
