/*
 * Holds contact, project and date filter values, serialized with kotlinx.serialization.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only contactId has no default, so every caller must pass it, though null is allowed; date is
 * keyed by its own property name.
 */
@Serializable
data class ContactOtherAccountListRequest(
    @SerialName("contact_id") val contactId: Long?,
    @SerialName("project_id") val projectId: Long? = null,
    val date: LocalDate? = null,
    @SerialName("second_date") val secondDate : LocalDate? = null,
    @SerialName("date_filter_type") val dateFilterType: FilterType? = null
)
