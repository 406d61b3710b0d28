/*
 * Feeds notificationSchedulePlan the current items, the previous sync's items and the ids still
 * pending. It then checks the four results: pending ids to cancel, delivered ids to remove, items
 * to schedule and items retained. All times are milliseconds from the fixed now.
 */
package com.garvatia.aino.kmp.notifications

import com.garvatia.aino.data.model.AppNotification
import com.garvatia.aino.data.model.NotificationKind
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * The rules deciding what is posted, cancelled and left alone on each sync, and that an unchanged
 * pending notification is not posted twice.
 */
class NotificationSchedulePlanTest {
    private val now = 1_800_000_000_000L

    private fun item(id: String, at: Long, read: Boolean = false) =
        AppNotification(id, NotificationKind.SALE_DUE, 1, 2, 3, "t", "d", at, read = read)

    @Test
    fun unchangedPendingStaysChangedAndReadAreCancelled() {
        val same = item("same", now + 1_000)
        val read = item("read", now + 2_000, read = true)
        // This item has the same id as a previous one, but its time moved from now + 500 to now +
        // 3,000, so it counts as changed.
        val moved = item("moved", now + 3_000)
        val plan = notificationSchedulePlan(
            items = listOf(same, read, moved),
            previous = listOf(same, item("moved", now + 500), item("gone", now + 4_000)),
            pending = setOf("same", "read", "moved"),
            now = now,
        )
        assertEquals(setOf("read", "moved"), plan.removePending)
        assertEquals(setOf("gone"), plan.removeDelivered)
        // The unchanged pending item is not scheduled again; the moved one is, once.
        assertEquals(listOf(moved), plan.schedule)
        assertEquals(listOf(same), plan.retained)
    }

    @Test
    fun windowDropsOldDeliveredItemsAndKeepsTheEarliestWithinTheLimit() {
        val delivered = item("delivered", now - 1_000)
        // This item is 90,000,000 ms, or 25 hours, back, while the delivered item is one second
        // back; only the delivered one is kept.
        val stale = item("stale", now - 90_000_000L)
        val later = item("b", now + 2_000)
        val sooner = item("a", now + 1_000)
        val plan = notificationSchedulePlan(
            items = listOf(delivered, stale, later, sooner),
            previous = listOf(delivered),
            pending = emptySet(),
            now = now,
            limit = 1,
        )
        // With limit 1, only the earlier of the two future items is scheduled, even though the
        // later one comes first in items.
        assertEquals(listOf(sooner), plan.schedule)
        assertEquals(listOf(delivered), plan.retained)
    }
}
