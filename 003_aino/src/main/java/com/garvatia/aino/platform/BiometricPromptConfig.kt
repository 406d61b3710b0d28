/*
 * Holds the text and options for a biometric prompt, where only the title is required.
 */
package com.garvatia.aino.platform

data class BiometricPromptConfig(
    val title: String,
    val subtitle: String? = null,
    val description: String? = null,
    val negativeButtonText: String? = null,
    val allowDeviceCredential: Boolean = false,
)
