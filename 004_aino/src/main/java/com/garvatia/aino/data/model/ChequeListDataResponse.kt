/*
 * Decodes a JSON response whose required cheque_list array becomes ChequeItemResponse entries.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChequeListDataResponse(
    @SerialName("cheque_list") val chequeList: List<ChequeItemResponse>
)
