/*
 * Tests a business's financial years through the settings, close, shareholder, backup and
 * dashboard view models, awaiting each action until its state settles. A close needs shareholders
 * adding up to 100 percent, so most tests set one or two up first. After a close, the dashboard's
 * year list is read and applyFinancialYearContext switches to the year named by
 * targetFinancialYearId before its balances are checked. Books builds contacts, products and
 * invoices. offScreen renders the close screen so its steps can be clicked through by their
 * labels.
 */
package com.garvatia.aino.jobs

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.CloseFinancialYearRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.EditFinancialRequest
import com.garvatia.aino.data.model.EditFinancialYearRequest
import com.garvatia.aino.data.model.RestoreBackupRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.screen.dashboard.financial.CloseFinancialYearContent
import com.garvatia.aino.kmp.ui.theme.LocalCalendar
import com.garvatia.aino.kmp.ui.utils.applyFinancialYearContext
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.AccountBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BackupViewModel
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.CloseFinancialYearViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DashboardViewModel
import com.garvatia.aino.kmp.ui.viewmodel.FinancialSettingViewModel
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime

/** A business's financial years: their settings, the year close and the switch to another year. */
class SetupYearJobTest {
    @Test
    fun yearSettingsAreEditedAndReadBack() = setupAs("9123000010") {
        setupNewBusiness("Years")
        val settings = Program.get<FinancialSettingViewModel>()
        val start = LocalDateTime(2030, 1, 1, 0, 0)
        val end = LocalDateTime(2030, 12, 31, 23, 59)
        // The request takes title, start and end; here end and start are swapped, and it is
        // refused.
        assertIs<State.Error>(awaitState({ settings.editFinancialYearData.value }) { settings.editFinancialYear(EditFinancialYearRequest("FY", end, start)) })
        awaitSuccess({ settings.editFinancialYearData.value }) { settings.editFinancialYear(EditFinancialYearRequest("FY 2030", start, end)) }
        // Read back through a separate load, so the check sees what was stored.
        val year = awaitSuccess({ settings.financialYearInformationData.value }) { settings.loadFinancialYearInformation() }!!
        assertEquals("FY 2030" to end, year.financialYearTitle to year.endDate)
        // Calendar and tax percent are edited apart from the year itself.
        awaitSuccess({ settings.editFinancialData.value }) { settings.editFinancial(EditFinancialRequest(CalendarType.GREGORIAN, Decimal("9"))) }
        val financial = awaitSuccess({ settings.financialInformationData.value }) { settings.loadFinancialInformation() }!!
        assertEquals(CalendarType.GREGORIAN to Decimal("9"), financial.calendar to financial.tax)
    }

    @Test
    fun yearIsClosedOnceSharesAddUpAndTheNextYearIsOpened() = setupAs("9123000011") {
        val id = setupNewBusiness("Closing")
        val close = Program.get<CloseFinancialYearViewModel>()
        val data = awaitSuccess({ close.data.value }) { close.load() }!!
        // A new business has no shareholders, so the shares do not yet add up.
        assertFalse(data.validation.shareholdersValid)
        // Every account the profit can go to is named in the business's language, none by its raw key.
        assertEquals(emptyList(), data.profitAccounts.map { it.name }.filter { name -> AccountKey.entries.any { it.name == name } })
        // The close is refused while the shares do not add up.
        assertIs<State.Error>(awaitState({ close.closeResult.value }) { close.close(CloseFinancialYearRequest(newYearTitle = "Next", taxPercent = "0")) })
        val contacts = Program.get<ContactViewModel>()
        val owner = awaitSuccess({ contacts.addContactData.value }) {
            contacts.addContact(shaped<ContactOperationRequest>(jsonOf("title" to "Mr", "first_name" to "Ali", "last_name" to "Rad")))
        }!!.id!!
        val shares = Program.get<ShareholderViewModel>()
        // One owner at 100 percent makes the shares add up; submitChanges sends them.
        shares.upsertShareholder(ShareholderUiItem(contactId = owner, name = "Ali Rad", percent = Decimal("100")), null)
        awaitSuccess({ shares.saveState.value }) { shares.submitChanges() }
        // Loaded again with force = true, and the validation must now pass.
        assertTrue(awaitSuccess({ close.data.value }) { close.load(force = true) }!!.validation.shareholdersValid)
        val closed = awaitSuccess({ close.closeResult.value }) { close.close(CloseFinancialYearRequest(newYearTitle = "Next", taxPercent = "0")) }!!
        // businessId is set before the paging is read; exactly one backup follows the one close.
        assertEquals(1, setupFirstPage(Program.get<BackupViewModel>().also { it.businessId.value = id }.financialBackupDataPaging).size)

        val dashboard = Program.get<DashboardViewModel>()
        val years = awaitSuccess({ dashboard.financialYearListData.value }) { dashboard.loadFinancialYearList(id) }!!.financialYearList
        // In list order: the closed year, then the one the close opened.
        assertEquals(listOf(true, false), years.map { it.isClosed })
        // After switching to the new year, the settings view model reports that year's title.
        runBlocking { applyFinancialYearContext(Program.get(), Program.get<BusinessValue>(), years.single { it.id == closed.targetFinancialYearId }, "") }
        val settings = Program.get<FinancialSettingViewModel>()
        assertEquals("Next", awaitSuccess({ settings.financialYearInformationData.value }) { settings.loadFinancialYearInformation() }!!.financialYearTitle)
    }

    /** The close's backup keeps the business as it stood before the close: restored, the year is open again, the next one gone, and it closes again. */
    @Test
    fun theClosesBackupBringsBackTheOpenYear() = setupAs("9123006502") {
        val id = setupNewBusiness("Reopened")
        val owner = Books.contact("Ali", "Rad")
        val shares = Program.get<ShareholderViewModel>()
        shares.upsertShareholder(ShareholderUiItem(contactId = owner, name = "Ali Rad", percent = Decimal("100")), null)
        awaitSuccess({ shares.saveState.value }) { shares.submitChanges() }
        // The closed flags in list order, loaded again on each call.
        fun years() = Program.get<DashboardViewModel>().let { d -> awaitSuccess({ d.financialYearListData.value }) { d.loadFinancialYearList(id) }!!.financialYearList.map { it.isClosed } }
        // Each close opens its own screen: the year's close page, then the close.
        fun closeTheOpenYear() = Program.get<CloseFinancialYearViewModel>().let { close ->
            assertFalse(awaitSuccess({ close.data.value }) { close.load() }!!.isClosed)
            // Each call gets the close view model anew, loads its data, which must show an open
            // year, and closes with the title "Next".
            awaitSuccess({ close.closeResult.value }) { close.close(CloseFinancialYearRequest(newYearTitle = "Next", taxPercent = "0")) }
        }
        closeTheOpenYear()
        val backups = Program.get<BackupViewModel>().also { it.businessId.value = id }
        // Restores the close's only backup with the password "secret".
        awaitSuccess({ backups.restoreBackupData.value }) { backups.restoreBackup(id, RestoreBackupRequest(setupFirstPage(backups.financialBackupDataPaging).single().id, "secret")) }
        // After the restore only one year is listed, and it is open.
        assertEquals(listOf(false), years())
        closeTheOpenYear()
        // The restored year closes again, giving the same two years as the first close.
        assertEquals(listOf(true, false), years())
    }

    /**
     * The close offers the new year's title as its prefix and end date, one space apart; emptied, the new year is named by its year in the business's calendar.
     * Its checks step and its review, before the close is confirmed, tell of the backup the close takes.
     */
    @Test
    fun theNewYearIsTitledInTheBusinessCalendar() = setupAs("9123000013") {
        val id = setupNewBusiness("Titles")
        val settings = Program.get<FinancialSettingViewModel>()
        // Year 1405 runs from 21 March 2026 to 20 March 2027, and the calendar is set to Jalali
        // next.
        awaitSuccess({ settings.editFinancialYearData.value }) { settings.editFinancialYear(EditFinancialYearRequest("1405", LocalDateTime(2026, 3, 21, 0, 0), LocalDateTime(2027, 3, 20, 23, 59))) }
        awaitSuccess({ settings.editFinancialData.value }) { settings.editFinancial(EditFinancialRequest(CalendarType.JALALI, Decimal("9"))) }
        val owner = Books.contact("Ali", "Rad")
        val shares = Program.get<ShareholderViewModel>()
        shares.upsertShareholder(ShareholderUiItem(contactId = owner, name = "Ali Rad", percent = Decimal("100")), null)
        awaitSuccess({ shares.saveState.value }) { shares.submitChanges() }
        val close = Program.get<CloseFinancialYearViewModel>()
        // Loaded with force = true after the calendar and shares have changed.
        val data = awaitSuccess({ close.data.value }) { close.load(force = true) }!!
        // Renders the close screen at 1000 by 3000 with the Jalali calendar provided; onClose
        // calls the view model's close.
        val screen = offScreen(1000, 3000) { CompositionLocalProvider(LocalCalendar provides CalendarType.JALALI) { CloseFinancialYearContent(data, onClose = close::close) } }
        // The first step tells of the backup exactly once.
        assertEquals(1, screen.all(getString(TextKey.financial_year_backup_notice)).size)
        // Two continues reach the step holding the new year's title.
        repeat(2) { screen.click(screen.all(getString(TextKey.closing_continue)).single()) }
        val title = screen.all(getString(TextKey.fiscal_year_title)).single()
        // The offered title is the ending prefix plus the new year's end date, 1406/12/29 in
        // Jalali, the year after 1405.
        assertEquals(getString(TextKey.financial_year_ending_prefix) + "1406/12/29", title.config[SemanticsProperties.EditableText].text)
        // Empties the title through its semantics action; draw recomposes before the next lookup.
        title.config[SemanticsActions.SetText].action!!(AnnotatedString(""))
        screen.draw()
        screen.click(screen.all(getString(TextKey.closing_continue)).single())
        // The review step tells of restoring from the backup.
        assertEquals(1, screen.all(getString(TextKey.financial_year_close_backup_restore_notice)).size)
        // The first button with this label opens the confirmation; the last one confirms, and
        // awaitSuccess waits for the close.
        screen.click(screen.all(getString(TextKey.close_fiscal_year)).single())
        awaitSuccess({ close.closeResult.value }) { screen.click(screen.all(getString(TextKey.close_fiscal_year)).last()) }
        val years = Program.get<DashboardViewModel>().let { d -> awaitSuccess({ d.financialYearListData.value }) { d.loadFinancialYearList(id) }!!.financialYearList }
        // With its title emptied, the new year is named by its Jalali year, 1406.
        assertEquals(listOf("1405", "1406"), years.map { it.title })
    }

    /** A cheque still held when the year closes opens the next year as a note receivable, beside the rest of its customer's balance. */
    @Test
    fun aHeldChequeOpensTheNextYearAsANoteReceivable() = setupAs("9123000012") {
        val id = setupNewBusiness("Cheques")
        val buyer = Books.contact("Nima", "Azad")
        // Sold with no quantity or price given; the figures expected at the end put this sale's
        // total at 150.
        Books.addInvoice(Program.get(), "SALE", buyer, Books.product("Widget"))
        val flows = Program.get<CashFlowViewModel>()
        awaitSuccess({ flows.addReceiveData.value }) {
            // A cheque of 80 from the buyer; nothing later deposits or cashes it, so it stays
            // held.
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to buyer, "list" to listOf(jsonOf("type" to "CHEQUE", "price" to 80, "cheque_no" to "1001")))))
        }
        val shares = Program.get<ShareholderViewModel>()
        // The buyer is also the sole shareholder, so the close can pass.
        shares.upsertShareholder(ShareholderUiItem(contactId = buyer, name = "Nima Azad", percent = Decimal("100")), null)
        awaitSuccess({ shares.saveState.value }) { shares.submitChanges() }
        // Closed twice: the cheque the second year opens with stays held into the third.
        for (title in listOf("Next", "Third")) {
            val close = Program.get<CloseFinancialYearViewModel>()
            // Loaded with force = true each pass, in the year now current.
            awaitSuccess({ close.data.value }) { close.load(force = true) }
            val closed = awaitSuccess({ close.closeResult.value }) { close.close(CloseFinancialYearRequest(newYearTitle = title, taxPercent = "0")) }!!
            val years = Program.get<DashboardViewModel>().let { d -> awaitSuccess({ d.financialYearListData.value }) { d.loadFinancialYearList(id) }!!.financialYearList }
            // Switching to the new year makes the next pass close that one.
            runBlocking { applyFinancialYearContext(Program.get(), Program.get<BusinessValue>(), years.single { it.id == closed.targetFinancialYearId }, "") }
        }
        val overview = Program.get<AccountBalanceViewModel>()
        // Opening balances of the third year by account key, leaving out rows marked isOther.
        val opening = awaitSuccess({ overview.accountBalanceData.value }) { overview.loadAccountBalance() }!!.list.filter { !it.isOther }.associate { it.accountKey to it.totalBalance }
        // The cheque's 80 opens as notes receivable and the other 70 of the sale as accounts
        // receivable.
        assertEquals(Decimal.of(70) to Decimal.of(80), opening[AccountKey.ACCOUNTS_RECEIVABLE] to opening[AccountKey.NOTES_RECEIVABLE])
    }

    /** A service sold in the year holds no stock: the close carries the products alone into the next year's opening stock. */
    @Test
    fun theCloseCarriesNoServiceAsStock() = setupAs("9123006204") {
        val id = setupNewBusiness("Services")
        val buyer = Books.contact("Nima", "Azad")
        // Repair is made with type SERVICE, Widget with the default type.
        val (widget, repair) = Books.product("Widget") to Books.product("Repair", "SERVICE")
        // One sale of each to the same buyer.
        for (sold in listOf(widget, repair)) Books.addInvoice(Program.get(), "SALE", buyer, sold)
        val shares = Program.get<ShareholderViewModel>()
        shares.upsertShareholder(ShareholderUiItem(contactId = buyer, name = "Nima Azad", percent = Decimal("100")), null)
        awaitSuccess({ shares.saveState.value }) { shares.submitChanges() }
        val close = Program.get<CloseFinancialYearViewModel>()
        awaitSuccess({ close.data.value }) { close.load(force = true) }
        val closed = awaitSuccess({ close.closeResult.value }) { close.close(CloseFinancialYearRequest(newYearTitle = "Next", taxPercent = "0")) }!!
        val years = Program.get<DashboardViewModel>().let { d -> awaitSuccess({ d.financialYearListData.value }) { d.loadFinancialYearList(id) }!!.financialYearList }
        runBlocking { applyFinancialYearContext(Program.get(), Program.get<BusinessValue>(), years.single { it.id == closed.targetFinancialYearId }, "") }
        val balances = Program.get<OperationBalanceViewModel>()
        // The new year's inventory transactions; only Widget may have a row.
        val stock = awaitSuccess({ balances.inventoryTransactionsState.value }) { balances.loadInventoryTransactions() }!!.list
        assertEquals(listOf(widget), stock.map { it.productId })
    }

    /**
     * Tax Shop (Widget 10 × 600 bought, 5 × 1,000 sold: a profit of 2,000; Reza 60 %, Mina 40 %) closed on its screen: the
     * distribution follows the tax and refuses more than the allocatable profit; closed with a tax of 10 % and half of the rest
     * to Accounts payable, the next year opens with the tax, each shareholder's payable share and the rest as retained earnings.
     * Two later closes (half of a profit of 800 to Profit and loss shares, then no profit) carry both equity accounts as they
     * stand, so the fourth year opens with no capital.
     */
    @Test
    fun theCloseCarriesItsTaxAndProfitShareIntoTheNextYear() = setupAs("9123006503") {
        val id = setupNewBusiness("Tax Shop")
        val widget = Books.product("Widget")
        // 10 bought at 600 leaves 6,000 owed to the supplier. 5 sold at 1,000 leaves 5,000 owed by
        // the buyer. The cost of the 5 sold is 3,000, so the profit is 2,000, and the 5 left are
        // 3,000 of stock.
        Books.addInvoice(Program.get(), "PURCHASE", Books.contact("Supplier", "B"), widget, 10, 600)
        Books.addInvoice(Program.get(), "SALE", Books.contact("Buyer", "One"), widget, 5, 1000)
        val (reza, mina) = Books.contact("Reza", "Rad") to Books.contact("Mina", "Rad")
        val shares = Program.get<ShareholderViewModel>()
        shares.upsertShareholder(ShareholderUiItem(contactId = reza, name = "Reza Rad", percent = Decimal("60")), null)
        shares.upsertShareholder(ShareholderUiItem(contactId = mina, name = "Mina Rad", percent = Decimal("40")), null)
        awaitSuccess({ shares.saveState.value }) { shares.submitChanges() }
        val close = Program.get<CloseFinancialYearViewModel>()
        val data = awaitSuccess({ close.data.value }) { close.load(force = true) }!!
        // Tall enough to draw the allocation step's list of accounts and the buttons below it.
        val screen = offScreen(1000, 14000) { CloseFinancialYearContent(data, onClose = close::close) }
        // Fails unless exactly one node carries the label.
        fun field(label: TextKey) = screen.all(getString(label)).single()
        // Sets the text through SetText, then draws so the next lookup sees the recomposed screen.
        fun type(label: TextKey, text: String) = field(label).config[SemanticsActions.SetText].action!!(AnnotatedString(text)).also { screen.draw() }
        // Continue leaves the checks step for the distribution step.
        screen.click(screen.all(getString(TextKey.closing_continue)).single())
        type(TextKey.tax_percent, "10")
        // A 10 % tax on 2,000 is 200, leaving 1,800 to distribute.
        assertEquals("1800", field(TextKey.profit_distribution_amount).config[SemanticsProperties.EditableText].text)
        // 150 % would be 2,700, more than the 1,800 allocatable.
        type(TextKey.profit_distribution_percent, "150")
        // The refusal names the amount field, and shows once.
        assertEquals(1, screen.all(getString(TextKey.financial_close_amount_must_be_allocatable, getString(TextKey.profit_distribution_amount))).size)
        // Disabled is a Unit property, so reading Unit means it is set and Continue cannot be
        // pressed.
        assertEquals(Unit, screen.all(getString(TextKey.closing_continue)).single().config.getOrNull(SemanticsProperties.Disabled))
        type(TextKey.profit_distribution_percent, "50")
        // Half, 900, goes to Accounts payable, picked by the first node with that label.
        screen.click(screen.all(getString(TextKey.accounts_payable)).first())
        // Two continues reach the review.
        repeat(2) { screen.click(screen.all(getString(TextKey.closing_continue)).single()) }
        screen.click(screen.all(getString(TextKey.close_fiscal_year)).single())
        // The last button with this label confirms; closed names the year it opened.
        val closed = awaitSuccess({ close.closeResult.value }) { screen.click(screen.all(getString(TextKey.close_fiscal_year)).last()) }!!
        val years = Program.get<DashboardViewModel>().let { d -> awaitSuccess({ d.financialYearListData.value }) { d.loadFinancialYearList(id) }!!.financialYearList }
        runBlocking { applyFinancialYearContext(Program.get(), Program.get<BusinessValue>(), years.single { it.id == closed.targetFinancialYearId }, "") }
        // Account id to account key, read in the year just opened.
        val keys = Program.get<AccountViewModel>().let { a -> awaitSuccess({ a.accountListData.value }) { a.getAccountList() }!! }.filterNotNull().associate { it.id to it.accountKey }
        // Debtor minus creditor, so a credit balance shows as negative.
        val opening = firstPage(Program.get<JournalReportViewModel>().reportPaging).map { Triple(keys[it.accountId], it.detail, it.debtor - it.creditor) }
        // The 900 payable splits 60/40 into 540 for Reza and 360 for Mina, and the other 900 stays
        // as retained earnings. Debits of 8,000 equal credits of 6,000 + 200 + 540 + 360 + 900.
        assertEquals(
            setOf(
                Triple(AccountKey.ACCOUNTS_RECEIVABLE, "Buyer One", Decimal.of(5000)), Triple(AccountKey.INVENTORY, "Widget", Decimal.of(3000)),
                Triple(AccountKey.ACCOUNTS_PAYABLE, "Supplier B", Decimal.of(-6000)), Triple(AccountKey.INCOME_TAX_PAYABLE, "", Decimal.of(-200)),
                Triple(AccountKey.ACCOUNTS_PAYABLE, "Reza Rad", Decimal.of(-540)), Triple(AccountKey.ACCOUNTS_PAYABLE, "Mina Rad", Decimal.of(-360)),
                Triple(AccountKey.RETAINED_EARNINGS, "", Decimal.of(-900)),
            ),
            opening.toSet(),
        )
        // Dated at the second year's start, this sale earns 2 × 1,000 − 2 × 600 = 800.
        Books.addInvoice(Program.get(), "SALE", reza, widget, 2, 1000, years.single { it.id == closed.targetFinancialYearId }.startDate)
        // The first pass closes the second year with half the profit shared; the second closes the
        // third year sharing nothing.
        for (share in listOf("50", "0")) {
            val later = Program.get<CloseFinancialYearViewModel>()
            awaitSuccess({ later.data.value }) { later.load(force = true) }
            // No title or destination is given; the expected rows show the share landing in Profit
            // and loss shares.
            val next = awaitSuccess({ later.closeResult.value }) { later.close(CloseFinancialYearRequest(taxPercent = "0", profitDistributionPercent = share)) }!!
            val all = Program.get<DashboardViewModel>().let { d -> awaitSuccess({ d.financialYearListData.value }) { d.loadFinancialYearList(id) }!!.financialYearList }
            runBlocking { applyFinancialYearContext(Program.get(), Program.get<BusinessValue>(), all.single { it.id == next.targetFinancialYearId }, "") }
        }
        // INITIAL_CAPITAL is in the filter, yet no row for it is expected, so the fourth year
        // opens with no capital.
        val equity = setOf(AccountKey.RETAINED_EARNINGS, AccountKey.PROFIT_AND_LOSS_SHARES, AccountKey.INITIAL_CAPITAL)
        // Half of 800 is 400, split 240 and 160. The other 400 joins the 900 retained, giving
        // 1,300. The third year has no profit, so both accounts carry over unchanged.
        assertEquals(
            setOf(Triple(AccountKey.RETAINED_EARNINGS, "", Decimal.of(-1300)), Triple(AccountKey.PROFIT_AND_LOSS_SHARES, "Reza Rad", Decimal.of(-240)),
                Triple(AccountKey.PROFIT_AND_LOSS_SHARES, "Mina Rad", Decimal.of(-160))),
            firstPage(Program.get<JournalReportViewModel>().reportPaging).map { Triple(keys[it.accountId], it.description, it.debtor - it.creditor) }.filter { it.first in equity }.toSet(),
        )
    }
}
