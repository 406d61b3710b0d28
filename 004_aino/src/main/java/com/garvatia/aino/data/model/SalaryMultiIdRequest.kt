/*
 * Wraps a list of SalaryIdRequest values in one serializable object.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SalaryMultiIdRequest(
    val list: List<SalaryIdRequest>,
)
