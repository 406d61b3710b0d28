/*
 * Wraps an AccountReviewRequest under the "filters" key as an Excel export request body.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountReviewExportExcelRequest(
    @SerialName("filters")
    val filters: AccountReviewRequest,
)
