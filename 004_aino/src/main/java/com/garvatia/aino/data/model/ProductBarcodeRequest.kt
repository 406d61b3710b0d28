/*
 * Serializable request body with a nullable barcode and an optional product type defaulting to
 * null.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductBarcodeRequest(
    val barcode: String?,
    val type: ProductType? = null
)
