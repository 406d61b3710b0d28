/*
 * Holds a chosen account and an optional detail with its type, each field defaulting to null or an
 * empty string.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.data.model.DetailType

data class LedgerSelectionState(
    val accountId: Long? = null,
    val accountName: String = "",
    val detailType: DetailType? = null,
    val detailId: Long? = null,
    val detailName: String = ""
)
