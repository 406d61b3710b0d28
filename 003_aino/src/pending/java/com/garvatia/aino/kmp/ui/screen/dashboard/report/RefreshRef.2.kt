package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-arity reference. invoke casts the receiver to LazyPagingItems and calls refresh, which
 * reloads paging data from the start.
 */
internal class RefreshRef(
    receiver0: Any?,
) : FunctionReferenceImpl(
    0,
    receiver0,
    LazyPagingItems::class.java,
    "refresh",
    "refresh()V",
    0,
),
    Function0<Unit> {
    public override operator fun invoke() {
        (this.receiver as LazyPagingItems<*>).refresh()
    }
}
