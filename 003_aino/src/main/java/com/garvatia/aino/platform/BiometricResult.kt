/*
 * Models a biometric attempt's outcome: success, cancellation, or a failure with an error code and
 * an optional message.
 */
package com.garvatia.aino.platform

sealed class BiometricResult {
    data object Success : BiometricResult()
    data object Canceled : BiometricResult()
    data class Failed(
        val code: BiometricErrorCode,
        val message: String? = null,
    ) : BiometricResult()
}
