package com.garvatia.aino.kmp.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Navigation routes for product operations, invoice product selection and the
// product dialog operation. The product routes carry optional product identifiers.
@Serializable
sealed interface Routes {

    /**
     * The "product_id" serial name keeps the encoded route key unchanged if the property is
     * renamed; null is the default.
     */
    @Serializable
    data class OperationProduct(
        @SerialName("product_id")
        val productId: Long? = null
    ) : Routes

    @Serializable
    data object InvoiceProductSelection : Routes

    /**
     * Both arguments default to null, so this route can be built with neither.
     */
    @Serializable
    data class DialogOperationProduct(
        @SerialName("product_id")
        val productId: Long? = null,
        @SerialName("product_type")
        val productType: String? = null
    ) : Routes

}
