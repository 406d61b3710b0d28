/*
 * Wraps a paging items handle in a no-argument function that calls retry.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.paging.compose.LazyPagingItems

private class BackupTabContentRetry(
    private val items: LazyPagingItems<*>,
) : () -> Unit {
    override fun invoke() {
        items.retry()
    }
}
