/*
 * Wraps one SalaryItemResponse, serialized under the property name "salary".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SalaryDetailsDataResponse(
    val salary: SalaryItemResponse
)
