/*
 * Serializable plain snapshot of one filter's type and two values; every field may be null.
 */
package com.garvatia.aino.kmp.ui.model

import com.garvatia.aino.data.model.FilterType

import kotlinx.serialization.Serializable

@Serializable
data class FilterItem(
    val filterType: FilterType?,
    val value: String?,
    val secondValue: String?
)
