package com.garvatia.aino.kmp.ui.screen.dashboard.choose

/**
 * Chooses between picking one date and picking a start–end range.
 */
enum class DateSelectionMode {
    Single,
    Range,
}
