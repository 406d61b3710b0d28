/*
 * Is one item in the flattened dashboard grid: either a placed widget or a single empty cell, each
 * giving the key, span, height, row and column that the layout draws from.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.widgets

import com.garvatia.aino.data.model.DashboardWidget

sealed interface DashboardGridEntry {
    val key: String
    val span: Int
    val height: Int
    val row: Int
    val column: Int

    data class Widget(
        val widget: DashboardWidget,
        override val span: Int,
        override val row: Int,
        override val column: Int,
    ) : DashboardGridEntry {
        override val key: String
            get() = widget.id
        /**
         * Height comes from the widget's size settings.
         */
        override val height: Int
            get() = widget.settings.size.height
    }

    data class Gap(
        override val row: Int,
        override val column: Int,
        override val height: Int,
    ) : DashboardGridEntry {
        /**
         * A gap always fills exactly one column.
         */
        override val span: Int
            get() = 1
        override val key: String
            get() = "widget-gap-$row-$column"
    }
}
