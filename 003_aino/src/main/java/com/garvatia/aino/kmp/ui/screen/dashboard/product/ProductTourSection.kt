package com.garvatia.aino.kmp.ui.screen.dashboard.product

/**
 * Sections of the product form that group the guided tour's [ProductTourTarget]s.
 */
enum class ProductTourSection {
    Main,
    Sales,
    General,
    Inventory,
    Tax,
    /**
     * Holds targets outside the form grid, such as Save, which has no grid index.
     */
    AppBar,
}
