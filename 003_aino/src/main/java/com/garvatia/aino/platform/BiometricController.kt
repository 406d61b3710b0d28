package com.garvatia.aino.platform

// Biometric authentication is not available here: always reports no hardware and cancels prompts.
class BiometricController {
    /**
     * allowDeviceCredential is ignored; the result is the same either way.
     */
    fun availability(allowDeviceCredential: Boolean = false): BiometricAvailability =
        BiometricAvailability.NO_HARDWARE

    /**
     * Never shows a prompt; callers always get Canceled rather than an error.
     */
    suspend fun authenticate(config: BiometricPromptConfig): BiometricResult =
        BiometricResult.Canceled
}
