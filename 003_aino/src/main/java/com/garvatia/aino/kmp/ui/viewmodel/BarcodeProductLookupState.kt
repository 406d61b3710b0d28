/*
 * Pairs a barcode and an id with the State of looking up its product.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.ProductItemResponse
import com.garvatia.aino.data.model.State

data class BarcodeProductLookupState(
    val id: Long,
    val barcode: String,
    val state: State<ProductItemResponse>
)
