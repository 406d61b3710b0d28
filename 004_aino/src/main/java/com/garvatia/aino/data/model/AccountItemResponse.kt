/*
 * Models one account item decoded from JSON; items nest as a tree through children and parent_id,
 * and the class is a Node of its own type.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the JSON has no level, it decodes as 0, and if it has no children, it decodes as an empty
 * mutable list.
 */
@Serializable
data class AccountItemResponse(
    @SerialName("id")
    override val id: Long,
    @SerialName("parent_id")
    override val parentId: Long?,
    @SerialName("level")
    override val level: Int = 0,
    @SerialName("children")
    override val children: MutableList<AccountItemResponse> = mutableListOf(),
    @SerialName("name")
    override val name: String,
    @SerialName("account_key")
    val accountKey: AccountKey?,
    @SerialName("detail_type")
    val detailType: DetailType,
    @SerialName("is_selectable")
    val isSelectable: Boolean,
) : Node<AccountItemResponse>
