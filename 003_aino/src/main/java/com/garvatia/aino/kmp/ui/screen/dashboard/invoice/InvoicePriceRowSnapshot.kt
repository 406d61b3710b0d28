/*
 * A serializable snapshot of one price row: an id, a name and a price held as text.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.invoice

import kotlinx.serialization.Serializable

@Serializable
private data class InvoicePriceRowSnapshot(
    val id: Long,
    val name: String,
    val price: String
)
