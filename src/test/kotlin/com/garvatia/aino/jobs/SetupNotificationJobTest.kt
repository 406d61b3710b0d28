/*
 * Each test signs in through setupAs with its own number, opens a business and drives the
 * NotificationCoordinator as the settings screen does. Activate hands it the value Program.get()
 * resolves, refresh fetches the feed, and the state, error and saving flows are read after that.
 * Saves report completion only through a callback, so the tests wait on a CountDownLatch before
 * reading state. Records made through the product and invoice view models show up as dated feed
 * items, and read marks are checked both in the coordinator and in Program.store.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.onSwing
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.AppNotification
import com.garvatia.aino.data.model.NotificationFeed
import com.garvatia.aino.data.model.NotificationKind
import com.garvatia.aino.data.model.NotificationRule
import com.garvatia.aino.data.model.NotificationSettings
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.kmp.data.model.ProductOperationPayload
import com.garvatia.aino.kmp.notifications.NotificationCoordinator
import com.garvatia.aino.kmp.notifications.notificationScope
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.notifications
import com.garvatia.aino.stub.server.shaped
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

/** The notification feed of the open year and its rules, through the coordinator as the settings screen drives it. */
class SetupNotificationJobTest {
    @Test
    fun feedIsFetchedAndItsRulesAreSavedAndReadBack() = setupAs("9123000030") {
        // A fresh business has no saved rules, so the first refresh must bring back the default
        // NotificationSettings.
        setupNewBusiness("Reminders")
        val coordinator = Program.get<NotificationCoordinator>()
        // Activation comes before refresh, and both run inside runBlocking so the checks below see
        // their outcome.
        runBlocking { coordinator.activate(Program.get()); coordinator.refresh() }
        assertNull(coordinator.error.value)
        assertEquals(NotificationSettings(), coordinator.state.value.feed.settings)

        val rules = NotificationSettings(sale = NotificationRule(daysBefore = 3, minuteOfDay = 600), reorder = NotificationRule(enabled = false))
        // This save, which also sets paidCheque to 11 days, has no callback, and saving must
        // already read false once it returns. The read-back at the end expects only the later
        // rules, not these.
        coordinator.save(rules.copy(paidCheque = NotificationRule(daysBefore = 11)))
        assertFalse(coordinator.saving.value)
        val saved = CountDownLatch(1)
        // The callback is the only completion signal; await gives up after 20 seconds and the
        // assertion then fails.
        coordinator.save(rules) { saved.countDown() }
        assertTrue(saved.await(20, TimeUnit.SECONDS))
        // Refreshing again makes the final comparison read the rules as fetched after the save.
        runBlocking { coordinator.refresh() }
        assertNull(coordinator.error.value)
        assertEquals(rules, coordinator.state.value.feed.settings)
    }

    @Test
    fun recordsFallDueInTheFeedUnderTheSavedRules() = setupAs("9123000032") {
        setupNewBusiness("Due dates")
        val products = Program.get<ProductViewModel>()
        // Reorder point 5 with nothing bought, so the sale below leaves the stock under it.
        val tea = shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to "Tea", "main_unit" to "box", "reorder_point" to 5))
        val product = awaitSuccess({ products.addProductData.value }) { products.addProduct(ProductOperationPayload(tea)) }!!.id!!
        // Today and every expected time are taken in this zone, so the checks hold only if the
        // coordinator places items in the same zone.
        val zone = ZoneId.of("Asia/Tehran")
        val today = LocalDate.now(zone)
        val row = jsonOf("product_id" to product, "amount" to 3, "unit_price" to 50, "unit_type" to "MAIN", "total_price" to 150)
        val sale = shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "due_date" to "${today.plusDays(2)}T10:00:00", "product_list" to listOf(row)))
        val invoices = Program.get<InvoiceViewModel>()
        val invoice = awaitSuccess({ invoices.addInvoiceData.value }) { invoices.addInvoice(sale) }!!.id!!
        // Epoch milliseconds of 09:00 on the given day in the zone: the start of day plus 540
        // minutes.
        val nineOn = { day: LocalDate -> day.atStartOfDay(zone).plusMinutes(540).toInstant().toEpochMilli() }
        val coordinator = Program.get<NotificationCoordinator>()
        runBlocking { coordinator.activate(Program.get()); coordinator.refresh() }
        // The sale falls due on its date and the product's stock (3 sold) is under its reorder point today.
        assertEquals(
            setOf(Triple(NotificationKind.SALE_DUE, invoice, nineOn(today.plusDays(2))), Triple(NotificationKind.REORDER_POINT, product, nineOn(today))),
            coordinator.state.value.feed.items.map { Triple(it.kind, it.entityId, it.scheduledAt) }.toSet(),
        )
        val saved = CountDownLatch(1)
        // With sale at 2 days before and reorder disabled, the sale's item moves from today + 2
        // back to today, still at 09:00, and the reorder item drops out. No refresh follows, so
        // the save itself must update the feed.
        coordinator.save(NotificationSettings(sale = NotificationRule(daysBefore = 2), reorder = NotificationRule(enabled = false))) { saved.countDown() }
        assertTrue(saved.await(20, TimeUnit.SECONDS))
        assertEquals(listOf(Triple(NotificationKind.SALE_DUE, invoice, nineOn(today))), coordinator.state.value.feed.items.map { Triple(it.kind, it.entityId, it.scheduledAt) })
    }

    @Test
    fun aDueSaleReadsItsDateInTheBusinessCalendarAndItsAmountGrouped() {
        // There is no setupAs here; the test works on Program.business and the Books product and
        // contact as they already stand.
        Program.business
        val due = LocalDate.now(ZoneId.of("Asia/Tehran")).plusDays(2)
        val row = jsonOf("product_id" to Books.product, "amount" to 1, "unit_price" to 1500000, "unit_type" to "MAIN", "total_price" to 1500000)
        val sale = shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to Books.contact, "due_date" to "${due}T10:00:00", "product_list" to listOf(row)))
        val invoices = Program.get<InvoiceViewModel>()
        val invoice = awaitSuccess({ invoices.addInvoiceData.value }) { invoices.addInvoice(sale) }!!.id!!
        val coordinator = Program.get<NotificationCoordinator>()
        runBlocking { coordinator.activate(Program.get()); coordinator.refresh() }
        val text = coordinator.state.value.feed.items.single { it.kind == NotificationKind.SALE_DUE && it.entityId == invoice }.description
        // The expected date is the due date formatted year-month-day in the business's stored
        // calendar, read under the store's lock. "1,500,000" checks grouping in threes, and text
        // is the failure message.
        val day = kotlinx.datetime.LocalDate.parse("$due").getDateFormat(DateTimeFormat.YYYY_MM_DD, Program.store.locked { business(Program.business)!!.info.calendar })
        assertTrue(day in text && "1,500,000" in text, text)
    }

    @Test
    fun keptItemIsMarkedReadAndTheReadReachesTheServer() = setupAs("9123000031") {
        val id = setupNewBusiness("Cheques")
        val year = Program.get<BusinessValue>().financialYearId
        val item = AppNotification("cheque-1", NotificationKind.RECEIVED_CHEQUE_DUE, 1, id, year, "Cheque", "Due today", scheduledAt = 0)
        // The feed an earlier run kept for this business and year, shown when it is opened again.
        runBlocking { Program.get<PreferencesHelper>().setString(Program.get<BusinessValue>().notificationScope.cacheKey, Json.encodeToString(NotificationFeed(items = listOf(item)))) }
        // No refresh follows the reopening, so the item asserted below can only be the kept one.
        setupNewBusiness("Elsewhere")
        setupOpen(id)
        val coordinator = Program.get<NotificationCoordinator>()
        assertEquals(listOf(false), coordinator.state.value.feed.items.map { it.read })
        // The read shows in the state at once, before it reaches the server.
        coordinator.markRead(item)
        assertEquals(listOf(true), coordinator.state.value.feed.items.map { it.read })
        // Polls every 20 ms for up to 20 seconds until the server's store lists the id as read for
        // that year; the assertion after it reports a timeout.
        val until = System.currentTimeMillis() + 20_000
        while ("cheque-1" !in Program.store.locked { business(id)!!.year(year)!!.notifications.read } && System.currentTimeMillis() < until) Thread.sleep(20)
        assertTrue("cheque-1" in Program.store.locked { business(id)!!.year(year)!!.notifications.read })
    }

    @Test
    fun itemMarkedReadJustBeforeSignOutLeavesNothingStored() = setupAs("9123000033") {
        val id = setupNewBusiness("Receipts")
        val year = Program.get<BusinessValue>().financialYearId
        // The feed is kept under this key and its read marks under key + ".read"; both are checked
        // at the end.
        val key = Program.get<BusinessValue>().notificationScope.cacheKey
        val item = AppNotification("cheque-2", NotificationKind.RECEIVED_CHEQUE_DUE, 1, id, year, "Cheque", "Due today", scheduledAt = 0)
        val preferences = Program.get<PreferencesHelper>()
        runBlocking { preferences.setString(key, Json.encodeToString(NotificationFeed(items = listOf(item)))) }
        setupNewBusiness("Elsewhere")
        setupOpen(id)
        val coordinator = Program.get<NotificationCoordinator>()
        // Sign-out starts on the Swing thread before the read's queued work runs, so it takes the lock first.
        val signedOut = onSwing {
            coordinator.markRead(item)
            // UNDISPATCHED starts signOut right here in the same Swing task as markRead, up to its
            // first suspension, instead of queueing it.
            CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) { coordinator.signOut() }
        }
        // The preferences are read only after the sign-out has finished and activate has run.
        runBlocking { signedOut.join(); coordinator.activate(Program.get()) }
        // The marks key falls back to "[]" when nothing is stored, so the read made before
        // sign-out must not be written back after it.
        assertEquals(listOf("", "[]"), listOf(preferences.getBlockingString(key), preferences.getBlockingString("$key.read", "[]")))
    }
}
