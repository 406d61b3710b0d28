/*
 * Holds the decoded JSON reply to closing a financial year: the source and target year ids, a
 * reclose flag, the target year's details and a backup flag.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the JSON has no backup_created field, decoding sets backupCreated to true.
 */
@Serializable
data class CloseFinancialYearResponse(
    @SerialName("source_financial_year_id") val sourceFinancialYearId: Long,
    @SerialName("target_financial_year_id") val targetFinancialYearId: Long,
    @SerialName("was_reclosed") val wasReclosed: Boolean,
    @SerialName("target_financial_year") val targetFinancialYear: FinancialYearItemResponse,
    @SerialName("backup_created") val backupCreated: Boolean = true
)
