package com.garvatia.aino.kmp.ui.screen.profile

import androidx.paging.compose.LazyPagingItems

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to LazyPagingItems.retry, used as the retry action of the session list.
internal class LazyPagingItemsRetry(
    receiver: LazyPagingItems<*>,
) : FunctionReferenceImpl(
    0,
    receiver,
    LazyPagingItems::class.java,
    "retry",
    "retry()V",
    0,
), () -> Unit {
    /**
     * Casts the stored receiver back to LazyPagingItems, so retry runs on the list this reference
     * was bound to.
     */
    override fun invoke() {
        (receiver as LazyPagingItems<*>).retry()
    }
}
