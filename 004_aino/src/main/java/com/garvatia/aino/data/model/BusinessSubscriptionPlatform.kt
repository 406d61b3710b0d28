/*
 * Serializable enum of two platforms, mobile and desktop, encoded by their constant names.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class BusinessSubscriptionPlatform {
    MOBILE,
    DESKTOP
}
