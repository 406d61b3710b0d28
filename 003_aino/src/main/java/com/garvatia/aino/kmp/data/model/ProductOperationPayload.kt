/*
 * Pairs a product operation request with image bytes keyed by string, empty by default.
 */
package com.garvatia.aino.kmp.data.model

import com.garvatia.aino.data.model.ProductOperationRequest

data class ProductOperationPayload(
    val request: ProductOperationRequest,
    val imageFiles: Map<String, ByteArray> = emptyMap(),
)
