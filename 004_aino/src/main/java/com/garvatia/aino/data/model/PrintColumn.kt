/*
 * Describes one print column as a serializable value: id, title, width and whether it is shown.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PrintColumn(
    val id: Int,
    val title: String,
    val width: Int,
    val visibility: Boolean
)
