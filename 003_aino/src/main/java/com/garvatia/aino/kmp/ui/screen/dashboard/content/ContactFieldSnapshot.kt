/*
 * Serializable state of one text field; selection defaults to a collapsed cursor after the text,
 * so text "ab" gives selection 2..2.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.content

import kotlinx.serialization.Serializable

@Serializable
internal data class ContactFieldSnapshot(
    val text: String = "",
    val selectionStart: Int = text.length,
    val selectionEnd: Int = selectionStart,
    val error: String = "",
    val mask: String = ""
)
