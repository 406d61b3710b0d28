/*
 * Turns a per-datum key function into one that takes an index and reads items[index].
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import com.garvatia.aino.data.model.DashboardDatum

internal class WidgetDataRowsKey(
        private val key: (DashboardDatum) -> Any,
        private val items: List<DashboardDatum>,
) : (Int) -> Any {
        override fun invoke(index: Int): Any = key(items[index])
}
