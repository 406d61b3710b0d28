/*
 * Immutable optional date range and project choice, all unset by default.
 */
package com.garvatia.aino.kmp.ui.model

import kotlinx.datetime.LocalDate

data class SourceDetailFilterState(
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val projectId: Long? = null,
    val projectName: String = "",
)
