/*
 * Captures one price row, keeping its price as text that defaults to "0".
 */
package com.garvatia.aino.kmp.ui.model

data class ProductPriceRowSnapshot(
    val id: Long? = null,
    val parentId: Long? = null,
    val title: String = "",
    val priceText: String = "0",
)
