package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body carries the key source_id; the project and date range narrow a source's detail view and
 * are left out while null.
 */
@Serializable
data class SourceIdRequest(
    @SerialName("source_id") val id: Long?,
    @SerialName("project_id") val projectId: Long? = null,
    @SerialName("start_date") val startDate: LocalDate? = null,
    @SerialName("end_date") val endDate: LocalDate? = null,
)
