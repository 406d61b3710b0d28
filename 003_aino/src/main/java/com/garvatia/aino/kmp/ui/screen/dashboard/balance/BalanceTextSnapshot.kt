/*
 * Holds a serializable text value with its selection range, an error string and a mask string.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.balance

import kotlinx.serialization.Serializable

/**
 * Defaults chain, so text "12" alone gives selectionStart 2 and selectionEnd 2, a caret after the
 * text.
 */
@Serializable
internal data class BalanceTextSnapshot(
    val text: String = "",
    val selectionStart: Int = text.length,
    val selectionEnd: Int = selectionStart,
    val error: String = "",
    val mask: String = ""
)
