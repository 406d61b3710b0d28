/*
 * Maps the cheque-details JSON payload onto Kotlin fields through kotlinx.serialization.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only cheque has no default; a missing status_list decodes as an empty list and a missing
 * return_paid_cheque_defaults as null.
 */
@Serializable
data class ChequeDetailsDataResponse(
    @SerialName("cheque")
    val cheque: ChequeItemResponse,
    @SerialName("status_list")
    val statusList: List<ChequeStatusItemResponse> = ArrayList(),
    @SerialName("return_paid_cheque_defaults")
    val returnPaidChequeDefaults: ReturnPaidChequeDefaultsResponse? = null,
)
