/*
 * Serializable state for one price row: a required key, ids that default to null, and title and
 * price text fields, the price starting as "0".
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.product

import kotlinx.serialization.Serializable

@Serializable
internal data class SavedProductPriceRowState(
    val key: String,
    val id: Long? = null,
    val parentId: Long? = null,
    val title: SavedProductPriceTextField = SavedProductPriceTextField(),
    val price: SavedProductPriceTextField = SavedProductPriceTextField(text = "0")
)
