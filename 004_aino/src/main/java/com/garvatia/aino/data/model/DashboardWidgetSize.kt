/*
 * Fixed dashboard widget sizes, each with a column span, a height and a row span.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

/**
 * Encoded by constant name, so span, height and rowSpan are not written out.
 */
@Serializable
enum class DashboardWidgetSize(val span: Int, val height: Int, val rowSpan: Int) {
    SMALL(span = 1, height = 380, rowSpan = 1),
    WIDE(span = 2, height = 380, rowSpan = 1),
    TALL(span = 1, height = 776, rowSpan = 2),
    LARGE(span = 2, height = 776, rowSpan = 2),
}
