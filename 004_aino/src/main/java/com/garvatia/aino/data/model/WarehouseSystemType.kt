/*
 * Two warehouse accounting modes; ordinals follow declaration order, PERIODICAL first.
 */
package com.garvatia.aino.data.model

enum class WarehouseSystemType {
    PERIODICAL,
    PERMANENT
}
