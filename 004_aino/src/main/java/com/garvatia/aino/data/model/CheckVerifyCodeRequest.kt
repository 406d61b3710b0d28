/*
 * Serializable body carrying a verification code as an Int under the key verify_code.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckVerifyCodeRequest(
    @SerialName("verify_code") val verifyCode: Int,
)
