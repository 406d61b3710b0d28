/*
 * A no-argument function object that passes each call straight through to the paging items' retry.
 */
package com.garvatia.aino.kmp.ui.screen.business

import androidx.paging.compose.LazyPagingItems

private class LazyPagingItemsRetry(
    private val receiver: LazyPagingItems<*>,
) : () -> Unit by receiver::retry
