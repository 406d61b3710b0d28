/*
 * Bundles a ProductOperationRequest with a multiple-units flag and a list of price row snapshots.
 */
package com.garvatia.aino.kmp.ui.model

import com.garvatia.aino.data.model.ProductOperationRequest

data class ProductFormSnapshot(
    val request: ProductOperationRequest,
    val hasMultipleUnits: Boolean,
    val priceRows: List<ProductPriceRowSnapshot>,
)
