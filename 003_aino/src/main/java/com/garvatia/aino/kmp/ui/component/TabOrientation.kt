package com.garvatia.aino.kmp.ui.component

/** Determines where and how a tab is displayed. */
enum class TabOrientation {
    /** Position the tab horizontally inside a tab row. */
    HorizontalTabRow,

    /** Position the tab horizontally inside a navigation bar. */
    HorizontalNavigationBar,

    /** Position the tab within a vertical layout. */
    Vertical
}
