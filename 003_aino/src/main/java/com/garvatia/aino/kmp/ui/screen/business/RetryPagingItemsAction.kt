/*
 * Packs a retry of the given paging items into a no-argument callback object.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.paging.compose.LazyPagingItems

private class RetryPagingItemsAction(private val receiver: LazyPagingItems<*>) : () -> Unit {
    override fun invoke() {
        receiver.retry()
    }
}
