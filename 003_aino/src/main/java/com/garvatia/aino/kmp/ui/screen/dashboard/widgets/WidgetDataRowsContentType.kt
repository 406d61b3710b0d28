/*
 * Turns a per-datum content-type function into one that looks up items[index] by index. Every
 * index must be in range.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import com.garvatia.aino.data.model.DashboardDatum

internal class WidgetDataRowsContentType(
        private val contentType: (DashboardDatum) -> Any?,
        private val items: List<DashboardDatum>,
) : (Int) -> Any? {
        override fun invoke(index: Int): Any? = contentType(items[index])
}
