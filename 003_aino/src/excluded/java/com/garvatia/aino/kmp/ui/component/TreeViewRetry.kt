package com.garvatia.aino.kmp.ui.component

import androidx.paging.compose.LazyPagingItems
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to LazyPagingItems.retry used by the tree view's retry action.
private class TreeViewRetry(receiver: Any) : FunctionReferenceImpl(0, receiver, LazyPagingItems::class.java, "retry", "retry()V", 0), Function0<Unit> {
    fun retryItems() {
        (receiver as LazyPagingItems<*>).retry()
    }
    /**
     * The receiver must be a LazyPagingItems, or the cast throws ClassCastException.
     */
    override fun invoke() {
        retryItems()
    }
}
