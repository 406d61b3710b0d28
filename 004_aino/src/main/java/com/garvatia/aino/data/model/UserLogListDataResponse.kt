/*
 * Decodes the required user_log_list JSON array into user log entries.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserLogListDataResponse(
    @SerialName("user_log_list")
    val userLogList: List<UserLogItemResponse>
)
