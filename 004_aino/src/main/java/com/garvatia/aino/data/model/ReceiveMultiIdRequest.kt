/*
 * Groups several ReceiveIdRequest entries in one body; with no @SerialName here, the key is the
 * property name "list".
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReceiveMultiIdRequest(
    val list: List<ReceiveIdRequest>
)
