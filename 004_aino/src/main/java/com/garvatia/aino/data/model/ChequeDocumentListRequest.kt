/*
 * Serializable request that names a cheque by its ID, with page and page size left null unless the
 * caller sets them.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChequeDocumentListRequest(
    @SerialName("cheque_id")
    val chequeId: Long,
    @SerialName("page")
    val page: Int? = null,
    @SerialName("page_size")
    val pageSize: Int? = null,
)
