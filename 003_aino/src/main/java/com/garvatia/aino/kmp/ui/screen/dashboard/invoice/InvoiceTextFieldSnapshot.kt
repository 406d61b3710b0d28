/*
 * Serializable state of an invoice text field: text, selection, error and mask.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import kotlinx.serialization.Serializable

/**
 * By default the cursor sits collapsed at the end: text "12" gives selection 2..2.
 */
@Serializable
internal data class InvoiceTextFieldSnapshot(
    val text: String = "",
    val selectionStart: Int = text.length,
    val selectionEnd: Int = selectionStart,
    val error: String = "",
    val mask: String = ""
)
