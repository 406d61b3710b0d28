/*
 * Serializable request body that groups several single-payment-id requests under the key list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PaymentMultiIdRequest(
    val list: List<PaymentIdRequest>
)
