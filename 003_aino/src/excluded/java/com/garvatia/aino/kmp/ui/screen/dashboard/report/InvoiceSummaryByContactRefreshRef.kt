/*
 * Wraps a paging list's refresh call as a bound, zero-argument callback object that a report
 * screen can pass around.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and the signature refresh()V describe the referenced method, and target is stored as its
 * receiver.
 */
internal class InvoiceSummaryByContactRefreshRef(target: Any) : 
    FunctionReferenceImpl(
        0,
        target,
        LazyPagingItems::class.java,
        "refresh",
        "refresh()V",
        0
    ), Function0<Unit> {
	/**
	 * Casts the stored target back, so any target that is not a LazyPagingItems throws
	 * ClassCastException here.
	 */
	override fun invoke() {
		(receiver as LazyPagingItems<*>).refresh()
	}
}
