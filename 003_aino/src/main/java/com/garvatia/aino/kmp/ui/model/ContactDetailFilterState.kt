/*
 * Filter for contact details: an optional date range and project, each empty by default.
 */
package com.garvatia.aino.kmp.ui.model

import kotlinx.datetime.LocalDate

data class ContactDetailFilterState(
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val projectId: Long? = null,
    val projectName: String = "",
)
