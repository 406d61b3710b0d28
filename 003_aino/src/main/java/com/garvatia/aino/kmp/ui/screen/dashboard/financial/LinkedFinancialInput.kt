package com.garvatia.aino.kmp.ui.screen.dashboard.financial

/**
 * Private top-level, so visible only within this file.
 */
private enum class LinkedFinancialInput { PERCENT, AMOUNT, }
