/*
 * Bundles a product operation request, a multiple-units flag and price row snapshots into one
 * serializable value.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import com.garvatia.aino.data.model.ProductOperationRequest
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization needs every property type, including the row snapshots, to be serializable
 * too.
 */
@Serializable
private data class SavedProductFormSnapshot(
    val request: ProductOperationRequest,
    val hasMultipleUnits: Boolean,
    val priceRows: List<SavedProductPriceRowSnapshot>,
)
