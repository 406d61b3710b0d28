/*
 * Holds year-end close check results decoded with kotlinx.serialization and folds them into one
 * yes/no answer.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FinancialYearCloseValidationResponse(
    @SerialName("balance_sheet_balanced")
    val balanceSheetBalanced: Boolean,
    @SerialName("negative_sources")
    val negativeSources: List<String> = emptyList(),
    @SerialName("shareholders_valid")
    val shareholdersValid: Boolean
) {
    /**
     * True only if all three checks pass; a missing negative_sources key defaults to empty, which
     * passes.
     */
    val canClose: Boolean
        get() = balanceSheetBalanced && shareholdersValid && negativeSources.isEmpty()
}
