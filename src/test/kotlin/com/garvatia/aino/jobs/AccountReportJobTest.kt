/*
 * Checks the account reports, each through its view model. Every test first reads Program.business
 * and builds data through Books: a document that debits Office rent and credits Owner capital with
 * rent, a 150 sale to a buyer contact, transfers, receipts and invoices. It then reads the first
 * page of a report's paging with firstPage and compares fields of the rows. savedFile runs a print
 * or Excel export and waits on its data state. Some tests render screens off screen and inspect
 * their semantics. The tests that use setupAs act as another user with a business of their own.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.InventoryReportItemResponse
import com.garvatia.aino.data.model.OperationDocumentRequest
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.ProfitLossReportItemType
import com.garvatia.aino.data.model.UserLogOperation
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.kmp.ui.viewmodel.AccountReviewViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AddBusinessViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.CapitalStatementReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel
import com.garvatia.aino.kmp.ui.model.columns.JournalReportFilter
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.UserLogViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.long
import com.garvatia.aino.stub.server.str
import com.garvatia.aino.stub.server.shaped
import com.garvatia.aino.stub.server.Store
import io.github.kormium.decimal.Decimal
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.garvatia.aino.kmp.utils.CurrencyHelper
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.model.WindowsSize
import com.garvatia.aino.kmp.ui.screen.dashboard.report.AccountTransactionsScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.LedgerScreen
import com.garvatia.aino.kmp.ui.theme.LocalWindowSize
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.AccountTransactionsViewModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.JsonObject

/** The account reports, each through its view model as its report screen drives it, over the journal document Books made. */
class AccountReportJobTest {
    /**
     * 400 is the amount Books.document debits to Office rent and credits to Owner capital, as the
     * journal, ledger, trial balance and review tests read it.
     */
    private val rent = Decimal.of(400)

    @Test
    fun journalListsTheDocumentsLinesAndPrintsAndExportsThem() {
        Program.business
        val document = Books.document
        val journal = Program.get<JournalReportViewModel>()
        // The journal may hold other entries, so only this document's lines are kept.
        val rows = firstPage(journal.reportPaging).filter { it.documentId == document }
        // The debit column reads 400 on Office rent and 0 on Owner capital, which takes the 400 on
        // its credit side.
        assertEquals(listOf("Office rent" to rent, "Owner capital" to Decimal.ZERO), rows.map { it.account to it.debtor })
        // savedFile takes the state to watch and the call that fills it; pdf = false marks the
        // Excel exports.
        savedFile({ journal.printData.value }) { journal.print(PageType.A4, emptyList()) }
        savedFile({ journal.exportExcelData.value }, pdf = false) { journal.exportExcel() }
    }

    @Test
    fun journalLinesOfAnInvoiceOpenItsAutomaticDocument() {
        Program.business
        // Books.sale is read for its effect: the 150 sale to the buyer contact.
        Books.sale
        // The buyer's line posts to the receivables account, the buyer its subsidiary.
        val line = firstPage(Program.get<JournalReportViewModel>().reportPaging).single { it.detail == "Omid Shah" }
        val accounts = Program.get<AccountViewModel>()
        // single() requires exactly one account keyed ACCOUNTS_RECEIVABLE in the chart.
        val receivable = awaitSuccess({ accounts.accountListData.value }) { accounts.getAccountList() }!!.filterNotNull().single { it.accountKey == AccountKey.ACCOUNTS_RECEIVABLE }
        assertEquals(receivable.name, line.account)
        val documents = Program.get<DocumentViewModel>()
        // The line's documentId opens the document made for the invoice.
        val document = awaitSuccess({ documents.documentViewDetailData.value }) { documents.loadDocumentViewDetail(line.documentId) }!!
        // An invoice's document is AUTOMATIC, and its amount is the sale's 150.
        assertEquals(DocumentType.AUTOMATIC to Decimal.of(150), document.type to document.amountPrice)
    }

    @Test
    fun documentTransactionsNameEachRowsSubsidiary() {
        Program.business
        val rows = firstPage(Program.get<DocumentViewModel>().getDocumentTransactionDataPaging(Books.document))
        // Both of the document's lines carry the partner contact as their subsidiary.
        assertEquals(listOf("Office rent" to "Sara Partner", "Owner capital" to "Sara Partner"), rows.map { it.accountName to it.detailName })
    }

    @Test
    fun journalLinesOfATransferCarryTheNumberItsListShows() {
        Program.business
        Books.document // another entry, which the Number filter leaves out
        val transfers = Program.get<TransferViewModel>()
        // A transfer of 35 from the bank account to the cash account.
        val request = shaped<OperationTransferRequest>(jsonOf("origin_id" to Books.bank, "destination_id" to Books.cash, "price" to 35))
        val id = awaitSuccess({ transfers.addTransferData.value }) { transfers.addTransfer(request) }!!.id!!
        // The transfer's view holds the document number and document id its list shows.
        val shown = awaitSuccess({ transfers.transferViewDetailData.value }) { transfers.loadTransferViewDetail(id) }!!.transfer
        // The Number filter gets the number as text; it is set before the report's first page is
        // read.
        val report = Program.get<JournalReportViewModel>().apply { filterConfigs[JournalReportFilter.DocumentNumber]!!.value.value = shown.documentNumber.toString() }
        val journal = firstPage(report.reportPaging)
        // The transfer's two lines, one per side, both carry that number.
        assertEquals(listOf(shown.documentNumber, shown.documentNumber), journal.filter { it.documentId == shown.documentId }.map { it.documentNumber })
        // The footer sums the lines the Number filter keeps, not the whole journal.
        assertEquals(Decimal.of(35) to Decimal.of(35), report.totalDebtor.value to report.totalCreditor.value)
    }

    @Test
    fun ledgerOfAGroupAccountListsTheChosenContactsLinesBelowIt() {
        Program.business
        Books.sale
        val accounts = Program.get<AccountViewModel>()
        // CURRENT_ASSETS is a group account; the report still lists the buyer's line posted to an
        // account below it.
        val group = awaitSuccess({ accounts.accountListData.value }) { accounts.getAccountList() }!!.filterNotNull().single { it.accountKey == AccountKey.CURRENT_ASSETS }
        val ledger = Program.get<LedgerReportViewModel>()
        ledger.selectAccount(group)
        ledger.selectDetail(Books.buyer, "Omid Shah")
        // Only the sale's line shows, with a debit of 150.
        assertEquals(listOf(Decimal.of(150)), firstPage(ledger.reportPaging).map { it.debtor })
    }

    /** Ledger accounts opened with no account chosen asks for one rather than waiting. */
    @Test
    fun ledgerWithoutAnAccountAsksForOne() {
        Program.business
        val screen = offScreen(1600, 1000) {
            // The window size is set wide, and the screen's view models come from Program.get.
            CompositionLocalProvider(LocalWindowSize provides WindowsSize(1600.dp, 1000.dp)) { LedgerScreen(Program.get(), rememberNavController(), Program.get(), Program.get()) }
        }
        // The screen must show the select-an-account prompt while no wait text is on it.
        assertTrue(screen.await { all(getString(TextKey.select_an_account)).isNotEmpty() && all(getString(TextKey.wait)).isEmpty() })
    }

    @Test
    fun ledgerOfAnAccountRunsItsBalance() {
        Program.business
        Books.document
        val ledger = Program.get<LedgerReportViewModel>()
        // selectAccount takes an AccountItemResponse, built here from only the Office rent id and
        // name.
        ledger.selectAccount(shaped<AccountItemResponse>(jsonOf("id" to Books.office, "name" to "Office rent")))
        // The diagnosis is the business's word for a debit balance.
        val debit = Strings.text("debit", Program.store.locked { business(Program.business)!!.info.language })
        // One line: 400 with a debit diagnosis.
        assertEquals(listOf(rent to debit), firstPage(ledger.reportPaging).map { it.balance to it.diagnosis })
        // With a single line, the ending balance equals that line's running balance.
        assertEquals(rent to debit, ledger.endingBalance.value to ledger.endingDiagnosis.value)
        savedFile({ ledger.printData.value }) { ledger.print(PageType.A4, emptyList()) }
        savedFile({ ledger.exportExcelData.value }, pdf = false) { ledger.exportExcel() }
    }

    @Test
    fun aDaysLinesAndEntriesFollowTheirEntryNumbers() {
        Program.business
        // A new contact, so its receivable ledger holds only the three entries made here.
        val contact = Books.contact("Dara", "Vale")
        val day = Store.now().date
        val accounts = Program.get<AccountViewModel>()
        val receivable = awaitSuccess({ accounts.accountListData.value }) { accounts.getAccountList() }!!.filterNotNull().single { it.accountKey == AccountKey.ACCOUNTS_RECEIVABLE }
        // One day, as the screens send it: a sale at its time of day, a journal entry at the moment it is saved, a receipt at midnight.
        val invoices = Program.get<InvoiceViewModel>()
        // 3 units at 50 each make the 150 total_price.
        val sold = jsonOf("product_id" to Books.product, "amount" to 3, "unit_price" to 50, "unit_type" to "MAIN", "total_price" to 150)
        awaitSuccess({ invoices.addInvoiceData.value }) {
            // The sale is dated 23:00 on the same day.
            invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to contact, "date" to "${day}T23:00:00", "product_list" to listOf(sold))))
        }
        val documents = Program.get<DocumentViewModel>()
        // The journal entry lowers the contact's receivable by 30: 150 → 120.
        awaitSuccess({ documents.addDocumentData.value }) { documents.addDocument(Books.documentRequest(30, null, Books.rent, receivable.id, contact)) }
        val flows = Program.get<CashFlowViewModel>()
        awaitSuccess({ flows.addReceiveData.value }) {
            // A cash receipt of 100 at 00:00 brings it to 20: 120 → 20.
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to contact, "date" to "${day}T00:00", "list" to listOf(jsonOf("type" to "CASH", "source_id" to Books.cash, "price" to 100)))))
        }
        val ledger = Program.get<LedgerReportViewModel>()
        ledger.selectAccount(receivable)
        ledger.selectDetail(contact, "Dara Vale")
        val rows = firstPage(ledger.reportPaging)
        // The sale makes it 150, the entry 120, the receipt 20; the entries list, newest first, the other way round.
        assertEquals(listOf(Decimal.of(150), Decimal.of(120), Decimal.of(20)), rows.map { it.balance })
        val ids = rows.map { it.documentId }
        // The documents list comes newest first, so its order among these ids is the ledger's
        // order reversed.
        assertEquals(ids.reversed(), firstPage(documents.getDocumentDataPaging(null)).map { it.id }.filter { it in ids })
    }

    @Test
    fun generalLedgerShowsTheChosenAccounts() {
        Program.business
        Books.document
        Books.sale
        // A third sale to a second new contact, so the receivables account has more than one
        // contact's sales posted to it.
        Books.addInvoice(Program.get(), "SALE", Books.contact("Lina", "Rad"))
        val ledger = Program.get<GeneralLedgerReportViewModel>()
        val accounts = firstPage(ledger.accountDataPaging)
        // Owner capital, posted by Books.document, must be among the selectable accounts.
        assertTrue(accounts.any { it.id == Books.owner })
        // Two contacts' sales post to one receivables account: each listed account's id keys one row.
        assertEquals(accounts.size, accounts.distinctBy { it.id }.size, accounts.toString())
        // toggleAccount adds Owner capital to the chosen accounts.
        ledger.toggleAccount(Books.owner)
        // The single line credits 400 and debits 0.
        assertEquals(listOf(Decimal.ZERO to rent), firstPage(ledger.reportPaging).map { it.debtor to it.creditor })
        savedFile({ ledger.printData.value }) { ledger.print(PageType.A4, emptyList()) }
        savedFile({ ledger.exportExcelData.value }, pdf = false) { ledger.exportExcel() }
    }

    @Test
    fun trialBalanceSumsEachAccount() {
        Program.business
        Books.document
        val trial = Program.get<TrialBalanceViewModel>()
        val owner = firstPage(trial.reportPaging).single { it.name == "Owner capital" }
        // Turnover credit 400, balance credit 400 and balance debit 0.
        assertEquals(listOf(rent, rent, Decimal.ZERO), listOf(owner.turnoverCredit, owner.balanceCredit, owner.balanceDebit))
        // The print and export take an extra set, passed empty here.
        savedFile({ trial.printData.value }) { trial.print(PageType.A4, emptyList(), emptySet()) }
        savedFile({ trial.exportExcelData.value }, pdf = false) { trial.exportExcel(emptySet()) }
    }

    @Test
    fun accountReviewShowsEachAccountsTurnover() {
        Program.business
        Books.document
        val review = Program.get<AccountReviewViewModel>()
        val office = firstPage(review.reportPaging).single { it.name == "Office rent" }
        // Office rent: debit turnover 400 and debit balance 400.
        assertEquals(rent to rent, office.turnoverDebit to office.balanceDebit)
        // Opening the account lists its turnover per contact.
        val opened = Program.get<AccountReviewViewModel>().apply { openAccount(office) }
        // The opened account lists one contact, the partner, with the 400 debit turnover.
        assertEquals(listOf("Sara Partner" to rent), firstPage(opened.reportPaging).map { it.name to it.turnoverDebit })
        savedFile({ review.printData.value }) { review.print(PageType.A4, emptyList()) }
        savedFile({ review.exportExcelData.value }, pdf = false) { review.exportExcel() }
    }

    @Test
    fun detailAccountReviewShowsOneContactsLinesOnOneAccount() {
        Program.business
        Books.document
        val review = Program.get<DetailAccountReviewViewModel>()
        // Choosing the contact detail type comes before choosing the contact.
        review.selectDetailType(DetailType.CONTACT)
        review.selectDetail(Books.partner, "Sara Partner")
        // Office rent must be among the accounts with the partner's lines.
        assertTrue(firstPage(review.accountDataPaging).any { it.id == Books.office })
        review.selectAccount(Books.office)
        assertEquals(listOf(rent), firstPage(review.reportPaging).map { it.debtor })
        savedFile({ review.printData.value }) { review.print(PageType.A4, emptyList()) }
        savedFile({ review.exportExcelData.value }, pdf = false) { review.exportExcel() }
    }

    @Test
    fun detailReviewOfAContactShowsItsSaleOnTheReceivablesAccount() {
        val business = Program.business
        Books.sale
        val review = Program.get<DetailAccountReviewViewModel>()
        review.selectDetailType(DetailType.CONTACT)
        review.selectDetail(Books.buyer, "Omid Shah")
        // single(): only one account, the receivables account, holds the buyer's lines.
        val receivable = firstPage(review.accountDataPaging).single()
        // The diagnosis text is the business language's word for debit.
        val debit = Strings.text("debit", Program.store.locked { business(business)!!.info.language })
        assertEquals(Decimal.of(150) to debit, receivable.balance to receivable.diagnosis)
        review.selectAccount(receivable.id)
        assertEquals(listOf(Decimal.of(150)), firstPage(review.reportPaging).map { it.debtor })
    }

    @Test
    fun capitalStatementLeavesOutTheShareholdersOtherLines() {
        Program.business
        Books.document
        val holders = Program.get<ShareholderViewModel>()
        // The partner is added as the only shareholder at 100 percent; submitChanges saves it,
        // waiting on saveState.
        holders.upsertShareholder(ShareholderUiItem(Books.partner, name = "Sara Partner", percent = Decimal.of(100)), null)
        awaitSuccess({ holders.saveState.value }) { holders.submitChanges() }
        val capital = Program.get<CapitalStatementReportViewModel>()
        // The partner's rent lines stand on Office rent and Owner capital, neither of them a capital (shareholder-detail) account.
        assertEquals(emptyList(), firstPage(capital.reportPaging).filter { it.description == "rent" }.map { it.contactId })
        savedFile({ capital.printData.value }) { capital.print(PageType.A4, emptyList()) }
        savedFile({ capital.exportExcelData.value }, pdf = false) { capital.exportExcel() }
    }

    @Test
    fun capitalStatementListsCapitalPutInWithoutAShareholder() {
        Program.business
        // This rent is the account id from Books and hides the 400 Decimal field inside this test.
        val rent = Books.rent
        // The current financial year's account records are read straight from the store to find
        // the id keyed INITIAL_CAPITAL.
        val accounts = Program.store.locked { business(Program.business)!!.year(Program.get<BusinessValue>().financialYearId)!!.parts["records:account"] as Map<*, *> }
        val initial = accounts.values.map { it as JsonObject }.single { it.str("account_key") == AccountKey.INITIAL_CAPITAL.name }.long("id")
        // Builds one document row with the given debit and credit and the description the report
        // is filtered on.
        val row = { account: Long?, debtor: Int, creditor: Int -> jsonOf("account_id" to account, "debtor" to debtor, "creditor" to creditor, "description" to "owner's cash") }
        val documents = Program.get<DocumentViewModel>()
        awaitSuccess({ documents.addDocumentData.value }) {
            // 700 is debited to the rent account and credited to initial capital, with no
            // shareholder named.
            documents.addDocument(shaped<OperationDocumentRequest>(jsonOf("description" to "owner's cash", "list" to listOf(row(rent, 700, 0), row(initial, 0, 700)))))
        }
        val capital = Program.get<CapitalStatementReportViewModel>()
        // The statement lists the 700 put in on initial capital.
        assertEquals(listOf(Decimal.of(700)), firstPage(capital.reportPaging).filter { it.description == "owner's cash" }.map { it.amount })
    }

    @Test
    fun balanceSheetAndIncomeStatementShowTheSale() {
        Program.business
        Books.sale
        val reports = Program.get<ReportViewModel>()
        val sheet = awaitSuccess({ reports.balanceSheetReportData.value }) { reports.loadBalanceSheetReport() }!!
        val receivable = sheet.assets.single { it.accountKey == AccountKey.ACCOUNTS_RECEIVABLE }
        // The trial balance's row for the same receivables account.
        val owed = firstPage(Program.get<TrialBalanceViewModel>().reportPaging).single { it.id == receivable.id }
        // The sheet's receivable balance equals the trial balance's debit minus credit.
        assertEquals(owed.balanceDebit - owed.balanceCredit, receivable.balance)
        // The balance sheet balances: assets equal liabilities plus equity.
        assertEquals(sheet.totalAssets, sheet.totalLiabilitiesAndEquity)
        val income = awaitSuccess({ reports.profitLossReportData.value }) { reports.loadProfitLossReport() }!!
        // At least 150, since other sales may already be in the books.
        assertTrue(income.accountList.single { it.accountKey == AccountKey.SALES }.balance >= Decimal.of(150))
        // Each row is named by its account, not by the kind of invoice.
        assertTrue(income.accountList.none { it.name == "SALE" || it.name == "PURCHASE" }, income.accountList.map { it.name }.toString())
        savedFile({ reports.balanceSheetPrintData.value }) { reports.balanceSheetPrint(PageType.A4, emptyList()) }
        savedFile({ reports.profitLossExportExcelData.value }, pdf = false) { reports.profitLossExportExcel(emptyList()) }
    }

    @Test
    fun incomeStatementHoldsTheYearsRevenueAndExpenseAccountsAndTheStock() {
        Program.business
        Books.sale
        val accounts = Program.get<AccountViewModel>()
        val chart = awaitSuccess({ accounts.accountListData.value }) { accounts.getAccountList() }!!.filterNotNull()
        // Looks up the id of the one chart account that has the given key.
        fun key(k: AccountKey) = chart.single { it.accountKey == k }.id
        val documents = Program.get<DocumentViewModel>()
        // Posts 40 between RENT_EXPENSE and OTHER_PAYABLES; the statement shows the rent at -40.
        awaitSuccess({ documents.addDocumentData.value }) { documents.addDocument(Books.documentRequest(40, null, key(AccountKey.RENT_EXPENSE), key(AccountKey.OTHER_PAYABLES))) }
        val reports = Program.get<ReportViewModel>()
        val income = awaitSuccess({ reports.profitLossReportData.value }) { reports.loadProfitLossReport() }!!
        // The rent sits under operating expenses under expenses, each the sum of the accounts below it.
        val expenses = income.accountList.single { it.accountKey == AccountKey.EXPENSES }
        val operating = expenses.children.single { it.accountKey == AccountKey.OPERATING_EXPENSES }
        val rent = operating.children.single { it.accountKey == AccountKey.RENT_EXPENSE }
        // Rent expense: balance -40, level 2, and operating expenses as its parent.
        assertEquals(listOf(Decimal.of(-40), 2, operating.id), listOf(rent.balance, rent.level, rent.parentId))
        assertEquals(expenses.balance, expenses.children.fold(Decimal.ZERO) { sum, it -> sum + it.balance })
        // On periodic inventory the ending stock is the inventory report's valuation; the result is the rows' sum.
        val ending = income.accountList.single { it.itemType == ProfitLossReportItemType.ENDING_INVENTORY }
        // also reads the first page so totalAmount is filled before it is compared.
        val inventory = Program.get<InventoryReportViewModel>().also { firstPage(it.reportPaging) }
        // The statement must report periodic inventory, and its ending-inventory row must equal
        // the inventory report's total.
        assertEquals(true to inventory.totalAmount.value, income.isPeriodicalInventory to ending.balance)
        val result = income.accountList.fold(Decimal.ZERO) { sum, it -> sum + it.balance }
        // profitLoss holds the size and isProfit the sign: rows summing to -40 give isProfit false
        // and profitLoss 40.
        assertEquals(result, if (income.isProfit) income.profitLoss else income.profitLoss.negate())
        // The balance sheet's result is the statement's, and it balances.
        val sheet = awaitSuccess({ reports.balanceSheetReportData.value }) { reports.loadBalanceSheetReport() }!!
        // The equity row with id 0 carries the statement's result, and liabilities plus equity
        // equal the assets.
        assertEquals(result to sheet.totalAssets, sheet.equity.single { it.id == 0L }.balance to sheet.totalLiabilitiesAndEquity)
    }

    /** A sold service (its card's purchase price 30) is no stock: the income statement's ending inventory stays 0. */
    @Test
    fun incomeStatementCountsNoServiceAsStock() = setupAs("9123006205") {
        // A new business under a separate user, so no other stock is counted.
        setupNewBusiness("Service stock")
        // The sold product is created with the SERVICE type.
        Books.addInvoice(Program.get(), "SALE", Books.contact("Nima", "Azad"), Books.product("Repair", "SERVICE"))
        val income = Program.get<ReportViewModel>().let { r -> awaitSuccess({ r.profitLossReportData.value }) { r.loadProfitLossReport() }!! }
        assertEquals(Decimal.ZERO, income.accountList.single { it.itemType == ProfitLossReportItemType.ENDING_INVENTORY }.balance)
    }

    /** A product bought 10 at 600 then 10 at 700 (its card says 30), 12 of it sold: the inventory report's stock of it. */
    private fun stockAfterTwoPurchases(name: String): InventoryReportItemResponse {
        // A new product per call, so the report row holds only these three invoices.
        val widget = Books.product(name)
        val invoices = Program.get<InvoiceViewModel>()
        // Two purchases of 10 at 600 (6000) and 10 at 700 (7000), then a sale of 12; total_price
        // is amount × unit price.
        for ((type, amount, price) in listOf(Triple("PURCHASE", 10, 600), Triple("PURCHASE", 10, 700), Triple("SALE", 12, 1000))) {
            val row = jsonOf("product_id" to widget, "amount" to amount, "unit_price" to price, "unit_type" to "MAIN", "total_price" to amount * price)
            awaitSuccess({ invoices.addInvoiceData.value }) { invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to type, "product_list" to listOf(row)))) }
        }
        // The inventory report's row for this product.
        return firstPage(Program.get<InventoryReportViewModel>().reportPaging).single { it.productId == widget }
    }

    /** On FIFO, the business's method, the 8 left are the newest bought: valued at what they cost, not at the card's price. */
    @Test
    fun inventoryValuesTheStockAtWhatItsPurchasesPaid() {
        Program.business
        val widget = stockAfterTwoPurchases("Stock widget")
        // On FIFO the 12 sold take the 10 at 600 and 2 at 700, which leaves 8 at 700: 5600,
        // averaging 700.
        assertEquals(listOf(Decimal.of(8), Decimal.of(5600), Decimal.of(700)), listOf(widget.quantity, widget.amount, widget.averagePrice))
    }

    /** A business on LIFO values the 8 left at the oldest purchase's 600, one on the weighted average at the purchases' 650. */
    @Test
    fun inventoryValuesTheStockByTheBusinesssEvaluationMethod() {
        // On LIFO the 12 sold take the 10 at 700 and 2 at 600, which leaves 8 × 600 = 4800. On
        // average cost, 13000 / 20 = 650 and 8 × 650 = 5200.
        for ((phone, method, amount) in listOf(Triple("9123000031", "LIFO", 4800), Triple("9123000032", "AVERAGE", 5200))) setupAs(phone) {
            val add = Program.get<AddBusinessViewModel>()
            // The business is created with the evaluation method under test.
            awaitSuccess({ add.addBusinessData.value }) { add.addBusiness(null, shaped<AddBusinessRequest>(jsonOf("name" to method, "warehouse_evaluation_method" to method))) }
            // setupOpen opens the business just added, the last in the store.
            setupOpen(Program.store.locked { businesses.last().id })
            // The method is the assertion message, so a failure names the method that gave it.
            assertEquals(Decimal.of(amount), stockAfterTwoPurchases("Widget").amount, method)
        }
    }

    @Test
    fun userLogListsTheCallsMadeInTheBusiness() {
        Program.business
        Books.document
        val log = firstPage(Program.get<UserLogViewModel>().userLogDataPaging)
        // Books.document must appear in the log as a created document by the seeded user's name.
        assertTrue(log.any { it.operation == UserLogOperation.DOCUMENT_CREATED && it.userName == "Sara Karimi" }, log.map { it.operation }.toString())
    }

    /** An account's transactions on a wide window: one top bar (one set of filters) over the ledger table with its Balance column. */
    @Test
    fun accountTransactionsStandUnderOneBarInTheLedgerTable() {
        val screen = accountTransactions(Program.get())
        // The ledger table's Balance column heading must be drawn.
        assertTrue(screen.await { all(getString(TextKey.balance)).isNotEmpty() })
        // Exactly one filter label shows that a single top bar is drawn.
        assertEquals(1, screen.all(getString(TextKey.filter)).size)
    }

    /** An account's transactions end in a Total line with their debit, balance and its diagnosis. */
    @Test
    fun accountTransactionsTotalTheirDebitAndBalance() {
        val transactions = Program.get<AccountTransactionsViewModel>()
        val screen = accountTransactions(transactions)
        // The texts drawn on the line of the Total label, once the rows are in.
        fun totalLine() = screen.nodes().singleOrNull { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == getString(TextKey.total) } }?.boundsInRoot?.let { total ->
            screen.nodes().filter { it.boundsInRoot.center.y in total.top..total.bottom }.flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        }.orEmpty()
        // Waits until the ending diagnosis is known and is drawn on the Total line.
        screen.await { transactions.endingDiagnosis.value.isNotEmpty() && transactions.endingDiagnosis.value in totalLine() }
        // Formats 400 the way the screen shows money.
        val money = Program.get<CurrencyHelper>().getMoneyText(rent)
        // The Total line shows 400 twice, as debit and as balance, followed by the diagnosis.
        assertEquals(listOf(money, money, transactions.endingDiagnosis.value), totalLine().filter { it == money || it == transactions.endingDiagnosis.value }, totalLine().toString())
    }

    /** The Office rent account's transactions on a wide window, as the ledger opens them. */
    private fun accountTransactions(viewModel: AccountTransactionsViewModel): ImageComposeScene {
        // Books.document is read first, so Office rent has a line to show.
        Books.document
        return offScreen(1600, 1000) {
            CompositionLocalProvider(LocalWindowSize provides WindowsSize(1600.dp, 1000.dp)) {
                // Opens the Office rent account by its id and name; the null and empty arguments
                // are passed as the ledger passes them.
                AccountTransactionsScreen(
                    Books.office, "Office rent", null, null, null, "", viewModel = viewModel,
                    browseNavController = rememberNavController(), businessValue = Program.get(), preferencesFKeys = Program.get(),
                )
            }
        }
    }
}
