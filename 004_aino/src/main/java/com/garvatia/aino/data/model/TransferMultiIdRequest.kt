/*
 * Serializable request body that carries several TransferIdRequest entries as one list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TransferMultiIdRequest (
    val list: List<TransferIdRequest>
)
