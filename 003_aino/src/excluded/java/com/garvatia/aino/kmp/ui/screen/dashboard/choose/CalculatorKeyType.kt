/*
 * Lists the four styling categories of calculator key; Number is the key default.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

private enum class CalculatorKeyType {
    Number,
    Operator,
    Error,
    Primary
}
