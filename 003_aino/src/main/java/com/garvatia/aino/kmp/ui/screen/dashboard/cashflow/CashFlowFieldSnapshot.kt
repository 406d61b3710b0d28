/*
 * Holds a serializable copy of a text field's text, selection, error and mask.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.cashflow

import kotlinx.serialization.Serializable

/**
 * By default the selection is an empty cursor at the end of the text: text "12" gives start 2 and
 * end 2.
 */
@Serializable
internal data class CashFlowFieldSnapshot(
    val text: String = "",
    val selectionStart: Int = text.length,
    val selectionEnd: Int = selectionStart,
    val error: String = "",
    val mask: String = "",
)
