/*
 * Change-password body: the current password under old_password, the replacement under
 * new_password.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChangePasswordRequest(
    @SerialName("old_password") val oldPassword: String,
    @SerialName("new_password") val newPassword: String,
)
