package com.garvatia.aino.kmp.ui.component

/** Determines how a tab arranges its icon and label. */
enum class TabContentArrangement {
    /** Icon and label stacked in a column. */
    Column,

    /** Icon placed before the label. */
    IconStart,

    /** Icon placed after the label. */
    IconEnd
}
