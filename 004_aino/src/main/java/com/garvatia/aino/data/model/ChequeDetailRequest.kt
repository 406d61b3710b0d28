/*
 * Serializable body naming a cheque by its nullable Long id under the key cheque_id.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChequeDetailRequest(
    @SerialName("cheque_id") val chequeId: Long?,
)
