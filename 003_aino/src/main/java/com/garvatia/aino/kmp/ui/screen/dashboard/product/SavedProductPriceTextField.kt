/*
 * Serializable text with a selection that defaults to a cursor after the last character, so "0"
 * gives start and end 1.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import kotlinx.serialization.Serializable

@Serializable
internal data class SavedProductPriceTextField(
    val text: String = "",
    val selectionStart: Int = text.length,
    val selectionEnd: Int = selectionStart
)
