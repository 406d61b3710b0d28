package com.garvatia.aino.kmp.ui.screen.dashboard.choose

/**
 * Marks whether the next range tap sets the start or the end date.
 */
enum class RangeSelectionTarget {
    Start,
    End,
}
