/*
 * A serializable group record that nests child records recursively through Node.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing JSON fields default to no parent, level 0, no children and PRODUCT type.
 */
@Serializable
data class GroupItemResponse(
    override val id: Long,
    @SerialName("parent_id")
    override val parentId: Long?=null,
    override val level:Int =0,
    override val children:List<GroupItemResponse> = arrayListOf(),
    override val name: String,
    val type: GroupType = GroupType.PRODUCT
) : Node<GroupItemResponse>
