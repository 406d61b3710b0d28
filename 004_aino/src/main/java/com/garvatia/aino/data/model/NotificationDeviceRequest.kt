/*
 * Serializable holder of one deviceId string, keyed by its property name.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationDeviceRequest(
    val deviceId: String,
)
