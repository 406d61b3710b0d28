/*
 * Maps an account operation to snake_case JSON keys. Callers must pass name, detailType and
 * accountParentId, which may be null. If omitted, accountId and accountParentName are null,
 * isSelectable is true and isLocked is false.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountOperationRequest(
    @SerialName("account_id")
    val accountId: Long? = null,
    @SerialName("name")
    val name: String,
    @SerialName("detail_type")
    val detailType: DetailType,
    @SerialName("account_parent_id")
    val accountParentId: Long?,
    @SerialName("account_parent_name")
    val accountParentName: String? = null,
    @SerialName("is_selectable")
    val isSelectable: Boolean = true,
    @SerialName("is_locked")
    val isLocked: Boolean = false
)
