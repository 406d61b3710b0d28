/*
 * Pairs a product with its chosen quantity as one serializable selection row.
 */
package com.garvatia.aino.kmp.ui.model

import com.garvatia.aino.data.model.ProductItemResponse
import io.github.kormium.decimal.Decimal
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceProductSelectionItem(
    val product: ProductItemResponse,
    @Contextual val quantity: Decimal
)
