/*
 * Checks the figures each server-backed dashboard widget shows against entries the test makes in
 * the year's books: documents, transfers, cheques, invoices, products and projects. Most tests
 * call shown once before an entry and once after, then compare the difference, so figures left by
 * earlier tests don't matter. shown adds the widget kinds, applies a settings change, loads each
 * one and returns the responses in the order asked. Two tests also render a board card or a widget
 * row off screen and drive it through its semantics or pointer events.
 */
package com.garvatia.aino.jobs

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import com.garvatia.aino.onSwing
import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.AddPaymentRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.data.model.DashboardBalanceSide
import com.garvatia.aino.data.model.DashboardWidgetResponse
import com.garvatia.aino.data.model.DashboardWidgetSettings
import com.garvatia.aino.data.model.DashboardWidgetType
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.model.SourceType
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.data.model.ProductOperationPayload
import com.garvatia.aino.kmp.ui.screen.dashboard.widgets.DashboardWidgetGrid
import com.garvatia.aino.kmp.ui.screen.dashboard.widgets.widgetDataRowContent
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DashboardWidgetsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.long
import com.garvatia.aino.stub.server.shaped
import com.garvatia.aino.stub.server.str
import com.garvatia.aino.utils.getDateNow
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.test.fail
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.atTime
import kotlinx.datetime.plus
import kotlinx.serialization.json.JsonObject

/** What each server-backed widget kind shows from the year's books, as the board loads it, and what its settings offer. */
class DashboardWidgetDataJobTest {
    /**
     * Polls the check every 20 ms and fails the test once 20 seconds pass without it holding.
     */
    private fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!check()) if (System.currentTimeMillis() > end) fail("not reached in time") else Thread.sleep(20)
    }

    /**
     * Hands back a board only once it reports ready.
     */
    private fun board() = Program.get<DashboardWidgetsViewModel>().also { vm -> until { vm.ready } }

    /** The board's widgets of these kinds, their settings changed as the settings dialog saves them, each loaded afresh; on the Swing thread, where the board's screen edits it and its fetches and saves apply their answers. */
    private fun shown(vararg types: DashboardWidgetType, change: (DashboardWidgetSettings) -> DashboardWidgetSettings = { it }): List<DashboardWidgetResponse> {
        // The board is added to, configured and then loaded, all in one onSwing block, so each
        // load uses the changed settings.
        val vm = board()
        val widgets = onSwing {
            types.forEach(vm::add)
            types.forEach { type -> vm.layout.widgets.single { it.type == type }.let { vm.configure(it.copy(settings = change(it.settings))) } }
            types.map { type -> vm.layout.widgets.single { it.type == type } }.onEach { vm.load(it, true) }
        }
        // The board is new and keeps no figures of an earlier one: any it holds were loaded after this call began.
        until { widgets.all { vm.states[it.id] is State.Success && it.id in vm.cached } }
        // The responses follow the order of types, so callers can destructure them.
        return widgets.map { vm.cached.getValue(it.id) }
    }

    /**
     * Adds up every row's value. For a chart this is the total across its intervals.
     */
    private fun DashboardWidgetResponse.sum() = items.fold(Decimal.ZERO) { sum, it -> sum + it.value }

    /**
     * A missing row counts as zero. An account absent before an entry and listed at 70 after it
     * then shows a rise of 70.
     */
    private fun DashboardWidgetResponse.of(id: Long) = items.firstOrNull { it.entityId == id }?.value ?: Decimal.ZERO

    /** The year's account of a system key. */
    private fun keyed(key: String): Long = Program.store.locked {
        val year = businesses.single { it.id == Program.business }.years.single { it.id == Program.get<BusinessValue>().financialYearId }
        (year.parts["records:account"] as Map<*, *>).values.map { it as JsonObject }.first { it.str("account_key") == key }.long("id")!!
    }

    /**
     * Records a document of the given amount with the two account ids, in the order given, and
     * returns the new document's id.
     */
    private fun document(amount: Int, debit: Long, credit: Long): Long {
        val documents = Program.get<DocumentViewModel>()
        return awaitSuccess({ documents.addDocumentData.value }) { documents.addDocument(Books.documentRequest(amount, null, debit, credit)) }!!.id!!
    }

    @Test
    fun incomeAndExpenseWidgetsShowTheirAccountsAmountsAndTheirSumsByInterval() {
        Program.business
        val (revenue, rent) = listOf("OTHER_REVENUE", "RENT_EXPENSE").map(::keyed)
        val kinds = arrayOf(DashboardWidgetType.INCOMES, DashboardWidgetType.EXPENSES, DashboardWidgetType.INCOME_CHART, DashboardWidgetType.EXPENSE_CHART)
        // A limit of 50 keeps the rows in question within what each list returns.
        val before = shown(*kinds) { it.copy(limit = 50) }
        document(70, rent, revenue)
        val after = shown(*kinds) { it.copy(limit = 50) }
        // The incomes widget must show revenue up by 70, and the expenses widget must show rent up
        // by 70.
        assertEquals(listOf(Decimal.of(70), Decimal.of(70)), listOf(after[0].of(revenue) - before[0].of(revenue), after[1].of(rent) - before[1].of(rent)))
        // Indexes 2 and 3 are the two charts. The sum of each one's intervals must also rise by
        // 70.
        assertEquals(listOf(Decimal.of(70), Decimal.of(70)), (2..3).map { after[it].sum() - before[it].sum() })
    }

    @Test
    fun bankingShowsTheChosenSourcesBalancesAndCashFlowTheirMoneyInAndOut() {
        Program.business
        // Only the cash and bank sources are chosen, both ways the settings can express it.
        val chosen: (DashboardWidgetSettings) -> DashboardWidgetSettings = { it.copy(allSources = false, sourceIds = listOf(Books.cash, Books.bank)) }
        val before = shown(DashboardWidgetType.BANKING, DashboardWidgetType.CASH_FLOW, change = chosen)
        val transfers = Program.get<TransferViewModel>()
        awaitSuccess({ transfers.addTransferData.value }) {
            transfers.addTransfer(shaped<OperationTransferRequest>(jsonOf("origin_id" to Books.cash, "destination_id" to Books.bank, "price" to 25)))
        }
        // Reloads the same two widget types for the after figures.
        val (banking, flow) = shown(DashboardWidgetType.BANKING, DashboardWidgetType.CASH_FLOW, change = chosen)
        assertEquals(setOf(Books.cash, Books.bank), banking.items.map { it.entityId }.toSet())
        // The transfer of 25 from cash to bank must show cash down 25 and bank up 25.
        assertEquals(listOf(Decimal.of(-25), Decimal.of(25)), listOf(Books.cash, Books.bank).map { banking.of(it) - before[0].of(it) })
        // Totals the money in (value) and the money out (secondaryValue, where a missing value
        // counts as zero) across the rows.
        fun moved(r: DashboardWidgetResponse) = r.items.fold(Decimal.ZERO to Decimal.ZERO) { (i, o), it -> i + it.value to o + (it.secondaryValue ?: Decimal.ZERO) }
        // Both sources are chosen, so the transfer must count 25 in and 25 out.
        assertEquals(Decimal.of(25) to Decimal.of(25), moved(flow).let { (i, o) -> i - moved(before[1]).first to o - moved(before[1]).second })
    }

    @Test
    fun chequeWidgetsListTheOpenChequesDueWithinTheirDays() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        // A due date the given number of days from today, at midnight.
        fun due(days: Int) = getDateNow().plus(days, DateTimeUnit.DAY).atTime(0, 0)
        fun row(no: String, days: Int, price: Int) = jsonOf("type" to "CHEQUE", "price" to price, "cheque_no" to no, "cheque_bank_name" to "City", "cheque_date" to due(days))
        awaitSuccess({ flows.addReceiveData.value }) {
            // Receives two cheques from the contact: 3501 due tomorrow for 80 and 3502 due in 30
            // days for 90.
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(row("3501", 1, 80), row("3502", 30, 90)))))
        }
        // A cheque of 60 paid to the contact, drawn on the bank source and due in two days.
        val paid = jsonOf("type" to "CHEQUE", "price" to 60, "cheque_no" to "3503", "cheque_bank_id" to Books.bank, "cheque_date" to due(2))
        awaitSuccess({ flows.addPaymentData.value }) {
            flows.addPayment(shaped<AddPaymentRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(paid))))
        }
        val (received, issued) = shown(DashboardWidgetType.RECEIVED_CHEQUES, DashboardWidgetType.PAID_CHEQUES) { it.copy(limit = 50) }
        // Of the two cheques received, only 3501, the one due tomorrow, may be listed.
        val listed = received.items.filter { it.detail.startsWith("350") }.single()
        // The row's detail joins the cheque number and bank name, its label names the contact, its
        // date is the due date and its state is REGULAR.
        assertEquals(listOf("3501 · City", "Nima Azad", due(1).date, ChequeStateType.REGULAR), listOf(listed.detail, listed.label, listed.date, listed.chequeStatus))
        // The paid cheque's detail joins its number with the name of the bank source it is drawn
        // on.
        assertEquals(Decimal.of(60), issued.items.single { it.detail == "3503 · City bank" }.value)
    }

    @Test
    fun topSalesAndPurchasesRankTheProductsTradedByAmount() {
        Program.business
        val before = shown(DashboardWidgetType.TOP_SALES, DashboardWidgetType.TOP_PURCHASES) { it.copy(limit = 50) }
        listOf("SALE", "PURCHASE").forEach { Books.addInvoice(Program.get(), it) }
        val after = shown(DashboardWidgetType.TOP_SALES, DashboardWidgetType.TOP_PURCHASES) { it.copy(limit = 50) }
        // Each widget must show the product's amount up by 150.
        assertEquals(listOf(Decimal.of(150), Decimal.of(150)), after.indices.map { after[it].of(Books.product) - before[it].of(Books.product) })
        // Rows must come in descending order of amount.
        after.forEach { assertEquals(it.items.sortedByDescending { d -> d.value }, it.items) }
    }

    @Test
    fun latestDocumentsListTheNewestDocumentFirst() {
        Program.business
        val documents = Program.get<DocumentViewModel>()
        val id = awaitSuccess({ documents.addDocumentData.value }) {
            // Dated at noon today.
            documents.addDocument(Books.documentRequest(35).copy(date = getDateNow().atTime(12, 0)))
        }!!.id!!
        // A payment made after it, dated earlier in the day and without a description, is the newest entry, named as the journal entries list names it.
        val flows = Program.get<CashFlowViewModel>()
        awaitSuccess({ flows.addPaymentData.value }) {
            flows.addPayment(shaped<AddPaymentRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "date" to getDateNow().atTime(0, 0),
                "list" to listOf(jsonOf("type" to "CASH", "source_id" to Books.cash, "price" to 41)))))
        }
        // A limit of 2 returns just the two newest entries.
        val items = shown(DashboardWidgetType.LAST_DOCUMENTS) { it.copy(limit = 2) }.single().items
        assertEquals(listOf(Decimal.of(41) to "", Decimal.of(35) to "rent"), items.map { it.value to it.detail })
        // The second row links back to the document created above and carries the MANUAL type.
        assertEquals(listOf(id, DocumentType.MANUAL), listOf(items[1].entityId, items[1].documentType))
    }

    @Test
    fun latestDocumentsRowsScrollInsideTheirCardToTheLastRowAskedFor() {
        Program.business
        val documents = Program.get<DocumentViewModel>()
        (1..10).forEach { n -> awaitSuccess({ documents.addDocumentData.value }) { documents.addDocument(Books.documentRequest(n).copy(description = "Shelf $n")) } }
        // The small card shows three or four rows; the wheel over its rows brings the tenth (the oldest, Shelf 1) into it.
        val vm = board()
        onSwing {
            vm.add(DashboardWidgetType.LAST_DOCUMENTS)
            // The card is set to show ten rows and is moved to the place of the board's first
            // widget.
            vm.layout.widgets.single { it.type == DashboardWidgetType.LAST_DOCUMENTS }.let { vm.configure(it.copy(settings = it.settings.copy(limit = 10))); vm.move(it.id, vm.layout.widgets.first().id) }
        }
        val board = offScreen(1600, 1000) { DashboardWidgetGrid(vm, null, null, { _, _ -> }, {}, true) }
        // Renders frames until the newest row appears, because the card loads its rows
        // asynchronously.
        until { onSwing { board.render(System.nanoTime()) }; board.all("Shelf 10").isNotEmpty() }
        // The wheel is turned over the centre of the first row.
        val rows = board.all("Shelf 10").single().boundsInRoot.center
        until {
            onSwing {
                // One wheel step down per pass, followed by a fresh frame, until a Shelf 1 node
                // has a height above zero.
                board.sendPointerEvent(PointerEventType.Scroll, rows, scrollDelta = Offset(0f, 1f))
                board.render(System.nanoTime())
            }
            board.all("Shelf 1").any { it.boundsInRoot.height > 0f }
        }
    }

    @Test
    fun debtorsAndCreditorsListTheContactsOnTheChosenSide() {
        Program.business
        val contact = Books.contact("Dana", "Debtor")
        // A sale invoice to the new contact leaves them owing 150.
        Books.addInvoice(Program.get(), "SALE", contact)
        val debtor = shown(DashboardWidgetType.DEBTORS_CREDITORS) { it.copy(balanceSide = DashboardBalanceSide.DEBTOR, limit = 50) }.single().items.single { it.entityId == contact }
        assertEquals(listOf(Decimal.of(150), DashboardBalanceSide.DEBTOR, "Dana Debtor"), listOf(debtor.value, debtor.balanceSide, debtor.label))
        // The code with its zeros, as the other screens show it (000001).
        assertEquals(6, debtor.code.length)
        val creditors = shown(DashboardWidgetType.DEBTORS_CREDITORS) { it.copy(balanceSide = DashboardBalanceSide.CREDITOR, limit = 50) }.single()
        // On the creditor side, the same contact must not appear.
        assertTrue(creditors.items.none { it.entityId == contact })
    }

    @Test
    fun inventoryShowsTheChosenProductsStockAndThoseAtTheirReorderPointFirst() {
        Program.business
        val products = Program.get<ProductViewModel>()
        // A new product with no stock and a reorder point of 5, so its stock stands at or below
        // that point.
        val low = shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to "Salt", "purchase_price" to 10, "main_unit" to "bag", "reorder_point" to 5))
        val salt = awaitSuccess({ products.addProductData.value }) { products.addProduct(ProductOperationPayload(low)) }!!.id!!
        // Only the shared product is chosen, yet the new product must still be listed, and ahead
        // of it.
        val chosen: (DashboardWidgetSettings) -> DashboardWidgetSettings = { it.copy(productIds = listOf(Books.product)) }
        // Bought before at 50 a box, as every purchase here: its stock stands at 50 a box, whatever was sold.
        Books.addInvoice(Program.get(), "PURCHASE")
        val before = shown(DashboardWidgetType.INVENTORY, change = chosen).single()
        Books.addInvoice(Program.get(), "PURCHASE")
        val after = shown(DashboardWidgetType.INVENTORY, change = chosen).single()
        assertTrue(after.items.indexOfFirst { it.entityId == salt } in 0 until after.items.indexOfFirst { it.entityId == Books.product })
        // Purchases add 3 of the product each time, so its quantity must rise by 3.
        val (was, now) = listOf(before, after).map { r -> r.items.single { it.entityId == Books.product }.quantity!! }
        assertEquals(Decimal.of(3), now - was)
        // The stock's value must rise by 3 × 50 = 150.
        assertEquals(Decimal.of(150), after.total - before.total)
    }

    @Test
    fun inventoryRowMarksStockComeDownToItsReorderPoint() {
        Program.business
        val products = Program.get<ProductViewModel>()
        val low = shaped<ProductOperationRequest>(jsonOf("type" to "PRODUCT", "name" to "Pepper", "purchase_price" to 10, "main_unit" to "bag", "reorder_point" to 5))
        val pepper = awaitSuccess({ products.addProductData.value }) { products.addProduct(ProductOperationPayload(low)) }!!.id!!
        // Pepper has no stock and a reorder point of 5.
        val item = shown(DashboardWidgetType.INVENTORY).single().items.single { it.entityId == pepper }
        val row = offScreen(600, 200) { widgetDataRowContent(item, false, DashboardWidgetType.INVENTORY, false, false) }
        // The rendered row must show the reorder point label.
        assertTrue(row.all(getString(TextKey.reorder_point)).isNotEmpty())
    }

    @Test
    fun accountWidgetsShowTheChosenAccountsBalanceAndItsMovement() {
        Program.business
        // Both the single-account and the account-list settings name the rent account.
        val chosen: (DashboardWidgetSettings) -> DashboardWidgetSettings = { it.copy(accountId = Books.rent, accountIds = listOf(Books.rent)) }
        val before = shown(DashboardWidgetType.ACCOUNT, DashboardWidgetType.ACCOUNT_CHART, change = chosen)
        // A document of 45 between the rent and capital accounts.
        document(45, Books.rent, Books.capital)
        val (account, chart) = shown(DashboardWidgetType.ACCOUNT, DashboardWidgetType.ACCOUNT_CHART, change = chosen)
        val row = account.items.single()
        // The account widget's one row is rent, labelled Rent, on the debtor side, and its balance
        // is up by 45.
        assertEquals(listOf(Books.rent, "Rent", DashboardBalanceSide.DEBTOR, Decimal.of(45)), listOf(row.entityId, row.label, row.balanceSide, row.value - before[0].of(Books.rent)))
        assertEquals(Decimal.of(45), chart.sum() - before[1].sum())
        // Every chart row belongs to rent and carries a date.
        assertTrue(chart.items.all { it.entityId == Books.rent && it.date != null })
    }

    /**
     * Under a project the profit and loss and inventory widgets value only that project's moves, each as it moved the year's stock:
     * 3 sold at 50 there cost the 40 they were bought at outside it before, not the average of 40 and a later 60, and make 30.
     */
    @Test
    fun profitAndLossUnderAProjectTakesOnlyItsStock() {
        Program.business
        val projects = Program.get<ProjectViewModel>()
        val project = awaitSuccess({ projects.addProjectData.value }) { projects.addProject(ProjectOperationRequest(name = "Stock branch", isDefault = false)) }!!.id!!
        val cumin = Books.product("Cumin")
        val invoices = Program.get<InvoiceViewModel>()
        // Adds an invoice with one cumin row. A null project id records it outside any project.
        fun add(type: String, amount: Int, price: Int, at: Long?) {
            val row = jsonOf("product_id" to cumin, "amount" to amount, "unit_price" to price, "unit_type" to "MAIN", "total_price" to amount * price)
            awaitSuccess({ invoices.addInvoiceData.value }) { invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to type, "project_id" to at, "product_list" to listOf(row)))) }
        }
        add("PURCHASE", 10, 40, null)
        add("SALE", 3, 50, project)
        add("PURCHASE", 10, 60, null)
        val (profit, stock) = shown(DashboardWidgetType.PROFIT_LOSS, DashboardWidgetType.INVENTORY) { it.copy(projectId = project) }
        // The sale at 50 under the project, costed at 40, gives 3 × 50 − 3 × 40 = 150 − 120 = 30.
        // The project's stock moved only by the 3 taken out at 40, which is −120.
        assertEquals(listOf(Decimal.of(30), Decimal.of(-120)), listOf(profit.total, stock.total))
    }

    @Test
    fun aLayoutRefreshFailingOnAServerErrorKeepsTheWidgetsFigures() {
        Program.business
        val vm = board()
        val widget = onSwing {
            vm.add(DashboardWidgetType.INCOMES)
            vm.layout.widgets.single { it.type == DashboardWidgetType.INCOMES }.also { vm.load(it, true) }
        }
        val year = Program.store.locked { businesses.single { it.id == Program.business }.years.single { it.id == Program.get<BusinessValue>().financialYearId } }
        // Waits until the widget is loaded, no save is in progress and the stored layout names the
        // widget.
        until { vm.states[widget.id] is State.Success && vm.saveState == State.Empty && Program.store.locked { year.settings["dashboard_layout"].toString() }.contains(widget.id) }
        // A saved layout the stand-in can't read: its layout call fails with a plain server error (500), access is not denied.
        val saved = Program.store.locked { year.settings.put("dashboard_layout", "unreadable")!! }
        // The stored layout is put back even if the checks fail, so later tests can still read it.
        try {
            onSwing { vm.refresh(fromPullToRefresh = true) }
            until { !vm.isPullRefreshing }
            // After the failed refresh the widget keeps both its Success state and its cached
            // figures.
            assertEquals(listOf(true, true), listOf(vm.states[widget.id] is State.Success, widget.id in vm.cached))
        } finally {
            Program.store.locked { year.settings["dashboard_layout"] = saved }
        }
    }

    @Test
    fun widgetSettingsOfferTheYearsProjectsAccountsSourcesAndProducts() {
        Program.business
        val projects = Program.get<ProjectViewModel>()
        val project = awaitSuccess({ projects.addProjectData.value }) { projects.addProject(ProjectOperationRequest(name = "Dashboard branch", isDefault = false)) }!!.id!!
        val (bank, tea) = Books.bank to Books.product
        val vm = board()
        onSwing {
            vm.add(DashboardWidgetType.ACCOUNT)
            // Settings options are loaded for an account widget.
            vm.loadOptions(vm.layout.widgets.single { it.type == DashboardWidgetType.ACCOUNT })
        }
        until { vm.options is State.Success }
        val options = (vm.options as State.Success).data!!
        assertTrue(options.projects.any { it.id == project && it.name == "Dashboard branch" })
        assertTrue(options.sources.any { it.id == bank && it.sourceType == SourceType.BANK })
        assertTrue(options.products.any { it.id == tea && it.name == "Tea" })
        val child = options.accounts.first { it.id == keyed("RENT_EXPENSE") }
        // An account's option name carries its parent's name before the last " › ". Removing the
        // last segment from the child's name must leave the parent's name.
        assertEquals(options.accounts.single { it.id == child.parentId }.name, child.name.substringBeforeLast(" › "))
    }
}
