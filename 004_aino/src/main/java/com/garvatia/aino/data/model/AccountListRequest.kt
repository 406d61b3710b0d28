/*
 * Serializable request body for listing accounts, carrying optional paging, a name filter, and
 * account keys and detail types to include or exclude.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only name lacks a default, so callers must pass it, even as null, and default Json settings
 * always encode it.
 */
@Serializable
data class AccountListRequest(
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
    val name: String?,
    @SerialName("accounts_key")
    val accountsKey: List<AccountKey>? = null,
    @SerialName("detail_types")
    val detailTypes: List<DetailType>?= null,
    @SerialName("exclude_accounts_key")
    val excludeAccountsKey: List<AccountKey>? = null
)
