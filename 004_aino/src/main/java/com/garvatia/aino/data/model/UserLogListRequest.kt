/*
 * Holds the paging, sort order and filter criteria for a user log list query, as a serializable
 * request whose field keys come from the SerialName annotations.
 */
package com.garvatia.aino.data.model

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each text filter pairs a value with a filter type that defaults to CONTAINS, while date and
 * secondDate form a range whose type defaults to BETWEEN; sorting defaults to DATE_DESC.
 */
@Serializable
data class UserLogListRequest(
    @SerialName("page") val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("order_column") val orderColumn: UserLogOrderColumn = UserLogOrderColumn.DATE_DESC,
    @SerialName("date") val date: LocalDateTime? = null,
    @SerialName("second_date") val secondDate: LocalDateTime? = null,
    @SerialName("date_filter_type") val dateFilterType: FilterType? = FilterType.BETWEEN,
    @SerialName("user_name") val userName: String? = null,
    @SerialName("user_name_filter_type") val userNameFilterType: FilterType? = FilterType.CONTAINS,
    @SerialName("operation") val operation: UserLogOperation? = null,
    @SerialName("title") val title: String? = null,
    @SerialName("title_filter_type") val titleFilterType: FilterType? = FilterType.CONTAINS,
    @SerialName("description") val description: String? = null,
    @SerialName("description_filter_type") val descriptionFilterType: FilterType? = FilterType.CONTAINS
)
