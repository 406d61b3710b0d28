/*
 * Serializable body for an Excel export of the trial balance, combining the list filters with
 * expanded account ids.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id list defaults to empty, so decoding still succeeds when the field is absent.
 */
@Serializable
data class TrialBalanceExportExcelRequest(
    val filters: TrialBalanceRequest,
    @SerialName("expanded_account_ids")
    val expandedAccountIds: List<Long> = emptyList()
)
