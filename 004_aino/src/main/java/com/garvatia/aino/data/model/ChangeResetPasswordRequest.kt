/*
 * Body carrying only the new password, under the JSON key password.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChangeResetPasswordRequest(
    val password: String,
)
