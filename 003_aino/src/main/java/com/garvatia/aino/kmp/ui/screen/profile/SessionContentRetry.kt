/*
 * Turns a paging list's retry into a no-argument function. Each invoke asks the given
 * LazyPagingItems to retry.
 */
package com.garvatia.aino.kmp.ui.screen.profile

import androidx.paging.compose.LazyPagingItems

private class SessionContentRetry(
    private val pagingItems: LazyPagingItems<*>
) : Function0<Unit> {

    override fun invoke() {
        pagingItems.retry()
    }
}
