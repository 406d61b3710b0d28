/*
 * Wraps the trade report's paging list retry as a bound, zero-argument callback for reissuing
 * failed loads.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Differs from the refresh reference only in method name and signature.
 */
internal class InvoiceTradeReportRetryRef(target: Any) : 
    FunctionReferenceImpl(
        0,
        target,
        LazyPagingItems::class.java,
        "retry",
        "retry()V",
        0
    ), Function0<Unit> {
	/**
	 * The receiver must be a LazyPagingItems, or the cast throws.
	 */
	override fun invoke() {
		(receiver as LazyPagingItems<*>).retry()
	}
}
