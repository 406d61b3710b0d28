/*
 * A no-argument function that calls retry() on the paging items it wraps, for any () -> Unit
 * callback.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RetryRef(private val objs: LazyPagingItems<*>) : Function0<Unit> {
    override fun invoke() {
        objs.retry()
    }
}
