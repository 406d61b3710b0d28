/*
 * Holds one salary operation for serialization: a required date and settings, its salary rows, and
 * optional ids, numbers and project and document links.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

/**
 * Only date and settings lack defaults, so decoding fails when either is missing, while omitted
 * fields fall back to null, empty or false.
 */
@Serializable
data class OperationSalaryRequest(
    val salaryId: Long? = null,
    val number: Long? = null,
    val date: LocalDateTime,
    val projectId: Long? = null,
    val projectName: String = "",
    val description: String = "",
    val settings: SalarySettingsResponse,
    val rows: List<SalaryRowRequest> = emptyList(),
    val documentId: Long? = null,
    val documentNumber: Long? = null,
    val isLocked: Boolean = false
)
