/*
 * Serializable snapshot of a text field: its text, selection range, error message and mask.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.document

import kotlinx.serialization.Serializable

/**
 * The selection defaults to a caret after the last character, so for text "abc" start and end are
 * both 3.
 */
@Serializable
internal data class DocumentTextFieldSnapshot(
    val text: String = "",
    val selectionStart: Int = text.length,
    val selectionEnd: Int = selectionStart,
    val error: String = "",
    val mask: String = ""
)
