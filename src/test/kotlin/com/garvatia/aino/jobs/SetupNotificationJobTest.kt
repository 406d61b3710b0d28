package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.data.model.NotificationRule
import com.garvatia.aino.data.model.NotificationSettings
import com.garvatia.aino.kmp.notifications.NotificationCoordinator
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** The notification feed of the open year and its rules, through the coordinator as the settings screen drives it. */
class SetupNotificationJobTest {
    @Test
    fun feedIsFetchedAndItsRulesAreSavedAndReadBack() = setupAs("9123000030") {
        setupNewBusiness("Reminders")
        val coordinator = Program.get<NotificationCoordinator>()
        runBlocking { coordinator.activate(Program.get()); coordinator.refresh() }
        assertNull(coordinator.error.value)
        assertEquals(NotificationSettings(), coordinator.state.value.feed.settings)

        val rules = NotificationSettings(sale = NotificationRule(daysBefore = 3, minuteOfDay = 600), reorder = NotificationRule(enabled = false))
        coordinator.save(rules.copy(paidCheque = NotificationRule(daysBefore = 11)))
        assertFalse(coordinator.saving.value)
        val saved = CountDownLatch(1)
        coordinator.save(rules) { saved.countDown() }
        assertTrue(saved.await(20, TimeUnit.SECONDS))
        runBlocking { coordinator.refresh() }
        assertNull(coordinator.error.value)
        assertEquals(rules, coordinator.state.value.feed.settings)
    }
}
