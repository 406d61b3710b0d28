/*
 * Wraps a paging list's retry call as a bound, zero-argument callback, which reissues loads that
 * failed.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Shares its shape with the refresh reference and differs only in method name and signature.
 */
internal class InvoiceSummaryByContactRetryRef(target: Any) : 
    FunctionReferenceImpl(
        0,
        target,
        LazyPagingItems::class.java,
        "retry",
        "retry()V",
        0
    ), Function0<Unit> {
	/**
	 * The target must be a LazyPagingItems, or this cast throws.
	 */
	override fun invoke() {
		(receiver as LazyPagingItems<*>).retry()
	}
}
