/*
 * Lists the three actions a calculator key can carry; Insert is the key default.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

private enum class CalculatorKeyAction {
    Insert,
    Clear,
    Done
}
