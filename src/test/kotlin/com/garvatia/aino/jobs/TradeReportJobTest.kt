/*
 * Checks the trade reports against numbers small enough to work by hand, each report read through
 * its view model and firstPage of its paging. Most tests start from Books.sale, three coffees sold
 * to Books.buyer for 150. The rest post their own projects, opening stock, FIFO purchases or taxed
 * sales and trace the expected figures in comments. Filters and display chips are set on a view
 * model before its paging is read. Several tests also print to A4 and export to Excel through
 * savedFile.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.model.ContactDetailFilterState
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.DebtorCreditorReportDisplayType
import com.garvatia.aino.data.model.InventoryReportDisplayType
import com.garvatia.aino.data.model.ProductTradeReportDisplayType
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.kmp.ui.model.columns.InvoiceSummaryByContactTypeFilter
import com.garvatia.aino.stub.server.long
import kotlinx.serialization.json.JsonObject
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import com.garvatia.aino.kmp.ui.screen.dashboard.balance.BalanceItemKey
import com.garvatia.aino.data.model.InventoryBalanceItemResponse
import com.garvatia.aino.stub.server.Store
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeTopFilterState
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.model.ProductTradeReportType
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import org.koin.core.parameter.parametersOf

/** The trade reports, each through its view model as its report screen drives it, over the sale Books made. */
class TradeReportJobTest {
    /**
     * The total of Books.sale, three coffees for 150, compared against in several tests.
     */
    private val sold = Decimal.of(150)

    @Test
    fun inventoryShowsWhatTheSaleTookOut() {
        Program.business
        Books.sale
        val inventory = Program.get<InventoryReportViewModel>()
        // single fails unless coffee has exactly one row on the first page.
        val coffee = firstPage(inventory.reportPaging).single { it.productId == Books.coffee }
        // A sale of 3 leaves -3, so nothing else moved coffee's quantity.
        assertEquals(Decimal.of(-3), coffee.quantity)
        // What went out, and the stock valued at the product's purchase price of 30.
        assertEquals(Decimal.of(3) to Decimal.of(-90), coffee.decrease to coffee.amount)
        // Three sold for 150: an average sales price of 50.
        assertEquals(Decimal.of(50), coffee.averageSalesPrice)
        // Printing A4 with an empty second argument must give a saved file. The Excel export below
        // is checked the same way with pdf = false.
        savedFile({ inventory.printData.value }) { inventory.print(PageType.A4, emptyList()) }
        savedFile({ inventory.exportExcelData.value }, pdf = false) { inventory.exportExcel() }
    }

    /** The year's opening stock, and what moved before the report's start, stand under Opening stock; the range's moves under Decrease. */
    @Test
    fun inventoryOpensWithWhatStoodBeforeItsStart() = setupAs("9123006203") {
        setupNewBusiness("Opening stock")
        val pen = Books.product("Pen")
        val balances = Program.get<OperationBalanceViewModel>()
        // The inventory transactions are loaded before the opening item is upserted and the
        // balances are set.
        awaitSuccess({ balances.inventoryTransactionsState.value }) { balances.loadInventoryTransactions() }
        // The pen's opening stock: 4 boxes at 50 each, 200 in all.
        balances.upsertInventoryItem(InventoryBalanceItemResponse(-1, pen, "Pen", null, "box", "", "", Decimal.of(4), Decimal.of(50), Decimal.of(200)))
        // setBalances for INVENTORY is awaited on the same inventoryTransactionsState the load
        // used.
        awaitSuccess({ balances.inventoryTransactionsState.value }) { balances.setBalances(BalanceItemKey.INVENTORY) }
        // Three sold today.
        Books.addInvoice(Program.get(), "SALE", Books.contact("Buyer", "One"), pen)
        // Pages an InventoryReportViewModel filtered only by a start date; single fails unless the
        // pen is the sole row.
        fun row(start: kotlinx.datetime.LocalDate?) = firstPage(Program.get<InventoryReportViewModel>().apply { updateFilters(SourceDetailFilterState(startDate = start)) }.reportPaging).single()
        // With no start date, the year's opening of 4 worth 200 stands first. The sale's 3 count
        // as decrease, and 4 - 3 leaves 1.
        val year = row(null)
        assertEquals(listOf(Decimal.of(4), Decimal.of(200), Decimal.of(3), Decimal.of(1)), listOf(year.openingQuantity, year.openingAmount, year.decrease, year.quantity))
        // Starting tomorrow puts today's sale before the range. The 4 - 3 = 1 box then opens at
        // 50, nothing decreases within the range, and 1 box worth 50 remains.
        val tomorrow = row(Store.now().date.let { kotlinx.datetime.LocalDate.fromEpochDays(it.toEpochDays() + 1) })
        assertEquals(listOf(Decimal.of(1), Decimal.of(50), Decimal.ZERO, Decimal.of(1), Decimal.of(50)), listOf(tomorrow.openingQuantity, tomorrow.openingAmount, tomorrow.decrease, tomorrow.quantity, tomorrow.amount))
    }

    @Test
    fun salesByProductSumEachProductsSales() {
        Program.business
        Books.sale
        // The report type is passed as a Koin parameter, so SALES is asked for explicitly.
        val trade = Program.koin.get<ProductTradeReportViewModel> { parametersOf(ProductTradeReportType.SALES) }
        val coffee = firstPage(trade.reportPaging).single { it.productId == Books.coffee }
        // The row's code must equal the accounting code kept in the store for the coffee product.
        assertEquals(sold to code("product", Books.coffee), coffee.tradeAmount to coffee.code)
        savedFile({ trade.printData.value }) { trade.print(PageType.A4, emptyList()) }
        savedFile({ trade.exportExcelData.value }, pdf = false) { trade.exportExcel() }
    }

    @Test
    fun inventoryChipsKeepOnlyTheirStock() {
        Program.business
        Books.sale
        // Pages an inventory report with one display chip set and lists the product ids on its
        // first page.
        fun listed(chip: InventoryReportDisplayType) = firstPage(Program.get<InventoryReportViewModel>().apply { updateDisplayType(chip) }.reportPaging).map { it.productId }
        // Coffee stands at -3 after the sale.
        assertEquals(listOf(true, false, false), listOf(InventoryReportDisplayType.NEGATIVE, InventoryReportDisplayType.ZERO, InventoryReportDisplayType.POSITIVE).map { Books.coffee in listed(it) })
        // A service sold holds no stock: the report lists products only.
        val repair = Books.product("Repair", "SERVICE")
        // The service is sold to Books.buyer through the same helper the other tests use.
        Books.addInvoice(Program.get(), "SALE", Books.buyer, repair)
        // Sold but not stocked, the service stays out of the negative list, though coffee sold the
        // same way stands there.
        assertEquals(false, repair in listed(InventoryReportDisplayType.NEGATIVE))
    }

    @Test
    fun salesByProductChipsKeepTheProductsOrTheServices() {
        Program.business
        Books.sale
        // Pages a sales-by-product report with one display chip set and lists the product ids.
        fun listed(chip: ProductTradeReportDisplayType) = firstPage(Program.koin.get<ProductTradeReportViewModel> { parametersOf(ProductTradeReportType.SALES) }.apply { updateDisplayType(chip) }.reportPaging).map { it.productId }
        // Coffee is a product, so it shows under PRODUCTS and not under SERVICES.
        assertEquals(listOf(true, false), listOf(ProductTradeReportDisplayType.PRODUCTS, ProductTradeReportDisplayType.SERVICES).map { Books.coffee in listed(it) })
    }

    @Test
    fun salesByProductAndInventoryShowOnlyTheChosenProjectsSales() {
        Program.business
        val projects = Program.get<ProjectViewModel>()
        // Two projects, neither made default, so each sale below names its project.
        val (north, south) = listOf("North", "South").map { name -> awaitSuccess({ projects.addProjectData.value }) { projects.addProject(ProjectOperationRequest(name = name, isDefault = false)) }!!.id!! }
        val (widget, gadget) = Books.product("Widget") to Books.product("Gadget")
        val invoices = Program.get<InvoiceViewModel>()
        // Each project gets one sale of a different product to Books.buyer, 3 at 50 for 150.
        for ((project, product) in listOf(north to widget, south to gadget)) {
            val row = jsonOf("product_id" to product, "amount" to 3, "unit_price" to 50, "unit_type" to "MAIN", "total_price" to 150)
            awaitSuccess({ invoices.addInvoiceData.value }) { invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to Books.buyer, "project_id" to project, "product_list" to listOf(row)))) }
        }
        val trade = Program.koin.get<ProductTradeReportViewModel> { parametersOf(ProductTradeReportType.SALES) }.apply { updateFilters(SourceDetailFilterState(projectId = north)) }
        // This is list equality, so the gadget sold under South must be absent, not merely zero.
        assertEquals(listOf(widget to sold), firstPage(trade.reportPaging).map { it.productId to it.tradeAmount })
        val stock = firstPage(Program.get<InventoryReportViewModel>().apply { updateFilters(SourceDetailFilterState(projectId = north)) }.reportPaging).associate { it.productId to it.quantity }
        // Under the North filter the gadget still has a row, at zero. A missing row would read
        // null here and fail.
        assertEquals(Decimal.of(-3) to Decimal.ZERO, stock[widget] to stock[gadget])
    }

    @Test
    fun contactProductsShowOnlyTheChosenProjectsSales() {
        Program.business
        val projects = Program.get<ProjectViewModel>()
        // A project made only for this test, not the default.
        val west = awaitSuccess({ projects.addProjectData.value }) { projects.addProject(ProjectOperationRequest(name = "West", isDefault = false)) }!!.id!!
        val (buyer, lamp, rug) = Triple(Books.contact("Buyer", "One"), Books.product("Lamp"), Books.product("Rug"))
        val invoices = Program.get<InvoiceViewModel>()
        // The lamp is sold under West and the rug with no project, each 3 at 50 to the same buyer.
        for ((project, product) in listOf(west to lamp, null to rug)) {
            val row = jsonOf("product_id" to product, "amount" to 3, "unit_price" to 50, "unit_type" to "MAIN", "total_price" to 150)
            awaitSuccess({ invoices.addInvoiceData.value }) { invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to buyer, "project_id" to project, "product_list" to listOf(row)))) }
        }
        // The Project chip of the contact's view, as its Products & services tab lists under it.
        fun listed(project: Long?) = firstPage(Program.get<ContactViewModel>().apply {
            // Sets the viewed contact first, then the Project chip. Null leaves every project in,
            // as the last assertion shows.
            setContactViewContactId(buyer); updateContactDetailFilters(ContactDetailFilterState(projectId = project))
        }.contactProductTradeDataPaging).map { it.productId to it.saleTotal }
        // Only the West sale is listed: 3 × 50 = 150.
        assertEquals(listOf(lamp to sold), listed(west))
        // With no project chosen, both the project's sale and the one without a project show.
        assertEquals(setOf(lamp, rug), listed(null).map { it.first }.toSet())
    }

    @Test
    fun salesByInvoiceListEachSaleOfTheChosenProduct() {
        Program.business
        // The id of the coffee sale, used to pick its row out of the report's invoices.
        val sale = Books.sale
        val trade = Program.koin.get<InvoiceTradeReportViewModel> { parametersOf(InvoiceTradeReportType.SALES) }
        // The report is narrowed to one product, given by its id and name.
        trade.updateFilters(InvoiceTradeTopFilterState(productId = Books.coffee, productName = "Coffee"))
        assertEquals(sold, firstPage(trade.reportPaging).single { it.invoiceId == sale }.totalAmount)
        // A sale of two products answers only the chosen one's quantity and amount.
        val rows = listOf(Books.product to 2, Books.cake to 4).map { (id, n) -> jsonOf("product_id" to id, "amount" to n, "unit_price" to 50, "unit_type" to "MAIN", "total_price" to n * 50) }
        val invoices = Program.get<InvoiceViewModel>()
        // One invoice with two lines: 2 × 50 for the product and 4 × 50 for the cake, 300 in all.
        val mixed = awaitSuccess({ invoices.addInvoiceData.value }) {
            invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to Books.contact, "product_list" to rows)))
        }!!.id!!
        val cakes = Program.koin.get<InvoiceTradeReportViewModel> { parametersOf(InvoiceTradeReportType.SALES) }
        cakes.updateFilters(InvoiceTradeTopFilterState(productId = Books.cake, productName = "Cake"))
        // Under the cake filter, the mixed invoice's row shows 4 at 50 for 200, not the invoice's
        // 300.
        val cake = firstPage(cakes.reportPaging).single { it.invoiceId == mixed }
        assertEquals(listOf(Decimal.of(4), Decimal.of(50), Decimal.of(200)), listOf(cake.quantity, cake.unitPrice, cake.amount))
        // Only the coffee report is printed and exported.
        savedFile({ trade.printData.value }) { trade.print(PageType.A4, emptyList()) }
        savedFile({ trade.exportExcelData.value }, pdf = false) { trade.exportExcel() }
    }

    @Test
    fun invoiceSummaryByContactCountsTheBuyersInvoices() {
        Program.business
        Books.sale
        val summary = Program.get<InvoiceSummaryByContactViewModel>()
        // single fails unless Books.buyer has exactly one row.
        val buyer = firstPage(summary.reportPaging).single { it.contactId == Books.buyer }
        assertEquals(1 to sold, buyer.invoiceCount to buyer.totalAmount)
        assertEquals(code("contact", Books.buyer), buyer.code)
        // Three coffees bought at 30 and sold for 150; the sale's date is the first and the last.
        assertEquals(Decimal.of(60), buyer.profit)
        // lastInvoice must be present, and with a single invoice, first and last are the same.
        assertEquals(buyer.firstInvoice, buyer.lastInvoice ?: error("no last invoice"))
        // The purchase chip leaves out the buyer, who only bought.
        val purchases = Program.get<InvoiceSummaryByContactViewModel>().apply { updateInvoiceType(InvoiceSummaryByContactTypeFilter.PURCHASE) }
        // filter rather than single, so the buyer only has to be absent.
        assertEquals(emptyList(), firstPage(purchases.reportPaging).filter { it.contactId == Books.buyer })
        savedFile({ summary.printData.value }) { summary.print(PageType.A4, emptyList()) }
        savedFile({ summary.exportExcelData.value }, pdf = false) { summary.exportExcel() }
    }

    @Test
    fun invoiceSummaryByContactShowsTheContactsMobile() {
        Program.business
        val contacts = Program.get<ContactViewModel>()
        // A contact made here with a mobile number, used only for this sale.
        val buyer = awaitSuccess({ contacts.addContactData.value }) {
            contacts.addContact(shaped<ContactOperationRequest>(jsonOf("first_name" to "Mona", "last_name" to "Mobile", "mobile" to "09121110001")))
        }!!.id!!
        // Books.addInvoice is called with no product argument; only the buyer matters here.
        Books.addInvoice(Program.get(), "SALE", buyer)
        assertEquals("09121110001", firstPage(Program.get<InvoiceSummaryByContactViewModel>().reportPaging).single { it.contactId == buyer }.mobile)
    }

    @Test
    fun invoiceSummaryByContactCostsEachSaleAtWhatItsStockCost() {
        Program.business
        // A new contact and product keep the FIFO figures apart from Books.sale.
        val (buyer, widget) = Books.contact("Fifo", "Buyer") to Books.product("Fifo widget")
        val invoices = Program.get<InvoiceViewModel>()
        // Bought 10 at 600 then 10 at 700 (the card says 30), sold 12 then 3 at 1000: on FIFO 10 × 600 + 2 × 700, then 3 × 700.
        for ((type, amount, price) in listOf(Triple("PURCHASE", 10, 600), Triple("PURCHASE", 10, 700), Triple("SALE", 12, 1000), Triple("SALE", 3, 1000))) {
            // Each line's total is amount × price.
            val row = jsonOf("product_id" to widget, "amount" to amount, "unit_price" to price, "unit_type" to "MAIN", "total_price" to amount * price)
            // Purchases go in with a null contact, and only the two sales name the buyer.
            awaitSuccess({ invoices.addInvoiceData.value }) { invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to type, "contact_id" to buyer.takeIf { type == "SALE" }, "product_list" to listOf(row)))) }
        }
        // Sales of 12 × 1000 + 3 × 1000 make 15000. Less the FIFO cost of 7400 and then 2100, that
        // gives a profit of 5500.
        assertEquals(Decimal.of(15000 - 7400 - 2100), firstPage(Program.get<InvoiceSummaryByContactViewModel>().reportPaging).single { it.contactId == buyer }.profit)
    }

    @Test
    fun aSalesTaxGoesToSalesVatAndStaysOutOfItsTradeFigures() {
        Program.business
        val accounts = Program.get<AccountViewModel>()
        // The id of the SALES_VAT account, found by its key after filterNotNull drops any null
        // entries.
        val vat = awaitSuccess({ accounts.accountListData.value }) { accounts.getAccountList() }!!.filterNotNull().single { it.accountKey == AccountKey.SALES_VAT }.id
        // The account's credit turnover in the trial balance, or zero when it has no row yet.
        fun posted() = firstPage(Program.get<TrialBalanceViewModel>().reportPaging).singleOrNull { it.id == vat }?.turnoverCredit ?: Decimal.ZERO
        // Taken before the sale, so only this sale's tax is measured.
        val before = posted()
        val (buyer, saffron) = Books.contact("Tina", "Tax") to Books.product("Saffron")
        // Two at 100 with a tax of 20: 220 owed, 200 sold.
        val row = jsonOf("product_id" to saffron, "amount" to 2, "unit_price" to 100, "unit_type" to "MAIN", "tax_price" to 20, "total_price" to 220)
        val invoices = Program.get<InvoiceViewModel>()
        // Sells the taxed line to the new buyer.
        awaitSuccess({ invoices.addInvoiceData.value }) { invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to buyer, "product_list" to listOf(row)))) }
        // Only the 20 of tax reaches SALES_VAT.
        assertEquals(before + Decimal.of(20), posted())
        val trade = Program.koin.get<ProductTradeReportViewModel> { parametersOf(ProductTradeReportType.SALES) }
        val sold = firstPage(trade.reportPaging).single { it.productId == saffron }
        // The trade amount leaves the tax out: 200 in all, and 200 / 2 = 100 average.
        assertEquals(Decimal.of(200) to Decimal.of(100), sold.tradeAmount to sold.averagePrice)
        // The inventory report's average sales price also leaves the tax out: 100.
        assertEquals(Decimal.of(100), firstPage(Program.get<InventoryReportViewModel>().reportPaging).single { it.productId == saffron }.averageSalesPrice)
        // The buyer's Products & services tab leaves the tax out too.
        assertEquals(Decimal.of(200), firstPage(Program.get<ContactViewModel>().apply { setContactViewContactId(buyer) }.contactProductTradeDataPaging).single().saleTotal)
        // Bought at 30 each: 200 - 60.
        assertEquals(Decimal.of(140), firstPage(Program.get<InvoiceSummaryByContactViewModel>().reportPaging).single { it.contactId == buyer }.profit)
    }

    /** The accounting code the stand-in gave a record. */
    private fun code(kind: String, id: Long): Long = Program.store.locked {
        (business(Program.business)!!.year(Program.get<BusinessValue>().financialYearId)!!.parts["records:$kind"] as Map<*, *>)[id] as JsonObject
    }.long("accounting_code")!!

    @Test
    fun debtorsAndCreditorsShowTheBuyerOwing() {
        Program.business
        Books.sale
        val report = Program.get<DebtorCreditorReportViewModel>()
        // single fails unless Books.buyer has exactly one row.
        val buyer = firstPage(report.reportPaging).single { it.contactId == Books.buyer }
        // The expected diagnosis is the "debit" text in the business's own language, read from the
        // store under its lock.
        val debit = Strings.text("debit", Program.store.locked { business(Program.business)!!.info.language })
        // The buyer owes the whole 150 of the sale.
        assertEquals(sold to debit, buyer.balance to buyer.diagnosis)
        // The creditors chip leaves out the buyer, who owes.
        val creditors = Program.get<DebtorCreditorReportViewModel>().apply { updateDisplayType(DebtorCreditorReportDisplayType.CREDITORS) }
        // filter rather than single, so the buyer only has to be absent.
        assertEquals(emptyList(), firstPage(creditors.reportPaging).filter { it.contactId == Books.buyer })
        // The debtors report printed to A4 and exported to Excel.
        savedFile({ report.printData.value }) { report.print(PageType.A4, emptyList()) }
        savedFile({ report.exportExcelData.value }, pdf = false) { report.exportExcel() }
    }
}
