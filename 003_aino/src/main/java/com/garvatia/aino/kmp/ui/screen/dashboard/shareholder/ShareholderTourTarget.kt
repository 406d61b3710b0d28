/*
 * Names the guided-tour targets and flags those that sit inside the add sheet.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

enum class ShareholderTourTarget(val requiresAddSheet: Boolean = false) {
    Add,
    SelectShareholder(requiresAddSheet = true),
    Percent(requiresAddSheet = true),
    Total,
    Save;
    /**
     * Built from the entry name, so Percent gives "shareholder.Percent" and renaming an entry
     * changes its key.
     */
    val key get() = "shareholder.${name}"
}
