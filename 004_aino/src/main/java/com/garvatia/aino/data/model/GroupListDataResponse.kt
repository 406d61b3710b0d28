/*
 * Wraps the list of top-level group records decoded from the JSON key group_list.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupListDataResponse(
    @SerialName("group_list")
    val groupList:List<GroupItemResponse>
)
