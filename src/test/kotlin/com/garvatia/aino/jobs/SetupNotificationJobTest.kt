package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AppNotification
import com.garvatia.aino.data.model.NotificationFeed
import com.garvatia.aino.data.model.NotificationKind
import com.garvatia.aino.data.model.NotificationRule
import com.garvatia.aino.data.model.NotificationSettings
import com.garvatia.aino.kmp.notifications.NotificationCoordinator
import com.garvatia.aino.kmp.notifications.notificationScope
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.stub.server.notifications
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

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

    @Test
    fun keptItemIsMarkedReadAndTheReadReachesTheServer() = setupAs("9123000031") {
        val id = setupNewBusiness("Cheques")
        val year = Program.get<BusinessValue>().financialYearId
        val item = AppNotification("cheque-1", NotificationKind.RECEIVED_CHEQUE_DUE, 1, id, year, "Cheque", "Due today", scheduledAt = 0)
        // The feed an earlier run kept for this business and year, shown when it is opened again.
        runBlocking { Program.get<PreferencesHelper>().setString(Program.get<BusinessValue>().notificationScope.cacheKey, Json.encodeToString(NotificationFeed(items = listOf(item)))) }
        setupNewBusiness("Elsewhere")
        setupOpen(id)
        val coordinator = Program.get<NotificationCoordinator>()
        assertEquals(listOf(false), coordinator.state.value.feed.items.map { it.read })
        coordinator.markRead(item)
        assertEquals(listOf(true), coordinator.state.value.feed.items.map { it.read })
        val until = System.currentTimeMillis() + 20_000
        while ("cheque-1" !in Program.store.locked { business(id)!!.year(year)!!.notifications.read } && System.currentTimeMillis() < until) Thread.sleep(20)
        assertTrue("cheque-1" in Program.store.locked { business(id)!!.year(year)!!.notifications.read })
    }
}
