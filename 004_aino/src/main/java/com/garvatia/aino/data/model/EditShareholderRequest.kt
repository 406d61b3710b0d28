/*
 * Serializable request body wrapping the list of shareholder items to edit.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EditShareholderRequest(
    val list: List<ShareholderItemRequest>
)
