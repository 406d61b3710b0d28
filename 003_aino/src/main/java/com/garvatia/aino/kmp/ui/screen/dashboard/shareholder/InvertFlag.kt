/*
 * Boolean negation helper.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.shareholder

/**
 * Returns true for false and false for true.
 */
private fun invertFlag(value: Boolean) = !value
