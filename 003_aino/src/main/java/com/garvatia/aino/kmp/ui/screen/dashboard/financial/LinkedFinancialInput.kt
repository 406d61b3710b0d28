package com.garvatia.aino.kmp.ui.screen.dashboard.financial

/**
 * Which of the two linked distribution inputs the user edited.
 */
internal enum class LinkedFinancialInput { PERCENT, AMOUNT, }
