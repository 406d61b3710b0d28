/*
 * A function object that, when invoked, asks its paging items to retry failed loads.
 */
package com.garvatia.aino.kmp.ui.component

import androidx.paging.compose.LazyPagingItems

private class TableRetryAction3(private val pagingItems: LazyPagingItems<*>) : () -> Unit {
    override fun invoke() {
        pagingItems.retry()
    }
}
