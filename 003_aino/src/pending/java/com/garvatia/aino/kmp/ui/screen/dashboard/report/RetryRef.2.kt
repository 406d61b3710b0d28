package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-arity reference. invoke casts the receiver to LazyPagingItems and calls retry, which
 * re-runs failed loads.
 */
internal class RetryRef(
    receiver0: Any?,
) : FunctionReferenceImpl(
    0,
    receiver0,
    LazyPagingItems::class.java,
    "retry",
    "retry()V",
    0,
),
    Function0<Unit> {
    public override operator fun invoke() {
        (this.receiver as LazyPagingItems<*>).retry()
    }
}
