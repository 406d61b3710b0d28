/*
 * Serializable reminder setting: whether it is on, how many days ahead, and its time of day.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationRule(
    val enabled: Boolean = true,
    val daysBefore: Int = 0,
    val minuteOfDay: Int = 9 * 60
) {
    /**
     * Minutes count from midnight, so 1439 is 23:59 and the default 540 is 09:00.
     */
    fun isValid(): Boolean = daysBefore in 0..10 && minuteOfDay in 0..1439
}
