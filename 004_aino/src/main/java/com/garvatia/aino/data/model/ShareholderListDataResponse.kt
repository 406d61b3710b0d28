/*
 * Holds a decoded response body whose "list" key carries shareholder items.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ShareholderListDataResponse(
    val list: List<ShareholderListItemResponse>
)
