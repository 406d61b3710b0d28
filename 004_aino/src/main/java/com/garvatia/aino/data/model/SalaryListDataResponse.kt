/*
 * Carries a deserialized salary list, and the list field has no default.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SalaryListDataResponse(
    val salaryList: List<SalaryItemResponse>,
)
