/*
 * Enumerates two calendar systems, Jalali and Gregorian, with no attached data or behavior.
 */
package com.garvatia.aino.data.model

enum class CalendarType {
    JALALI, GREGORIAN
}
