/*
 * Holds one device's Web Push subscription endpoint and encryption keys.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

/**
 * Serialized field names equal property names, and all four are required non-null strings.
 */
@Serializable
data class WebPushRegistration(
    val deviceId: String,
    val endpoint: String,
    val p256dh: String,
    val auth: String
)
