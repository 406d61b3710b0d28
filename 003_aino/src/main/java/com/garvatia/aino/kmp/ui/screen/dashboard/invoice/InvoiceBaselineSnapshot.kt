/*
 * Serializable snapshot pairing a type string with an optional add or edit invoice request.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.EditInvoiceRequest
import kotlinx.serialization.Serializable

/**
 * Both requests default to null, so a snapshot may hold neither, either or both.
 */
@Serializable
private data class InvoiceBaselineSnapshot(
    val type: String,
    val addRequest: AddInvoiceRequest? = null,
    val editRequest: EditInvoiceRequest? = null
)
