/*
 * Enumerates three stock valuation choices; declaration order fixes each constant's ordinal.
 */
package com.garvatia.aino.data.model

enum class WarehouseEvaluationMethod {
    FIFO,
    LIFO,
    AVERAGE
}
