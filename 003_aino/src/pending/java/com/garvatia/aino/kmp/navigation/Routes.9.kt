package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface Routes {
    @Serializable
    data object HomeTab : Routes

    @Serializable
    data object BrowseTab : Routes

    @Serializable
    data object BusinessTab : Routes

    @Serializable
    data class Product(
        @SerialName(value = "product_ids") val productIds: String? = null,
        @SerialName(value = "open_update_price") val openUpdatePrice: Boolean = false
    ) : Routes

    @Serializable
    data class ProductView(
        @SerialName(value = "product_id") val productId: Long
    ) : Routes

    @Serializable
    data object Contact : Routes
}
