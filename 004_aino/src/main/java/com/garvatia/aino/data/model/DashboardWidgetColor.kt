/*
 * Serializable set of six colour constants, encoded and decoded by their names.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class DashboardWidgetColor {
    DEFAULT,
    GREEN,
    BLUE,
    AMBER,
    ROSE,
    PURPLE,
}
