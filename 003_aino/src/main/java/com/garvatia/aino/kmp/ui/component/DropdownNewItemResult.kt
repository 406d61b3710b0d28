/*
 * A serializable pair of a new item's Long id and its DropdownType.
 */
package com.garvatia.aino.kmp.ui.component

import kotlinx.serialization.Serializable

@Serializable
data class DropdownNewItemResult(
    val id: Long,
    val type: DropdownType
)
