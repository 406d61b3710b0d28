/*
 * Serializable wrapper around a list of InvoiceProductSelectionItem values; when the field is
 * absent, it decodes as an empty list.
 */
package com.garvatia.aino.kmp.ui.model

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceProductSelectionResult(
    val selectedItems: List<InvoiceProductSelectionItem> = emptyList(),
)
