/*
 * Lists five report display modes, serialized by kotlinx.serialization under their constant names.
 */
package com.garvatia.aino.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class InventoryReportDisplayType {
    ALL,
    NEGATIVE,
    POSITIVE,
    ZERO,
    REORDER_POINT;
}
