package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

/**
 * One salary allowance / deduction.
 */
@Serializable
data class SalaryField(
    val key: String,
    val accountId: Long,
    val name: String,
    val kind: SalaryFieldKind,
)
