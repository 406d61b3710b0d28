/*
 * Enumerates six navigation layers; no behavior or data is attached here.
 */
package com.garvatia.aino.kmp.navigation

enum class WebNavLayer {
    MAIN,
    DASHBOARD,
    HOME,
    BROWSE,
    BUSINESS,
    OPERATION,
}
