/*
 * Models an inclusive date range in which a null end leaves that side unbounded, and answers
 * membership, clamping and overlap questions against it.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.choose

import kotlinx.datetime.LocalDate

data class DateBounds(
    val min: LocalDate?,
    val max: LocalDate?,
) {
    /**
     * An inverted range makes every query fail: contains and intersects return false, while coerce
     * and intersect return null.
     */
    val isValid: Boolean = min == null || max == null || min <= max

    fun contains(date: LocalDate): Boolean {
        if (!isValid) return false
        if (min != null && date < min) return false
        if (max != null && date > max) return false
        return true
    }

    fun coerce(date: LocalDate): LocalDate? {
        if (!isValid) return null

        var bounded = date
        min?.let { if (bounded < it) bounded = it }
        max?.let { if (bounded > it) bounded = it }
        return bounded
    }

    fun intersects(start: LocalDate, end: LocalDate): Boolean {
        if (!isValid) return false
        val normalizedStart = minOf(start, end)
        val normalizedEnd = maxOf(start, end)
        if (min != null && normalizedEnd < min) return false
        if (max != null && normalizedStart > max) return false
        return true
    }

    fun intersect(start: LocalDate, end: LocalDate): Pair<LocalDate, LocalDate>? {
        if (!intersects(start, end)) return null
        val normalizedStart = minOf(start, end)
        val normalizedEnd = maxOf(start, end)
        // The endpoints are sorted first, then clamped to the bounds. For example, bounds 1..10
        // with input 15..5 become 5..15 and then 5..10.
        val boundedStart = min?.let { maxOf(normalizedStart, it) } ?: normalizedStart
        val boundedEnd = max?.let { minOf(normalizedEnd, it) } ?: normalizedEnd
        return boundedStart.takeIf { it <= boundedEnd }?.let { it to boundedEnd }
    }
}
