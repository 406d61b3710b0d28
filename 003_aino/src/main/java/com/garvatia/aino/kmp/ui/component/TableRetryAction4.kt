/*
 * A callable wrapper that retries failed loads on the held LazyPagingItems.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.paging.compose.LazyPagingItems

private class TableRetryAction4(private val pagingItems: LazyPagingItems<*>) : () -> Unit {
    override fun invoke() {
        pagingItems.retry()
    }
}
