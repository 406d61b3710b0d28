/*
 * Decodes a JSON object with id and name keys into this data class.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FinancialYearCloseAccountResponse(
    val id: Long,
    val name: String,
)
