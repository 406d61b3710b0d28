/*
 * A no-argument function that calls refresh() on the paging items it wraps, for any () -> Unit
 * callback.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.report

import androidx.paging.compose.LazyPagingItems
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RefreshRef(private val objs: LazyPagingItems<*>) : Function0<Unit> {
    override fun invoke() {
        objs.refresh()
    }
}
