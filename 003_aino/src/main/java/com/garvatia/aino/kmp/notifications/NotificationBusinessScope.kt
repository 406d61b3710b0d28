/*
 * Identifies the membership, business and financial year that cached notifications belong to, and
 * converts this to and from a dotted cache key. For positive ids, fromCacheKey reverses cacheKey.
 */
package com.garvatia.aino.kmp.notifications

import com.garvatia.aino.data.model.AppNotification

data class NotificationBusinessScope(
    val membershipId: Long,
    val businessId: Long,
    val financialYearId: Long,
) {
    val cacheKey: String
        get() = "notifications.$membershipId.$businessId.$financialYearId"

    /**
     * membershipId is not compared, so only the business and financial year must match.
     */
    fun contains(item: AppNotification): Boolean =
        item.businessId == businessId && item.financialYearId == financialYearId

    companion object {
        fun fromCacheKey(key: String): NotificationBusinessScope? {
            val parts = key.split('.')
            if (parts.size != 4 || parts[0] != "notifications") return null
            // The return inside map exits fromCacheKey. For example, "notifications.5.0.2" gives
            // null because 0 fails takeIf, while "notifications.5.7.2" gives the scope (5, 7, 2).
            val ids = parts.drop(1).map { part ->
                part.toLongOrNull()?.takeIf { it > 0 } ?: return null
            }
            return NotificationBusinessScope(ids[0], ids[1], ids[2])
        }
    }
}
