/*
 * Serializable request with snake_case JSON keys: productId has no default, so callers must pass
 * it (null allowed), while the project ID, both LocalDate values and the filter type default to
 * null.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductOtherAccountListRequest(
    @SerialName("product_id")
    val productId: Long?,

    @SerialName("project_id")
    val projectId: Long? = null,

    @SerialName("date")
    val date: LocalDate? = null,

    @SerialName("second_date")
    val secondDate: LocalDate? = null,

    @SerialName("date_filter_type")
    val dateFilterType: FilterType? = null,
)
