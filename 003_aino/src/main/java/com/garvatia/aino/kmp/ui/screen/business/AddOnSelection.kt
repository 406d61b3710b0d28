/*
 * Immutable on/off flags for both add-ons; by default only mobile is selected.
 */
package com.garvatia.aino.kmp.ui.screen.business

internal data class AddOnSelection(
    val mobile: Boolean = true,
    val desktop: Boolean = false,
)
