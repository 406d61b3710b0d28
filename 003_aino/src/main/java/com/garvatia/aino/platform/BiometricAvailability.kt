/*
 * Outcomes of checking whether biometric authentication can be used, including an UNKNOWN
 * fallback.
 */
package com.garvatia.aino.platform

enum class BiometricAvailability {
    AVAILABLE,
    NO_HARDWARE,
    NOT_ENROLLED,
    LOCKED_OUT,
    UNKNOWN,
}
