/*
 * Wraps a list of operation balance items as one serializable response body.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OperationBalanceDataResponse(
    val list: List<OperationBalanceItemResponse>,
)
