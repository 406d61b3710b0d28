package com.garvatia.aino.jobs

import androidx.compose.ui.geometry.Offset
import com.garvatia.aino.Program
import com.garvatia.aino.ProgramWindow
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.onSwing
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.notifications.NotificationLinks
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.ui.utils.applyBusinessContext
import com.garvatia.aino.kmp.ui.utils.applyFinancialYearContext
import com.garvatia.aino.kmp.ui.utils.toBusinessContextSelection
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DashboardViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.fail
import kotlinx.coroutines.runBlocking

/** Jobs done in the program's window itself, clicked through as a user does: its menus, links and widgets. */
class ProgramWindowJobTest {
    @Test
    fun newEntryBackupOpensFromAReportScreen() {
        ProgramWindow().use { window ->
            window.click(window.text(TextKey.reports))
            window.click(window.text(TextKey.general_journal))
            window.click(window.text(TextKey.new_entry))
            window.click(window.text(TextKey.backup))
            window.waitFor(window.text(TextKey.no_backup_found))
        }
    }

    @Test
    fun notificationLinkOpensItsBusinessAndABadOneSaysItCannot() {
        ProgramWindow().use { window ->
            val business = Program.get<BusinessValue>()
            val list = window.text(TextKey.manage_businesses)
            val dashboard = window.text(TextKey.new_entry)
            fun toBusinessList() {
                val name = window.boundsOf(business.businessName)
                window.clickAt(Offset(name.left - 40f, name.center.y))
                window.until("the business list") { list in it && dashboard !in it }
            }
            toBusinessList()
            NotificationLinks.handle("com.garvatia.aino://notification/${business.businessId}/${business.financialYearId}/SALE_DUE/1/w1")
            window.until("the dashboard") { dashboard in it && list !in it }
            // The link is spent once opened: the business list can be reached again and stays.
            toBusinessList()
            Thread.sleep(2000)
            window.until("the business list, kept") { list in it && dashboard !in it }
            NotificationLinks.handle("com.garvatia.aino://notification/999999/1/SALE_DUE/1/w2")
            window.waitFor(window.text(TextKey.notification_open_failed))
        }
    }

    /** A paged list that the server answers "invalid financial year" (the year a restore removed) sends the window to the business list. */
    @Test
    fun aListOfAYearNoLongerThereOpensTheBusinessList() {
        Program.business
        val business = Program.get<BusinessValue>()
        val dashboard = Program.get<DashboardViewModel>()
        val year = awaitSuccess({ dashboard.financialYearListData.value }) { dashboard.loadFinancialYearList(business.businessId) }!!.financialYearList.single { it.id == business.financialYearId }
        ProgramWindow().use { window ->
            runBlocking { applyFinancialYearContext(Program.get(), business, year.copy(id = 999999), "") }
            try {
                window.click(window.text(TextKey.business))
                window.click(window.text(TextKey.contacts))
                window.until("the business list") { window.text(TextKey.manage_businesses) in it && window.text(TextKey.new_entry) !in it }
            } finally {
                runBlocking { applyBusinessContext(Program.get(), Program.get<UserRepository>().findBusiness(business.businessId)!!.toBusinessContextSelection("")) }
            }
        }
    }

    @Test
    fun chequeViewsMoreButtonOpensItsStatusMenu() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        val row = jsonOf("type" to "CHEQUE", "price" to 40, "cheque_no" to "9361", "cheque_bank_name" to "City")
        awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(row))))
        }
        ProgramWindow().use { window ->
            window.click(window.text(TextKey.business))
            // The tab opens on a later frame; until then the board shows, whose widgets can bear the same titles.
            window.waitFor(window.text(TextKey.current_fiscal_year))
            window.scrollTo(window.text(TextKey.received_checks))
            window.click(window.text(TextKey.received_checks))
            window.click("9361")
            window.until("the cheque's details") { window.text(TextKey.received_check) in it && window.text(TextKey.received_checks) !in it && "9361" in it }
            window.clickAfter(window.text(TextKey.received_check))
            window.waitFor(window.text(TextKey.return_received_check))
        }
    }

    /** The invoice view's address label sheet offers Draw border, and a size left empty is answered with the label rule's message, not sent. */
    @Test
    fun addressLabelSheetOffersDrawBorderAndRefusesAnEmptySize() {
        Program.business
        Books.addInvoice(Program.get(), "SALE", Books.contact("Lale", "Labels"))
        ProgramWindow().use { window ->
            window.click(window.text(TextKey.business))
            // The tab opens on a later frame; until then the board shows, whose widgets can bear the same titles.
            window.waitFor(window.text(TextKey.current_fiscal_year))
            window.scrollTo(window.text(TextKey.sales_invoices))
            window.click(window.text(TextKey.sales_invoices))
            window.click("Lale Labels")
            // The view's menu holds its items once the invoice is loaded (its contact shown with its code).
            window.until("the invoice's details") { texts -> window.text(TextKey.view_invoice) in texts && texts.any { it.endsWith(" - Lale Labels") } }
            // The more button opens the menu of the view as it stands; pressed again until the menu holds the label print.
            val labels = window.text(TextKey.export_and_print_address_label)
            repeat(10) { if (labels !in window.until("the view") { true }) window.clickAfter(window.text(TextKey.view_invoice)).also { Thread.sleep(1000) } }
            window.click(labels)
            window.waitFor(window.text(TextKey.draw_border))
            window.type(window.text(TextKey.label_width), "")
            window.click(window.text(TextKey.save))
            window.waitFor(window.text(TextKey.invalid_label_size))
        }
    }

    @Test
    fun calendarWidgetShowsTheCurrentMonthInItsCalendar() {
        Program.business
        val board = Program.get<DashboardWidgetsViewModel>()
        val end = System.currentTimeMillis() + 20_000
        while (!board.ready) if (System.currentTimeMillis() > end) fail("board not loaded") else Thread.sleep(20)
        // On the Swing thread, where the board's screen edits it and its fetches and saves apply their answers.
        onSwing {
            board.add(DashboardWidgetType.CALENDAR)
            val widget = board.layout.widgets.single { it.type == DashboardWidgetType.CALENDAR }
            board.configure(widget.copy(settings = widget.settings.copy(calendar = CalendarType.GREGORIAN)))
            board.move(widget.id, board.layout.widgets.first().id)
        }
        Thread.sleep(1500)
        val today = LocalDate.now()
        ProgramWindow().use { window ->
            // The welcome card of the guided tour stands before the board until it is closed.
            window.click(window.text(TextKey.close))
            window.waitFor("${window.text(TextKey(today.month.name.lowercase()))} ${today.year}")
            window.waitFor(today.dayOfMonth.toString())
        }
    }
}
