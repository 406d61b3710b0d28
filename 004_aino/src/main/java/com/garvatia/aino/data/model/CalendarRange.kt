/*
 * Enumerates three constants, NONE, START and BOTH, carrying no data or behavior.
 */
package com.garvatia.aino.data.model

enum class CalendarRange {
    NONE, START, BOTH
}
