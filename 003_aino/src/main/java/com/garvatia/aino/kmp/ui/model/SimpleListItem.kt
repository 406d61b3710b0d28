/*
 * Serializable item pairing an id with a name, with an optional key.
 */
package com.garvatia.aino.kmp.ui.model

import kotlinx.serialization.Serializable

@Serializable
data class SimpleListItem(
    val id: Long,
    val key: String = "",
    val name: String
)
