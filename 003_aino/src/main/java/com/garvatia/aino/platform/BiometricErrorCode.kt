/*
 * Reasons a biometric prompt can end without success, from cancellation to unavailable hardware.
 */
package com.garvatia.aino.platform

enum class BiometricErrorCode {
    USER_CANCELED,
    SYSTEM_CANCELED,
    NEGATIVE_BUTTON,
    AUTH_FAILED,
    NOT_AVAILABLE,
    NOT_ENROLLED,
    LOCKED_OUT,
    HW_UNAVAILABLE,
    UNKNOWN,
}
