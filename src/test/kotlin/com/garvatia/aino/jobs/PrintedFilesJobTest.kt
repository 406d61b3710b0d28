/*
 * Reads the files the view models produce the way a user reads them: workbook cells through POI,
 * PDF pages through PDFBox text and rendering, and the data archive through a zip stream. The
 * helpers fix the reading rules every test shares. `text` turns a string-table key into the
 * business's language, and `drawn` reverses it because right-to-left words come out of the PDF
 * text reversed. `today` is the current date as Jalali year-month-day, and `cells` turns a first
 * sheet into rows of strings. Most tests create records through `Books` or a view model, call one
 * print or export, wait on its state, then compare the headers, a row and the closing totals line.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.AddPaymentRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.AccountItemResponse
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowListType
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.EditBusinessRequest
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.JournalReportPrintRequest
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintCashFlowReceiptRequest
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.PrintInvoiceAddressLabelRequest
import com.garvatia.aino.data.model.PrintInvoiceRequest
import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.kmp.data.model.ProductOperationPayload
import com.garvatia.aino.data.model.ProductOperationRequest
import com.garvatia.aino.data.model.SalaryPrintKind
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.kmp.ui.model.columns.JournalReportFilter
import com.garvatia.aino.kmp.ui.viewmodel.BusinessViewModel
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.JournalReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProductViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SettingsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel
import com.garvatia.aino.data.model.State
import com.garvatia.aino.stub.server.Store
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.long
import kotlinx.serialization.json.JsonObject
import com.garvatia.aino.stub.server.shaped
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.utils.getDateFormat
import com.garvatia.aino.utils.getDateNow
import java.util.zip.ZipInputStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/** The prints and workbooks the stand-in builds, read as a user reads them: in the harness business's (Jalali) calendar and language. */
class PrintedFilesJobTest {
    /**
     * Computed once per test instance on first use; reading `Program.business` here also makes
     * sure the harness business exists.
     */
    private val language by lazy { Program.business.let { id -> Program.store.locked { business(id)!!.info.language } } }
    /**
     * "#" is passed through as it is, since the numbering column's header is not a string-table
     * key.
     */
    private fun text(key: String) = if (key == "#") key else Strings.text(key, language)
    /** A word of the business's (right-to-left) language as the PDF's text reads back: drawn left to right, it reads reversed. */
    private fun drawn(key: String) = text(key).reversed()
    private val today by lazy { getDateNow().getDateFormat(DateTimeFormat.YYYY_MM_DD, CalendarType.JALALI) }

    /**
     * String cells keep their text and every other cell goes through `toString`, so a numeric 400
     * reads "400.0" and a blank cell reads "".
     */
    private fun cells(bytes: ByteArray) = XSSFWorkbook(bytes.inputStream()).use { book -> book.getSheetAt(0).map { row -> row.map { if (it.cellType == CellType.STRING) it.stringCellValue else it.toString() } } }
    private fun cells(file: FileResult) = cells(file.byteArray.toByteArray())
    /**
     * Returns each page's media box (paper size and orientation), paired with all text lines of
     * the whole document.
     */
    private fun pages(file: FileResult) = Loader.loadPDF(file.byteArray.toByteArray()).use { doc -> doc.pages.map { it.mediaBox } to PDFTextStripper().getText(doc).lines() }

    @Test
    fun workbooksShowDatesCodesAndWordsUnderTheListsTitles() {
        Program.business
        val documents = Program.get<DocumentViewModel>()
        val journal = cells(awaitSuccess({ documents.exportExcelData.value }) { documents.documentExportExcel(listOf(Books.document)) }!!)
        // The journal workbook's header row must be these keys in this order, in the business's
        // words.
        assertEquals(listOf("#", "number", "reference", "date", "description", "amount", "status", "manual", "project").map(::text), journal[0])
        // Row 1's cells 3, 6 and 7 must be the date in Jalali form, the approved status, and the
        // manual mark.
        assertEquals(listOf(today, text("approved"), text("manual")), listOf(journal[1][3], journal[1][6], journal[1][7]))

        val debtor = Books.contact("Dara", "Kia")
        Books.addInvoice(Program.get(), "SALE", debtor)
        val contacts = Program.get<ContactViewModel>()
        val sheet = cells(awaitSuccess({ contacts.exportExcelData.value }) { contacts.contactExportExcel(listOf(debtor)) }!!)
        // Zipping the header with the first data row makes a title-to-value map, so the checks
        // below do not depend on column positions.
        val row = sheet[0].zip(sheet[1]).toMap()
        // The contact's `accounting_code` is read straight from the store's record in the first
        // year.
        val code = Program.store.locked { (business(Program.business)!!.years.first().parts["records:contact"] as Map<*, *>)[debtor] as JsonObject }.long("accounting_code")
        // The code is padded to six digits: code 42 reads "000042".
        assertEquals("%06d".format(code), row[text("code")])
        // A contact with a sale must read as a debtor ("dr") and as active.
        assertEquals(listOf(text("dr"), text("active")), listOf(row[text("recognition")], row[text("active")]))
    }

    @Test
    fun theClearedIssuedChequesAndTheDebtorsAndCreditorsWorkbooksReadAsTheirScreens() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        awaitSuccess({ flows.addPaymentData.value }) {
            // A payment of 40 to the contact by cheque 6641 drawn on `Books.bank`.
            flows.addPayment(shaped<AddPaymentRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(jsonOf("type" to "CHEQUE", "price" to 40, "cheque_no" to "6641", "cheque_bank_id" to Books.bank)))))
        }
        // The direction and the status tab are set before paging, so the list and the export below
        // follow the payments' Collected tab.
        val cheques = Program.get<ChequeViewModel>().apply { setChequeDirection(CashFlowDirection.PAYMENT); setChequeType(CashFlowDirection.PAYMENT, ChequeStatus.COLLECTED) }
        val cheque = firstPage(cheques.getChequeDataPaging(CashFlowDirection.PAYMENT, null)).single { it.number == "6641" }.id
        // The cheque is cleared as of now.
        awaitSuccess({ cheques.passPaidChequeData.value }) { cheques.passPaidCheque(cheque, Store.now()) }
        // The Cleared tab's status, as its list shows it ("Cleared", not a received cheque's "Collected").
        val issued = cells(awaitSuccess({ cheques.exportExcelData.value }) { cheques.chequeExportExcel() }!!)
        // The row holding 6641 is mapped by the header, and its status must read cleared.
        assertEquals(text("cleared"), issued[0].zip(issued.single { "6641" in it }).toMap()[text("status")])
        // The data archive's issued checks read it so too.
        val businesses = Program.get<BusinessViewModel>()
        // The archive state is kept per business id; a missing entry counts as Empty while
        // waiting.
        val archive = awaitSuccess({ businesses.downloadBusinessDataArchiveData[Program.business] ?: State.Empty }) { businesses.downloadBusinessDataArchive(Program.business, "Shop") }!!.file
        // Walks the zip entries until `issued_cheques.xlsx`; `readBytes` reads only the current
        // entry's bytes.
        val archived = ZipInputStream(archive.byteArray.toByteArray().inputStream()).use { zip -> generateSequence { zip.nextEntry }.first { it.name == "issued_cheques.xlsx" }.let { cells(zip.readBytes()) } }
        assertEquals(text("cleared"), archived[0].zip(archived.single { "6641" in it }).toMap()[text("status")])
        // The Shareholder and Employee columns, which the screen shows ✗, read "No" as a ✗ under Supplier or Customer does.
        val report = Program.get<DebtorCreditorReportViewModel>()
        val sheet = cells(awaitSuccess({ report.exportExcelData.value }) { report.exportExcel() }!!)
        // Nima Azad is `Books.contact`, as the payslip test's net of 850 from a base of 1000
        // shows.
        val row = sheet[0].zip(sheet.first { "Nima Azad" in it }).toMap()
        assertEquals(listOf(text("no"), text("no")), listOf(row[text("shareholder")], row[text("employee")]))
    }

    @Test
    fun aReceiptPrintsItsRowsTypeAndDateAsTheScreensShowThem() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        // One bank row of 70 received into `Books.bank`.
        val row = jsonOf("type" to "BANK", "source_id" to Books.bank, "price" to 70)
        val id = awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(row))))
        }!!.id!!
        val request = PrintCashFlowReceiptRequest(listOf(id), CashFlowDirection.RECEIVE, CashFlowType.CONTACT, PageType.A4)
        val (_, lines) = pages(awaitSuccess({ flows.cashFlowReceiptPrintData.value }) { flows.printCashFlowReceipts(request) }!!)
        // The words are drawn right to left, so the date comes before the reversed label and its
        // colon; the first row starts with 1, the reversed "bank" word and the source's name.
        assertTrue(lines.any { it.startsWith("$today :${drawn("date")}") } && lines.any { it.startsWith("1 ${drawn("bank")} City bank") }, lines.toString())
    }

    @Test
    fun printsComeOnThePaperAsked() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        // A5 labels with the sender and the invoice number switched off, so only the receiver
        // label prints.
        val labels = PrintInvoiceAddressLabelRequest(listOf(Books.sale), PageType.A5, printSender = false, printInvoiceNumber = false)
        val (paper, lines) = pages(awaitSuccess({ invoices.invoiceAddressLabelPrintData.value }) { invoices.printInvoiceAddressLabels(labels) }!!)
        // The page size must equal A5's in PDF points.
        assertEquals(PDRectangle.A5.width to PDRectangle.A5.height, paper[0].width to paper[0].height)
        // The receiver's name must print, while the print_address_label title must not.
        assertTrue(lines.any { "Omid Shah" in it } && lines.none { drawn("print_address_label") in it }, lines.toString())
        // Labels of the asked size, as many as fit: the sale's sender and receiver labels, 90 × 60 mm with 10 mm padding, share an A5 page; 90 × 100 mm take a page each.
        fun sheets(request: PrintInvoiceAddressLabelRequest) = pages(awaitSuccess({ invoices.invoiceAddressLabelPrintData.value }) { invoices.printInvoiceAddressLabels(request) }!!)
        // With the sender and invoice number on, the sale gives two labels.
        val (sheet, parts) = sheets(labels.copy(printSender = true, printInvoiceNumber = true))
        val name = Program.store.locked { business(Program.business)!!.info.name }
        // At the default label height both labels fit on 1 page; at 100 mm they need 2 pages.
        assertEquals(1 to 2, sheet.size to sheets(labels.copy(printSender = true, labelHeightMm = 100)).first.size)
        // The business name stands for the sender label and Omid Shah for the receiver label.
        assertTrue(parts.any { name in it } && parts.any { "Omid Shah" in it }, parts.toString())
        // The General journal's print sheet opens on A4 landscape, which its request leaves out as its default.
        val journal = Program.get<JournalReportViewModel>()
        val (sheets, _) = pages(awaitSuccess({ journal.printData.value }) { journal.print(PageType.A4_LANDSCAPE, emptyList()) }!!)
        // In landscape the page's width equals A4's height.
        assertEquals(PDRectangle.A4.height to PDRectangle.A4.width, sheets[0].width to sheets[0].height)
        // A request built from an empty shape, once encoded, must carry no `page_type` key.
        assertEquals(false, "page_type" in com.garvatia.aino.utils.localJson.encodeToString(JournalReportPrintRequest.serializer(), JournalReportPrintRequest(shaped())))
    }

    /** The sender label gives the business's city, postal code and phone, as the receiver label gives the contact's. */
    @Test
    fun aSenderLabelShowsTheBusinessCityPostalCodeAndPhone() {
        Program.business
        val settings = Program.get<SettingsViewModel>()
        val name = Program.store.locked { business(Program.business)!!.info.name }
        awaitSuccess({ settings.editBusinessData.value }) {
            // The business keeps its name and gains a city, a postal code and a phone.
            settings.editBusiness(null, shaped<EditBusinessRequest>(jsonOf("name" to name, "city" to "Tehran", "postal_code" to "1193653471", "phone" to "02188776655")))
        }
        val invoices = Program.get<InvoiceViewModel>()
        // With the receiver off, every printed line comes from the sender label.
        val request = PrintInvoiceAddressLabelRequest(listOf(Books.sale), PageType.A5, printReceiver = false)
        val (_, lines) = pages(awaitSuccess({ invoices.invoiceAddressLabelPrintData.value }) { invoices.printInvoiceAddressLabels(request) }!!)
        assertTrue(listOf("Tehran", "1193653471", "02188776655").all { value -> lines.any { value in it } }, lines.toString())
    }

    @Test
    fun anInvoicePrintShowsEachRowsProductCode() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        // `show_code` turns on the product-code column.
        val request = shaped<PrintInvoiceRequest>(jsonOf("invoice_ids" to listOf(Books.sale), "page_type" to "A4", "show_code" to true))
        val (_, lines) = pages(awaitSuccess({ invoices.invoicePrintData.value }) { invoices.printInvoices(request) }!!)
        val code = Program.store.locked { (business(Program.business)!!.years.first().parts["records:product"] as Map<*, *>)[Books.coffee] as JsonObject }.long("accounting_code")
        // Row 1's line must carry the six-digit code followed by a quantity of 3, with spaces on
        // both sides.
        assertTrue(lines.any { it.startsWith("1 ") && " %06d 3 ".format(code) in it }, lines.toString())
    }

    /** An 8 cm invoice fills the roll edge to edge (as the printer's 576 dots take it) and breaks its lines between words: each code and amount whole. */
    @Test
    fun anEightCmInvoiceFillsTheRollAndKeepsEachCodeAndAmountWhole() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        val beans = Books.product("Arabica espresso beans premium roast")
        // A long product name and a seven-figure price: 3 × 2,450,000 gives the 7,350,000 sent as
        // `total_price`.
        val row = jsonOf("product_id" to beans, "amount" to 3, "unit_price" to 2450000, "unit_type" to "MAIN", "total_price" to 7350000)
        val sale = awaitSuccess({ invoices.addInvoiceData.value }) {
            invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to Books.contact, "product_list" to listOf(row))))
        }!!.id!!
        // EIGHT_CM with the code, discount and tax columns all on, the widest row this test can
        // ask for.
        val request = shaped<PrintInvoiceRequest>(jsonOf("invoice_ids" to listOf(sale), "page_type" to "EIGHT_CM", "show_code" to true, "show_discount" to true, "show_tax" to true))
        val file = awaitSuccess({ invoices.invoicePrintData.value }) { invoices.printInvoices(request) }!!
        val code = Program.store.locked { (business(Program.business)!!.years.first().parts["records:product"] as Map<*, *>)[beans] as JsonObject }.long("accounting_code")
        // Every line is split on spaces, so a number broken between digits or a word split in two
        // would be missing from `words`.
        val words = pages(file).second.flatMap { it.split(' ') }
        assertTrue(listOf("%06d".format(code), "2,450,000", "7,350,000", "Arabica", "espresso", "premium").all { it in words }, words.toString())
        // Page 0 is rendered at 576 divided by the page's width, so the image is 576 pixels
        // across, one per printer dot.
        val image = Loader.loadPDF(file.byteArray.toByteArray()).use { PDFRenderer(it).renderImage(0, 576 / it.getPage(0).mediaBox.width, ImageType.GRAY) }
        // A pixel column counts as inked if any of its gray samples is darker than 128 out of 255.
        val inked = (0 until image.width).filter { x -> (0 until image.height).any { y -> image.raster.getSample(x, y, 0) < 128 } }
        // The span from the first to the last inked column must be at least 540 of 576: 20..570
        // spans 550 and passes.
        assertTrue(inked.last() - inked.first() >= 540, "${inked.first()}..${inked.last()} of 576")
    }

    @Test
    fun aPayslipPrintsASlipOfEachEmployee() {
        Program.business
        val salaries = Program.get<SalaryViewModel>()
        // The salary settings are loaded first and copied into the request.
        val settings = awaitSuccess({ salaries.salarySettingsData.value }) { salaries.getSalarySettings() }!!
        // Each employee row has one base amount, a tax of 100 and a loan of 50.
        fun row(contact: Long, amount: Int) = jsonOf("contactId" to contact, "amounts" to listOf(jsonOf("fieldKey" to "base", "amount" to amount)), "tax" to 100, "loan" to 50)
        val request = shaped<OperationSalaryRequest>(jsonOf("rows" to listOf(row(Books.contact, 1000), row(Books.buyer, 2000)))).copy(settings = settings)
        val id = awaitSuccess({ salaries.addSalaryData.value }) { salaries.addSalary(request) }!!.id!!
        val slip = PrintSalaryRequest(listOf(id), kind = SalaryPrintKind.SLIP, title = "Slip")
        val (paper, lines) = pages(awaitSuccess({ salaries.printData.value }) { salaries.printSalaries(slip) }!!)
        // One page per employee, so two rows give two pages.
        assertEquals(2, paper.size)
        // Net is base less tax and loan: 1000 − 100 − 50 = 850 for `Books.contact` and 2000 − 150
        // = 1,850 for `Books.buyer`; each label reads reversed, with its colon after the name.
        for ((name, net) in listOf("Nima Azad" to "850", "Omid Shah" to "1,850")) assertTrue("$name :${drawn("employee")}" in lines && "${drawn("salary_payable")} $net" in lines, lines.toString())
    }

    @Test
    fun theDataArchiveHoldsAWorkbookOfEachKindOfRecord() {
        val id = Program.business
        // Touching these makes sure a sale, a document and the cash source exist before the
        // archive is built.
        Books.sale; Books.document; Books.cash
        val businesses = Program.get<BusinessViewModel>()
        val file = awaitSuccess({ businesses.downloadBusinessDataArchiveData[id] ?: State.Empty }) { businesses.downloadBusinessDataArchive(id, "Shop") }!!.file
        val books = HashMap<String, List<List<String>>>()
        // Every zip entry is read as a workbook and keyed by its entry name.
        ZipInputStream(file.byteArray.toByteArray().inputStream()).use { zip -> generateSequence { zip.nextEntry }.forEach { books[it.name] = cells(zip.readBytes()) } }
        assertTrue(books.keys.containsAll(listOf("contacts", "products", "sources", "invoices", "documents").map { "$it.xlsx" }), books.keys.toString())
        assertEquals(listOf("#", "code", "name", "type").map(::text), books.getValue("sources.xlsx")[0].take(4))
        // The Till row's name and type columns must read Till and the cashbox word.
        assertTrue(listOf("Till", text("cashbox")).let { it == books.getValue("sources.xlsx").first { r -> r[2] == "Till" }.slice(2..3) })
        // Each source's code as the money sources list pads it, to four digits.
        val till = Program.store.locked { (business(id)!!.years.first().parts["records:source"] as Map<*, *>)[Books.cash] as JsonObject }.long("accounting_code")
        // The code is padded to four digits: code 7 reads "0007".
        assertEquals("%04d".format(till), books.getValue("sources.xlsx").first { r -> r[2] == "Till" }[1])
        assertEquals(text("number"), books.getValue("invoices.xlsx")[0][2])
    }

    @Test
    fun aReportPrintsTheAskedColumnsUnderItsTitleWithItsTotals() {
        Program.business
        Books.document
        val ledger = Program.get<LedgerReportViewModel>()
        // The account is chosen by `Books.office`'s id; the name only fills the response.
        ledger.selectAccount(shaped<AccountItemResponse>(jsonOf("id" to Books.office, "name" to "Office rent")))
        // Date, details and debit (LedgerReportColumn 1, 5, 6) under the sheet's titles, then the screen's totals row.
        val asked = listOf(PrintColumn(1, "Day", 100, true), PrintColumn(6, "Dr", 100, true), PrintColumn(5, "Text", 100, true))
        // A5, with the columns printed in the order asked: Day, Dr, Text.
        val (_, lines) = pages(awaitSuccess({ ledger.printData.value }) { ledger.print(PageType.A5, asked) }!!)
        assertEquals(listOf(drawn("ledger_accounts"), "Day Dr Text"), lines.take(2))
        // The document's line dated today shows 400 as debit, and the next line is the totals row:
        // 400, then the reversed total word.
        assertTrue(lines[2].startsWith("$today 400 ") && lines[3] == "400 ${drawn("total")}", lines.toString())
        val sheet = cells(awaitSuccess({ ledger.exportExcelData.value }) { ledger.exportExcel() }!!)
        // The export takes no column list, and its header row holds all eleven titles.
        assertEquals(listOf("#", "date", "number", "account", "subsidiary", "details", "debit", "credit", "balance", "recognition", "count").map(::text), sheet[0])
        // The last row's details and debit cells read "total" and "400.0".
        assertEquals(listOf(text("total"), "400.0"), sheet.last().slice(5..6))
        // Each cell as the screen draws it: no credit is a blank, the count without goods 0.
        assertEquals(listOf("", "0.0"), sheet[1].slice(listOf(7, 10)), sheet.toString())
        // The income statement's workbook ends with its result line, the balance sheet's with its sides' totals.
        Books.sale
        val reports = Program.get<ReportViewModel>()
        // The loaded report supplies `isProfit` and `profitLoss` for the expected last line.
        val income = awaitSuccess({ reports.profitLossReportData.value }) { reports.loadProfitLossReport() }!!
        val statement = cells(awaitSuccess({ reports.profitLossExportExcelData.value }) { reports.profitLossExportExcel(emptyList()) }!!)
        assertEquals(listOf(text(if (income.isProfit) "profit" else "loss"), income.profitLoss.toString().toDouble().toString()), statement.last())
        val balance = cells(awaitSuccess({ reports.balanceSheetExportExcelData.value }) { reports.balanceSheetExportExcel(emptyList()) }!!)
        assertEquals(text("total_liabilities_plus_equity"), balance.last()[0])
    }

    @Test
    fun theItemsTabPrintsEachValueUnderItsColumn() {
        Program.business
        Books.sale
        val flows = Program.get<CashFlowViewModel>()
        val row = jsonOf("type" to "BANK", "source_id" to Books.bank, "price" to 20000)
        // A receipt of 20000 whose description "rent in" identifies its line in the export.
        awaitSuccess({ flows.addReceiveData.value }) { flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "description" to "rent in", "list" to listOf(row)))) }
        // The list is switched to Items before the export, so the export follows that tab's
        // columns.
        flows.setCashFlowListType(CashFlowListType.ITEMS)
        val sheet = cells(awaitSuccess({ flows.exportExcelData.value }) { flows.cashFlowExportExcel(emptyList()) }!!)
        assertEquals(listOf("#", "number", "accounting_journal_entry", "date", "account", "contact", "details", "amount", "project").map(::text), sheet[0])
        val item = sheet.first { it[6] == "rent in" }
        // Columns 3 and 7 hold the date and the amount.
        assertEquals(listOf(today, "20000.0"), listOf(item[3], item[7]))
    }

    @Test
    fun theGeneralLedgersFilesCloseWithItsTotals() {
        Program.business
        Books.document
        val ledger = Program.get<GeneralLedgerReportViewModel>()
        // Both accounts are selected so the ledger holds both sides of the document.
        ledger.selectAllAccounts(listOf(Books.office, Books.owner))
        val sheet = cells(awaitSuccess({ ledger.exportExcelData.value }) { ledger.exportExcel() }!!)
        // Debit and credit (columns 6 and 7) summed under "total" in details, as the screen's footer sums them.
        val sums = listOf(6, 7).map { c -> sheet.drop(1).dropLast(1).sumOf { it[c].toDouble() }.toString() }
        assertEquals(listOf(text("total")) + sums, sheet.last().slice(5..7), sheet.toString())
        val (_, lines) = pages(awaitSuccess({ ledger.printData.value }) { ledger.print(PageType.A4_LANDSCAPE, emptyList()) }!!)
        // The print must also carry a totals line.
        assertTrue(lines.any { drawn("total") in it }, lines.toString())
    }

    @Test
    fun theGeneralJournalsFilesCloseWithTheFootersTotals() {
        Program.business
        Books.document
        // The Account filter is set before the first page loads, so the totals read afterwards
        // cover only the filtered lines.
        val journal = Program.get<JournalReportViewModel>().apply { filterConfigs[JournalReportFilter.Account]!!.value.value = "Office rent" }
        firstPage(journal.reportPaging)
        val sheet = cells(awaitSuccess({ journal.exportExcelData.value }) { journal.exportExcel() }!!)
        // The lines the Account filter keeps, closed by debit and credit (columns 6 and 7) under "total" in details, as the screen's footer reads them.
        val footer = listOf(journal.totalDebtor.value, journal.totalCreditor.value).map { it.toString().toDouble().toString() }
        assertEquals(listOf(text("total")) + footer, sheet.last().slice(5..7), sheet.toString())
        // Every line between the header and the totals row must name Office rent.
        assertEquals(setOf("Office rent"), sheet.drop(1).dropLast(1).map { it[3] }.toSet())
        // Each cell as the screen draws it (no credit a blank), the print under the screen's title.
        assertEquals("", sheet[1][7], sheet.toString())
        val (_, lines) = pages(awaitSuccess({ journal.printData.value }) { journal.print(PageType.A4_LANDSCAPE, emptyList()) }!!)
        // The first PDF line is the reversed report title.
        assertEquals(drawn("general_journal"), lines.first())
        assertTrue(lines.any { drawn("total") in it }, lines.toString())
    }

    @Test
    fun viewsAndReportsNameTheirFilesAndColumnsInTheStringTablesWords() {
        Program.business
        Books.sale
        // The product view is pointed at `Books.coffee` and exported with tab argument 0.
        val products = Program.get<ProductViewModel>().apply { transactionProductId.value = Books.coffee }
        val file = awaitSuccess({ products.productViewExportExcelData.value }) { products.productViewExportExcel(0) }!!
        assertEquals(text("transactions"), XSSFWorkbook(file.byteArray.toByteArray().inputStream()).use { it.getSheetAt(0).sheetName })
        val inventory = Program.get<InventoryReportViewModel>()
        // The inventory report's header row must include the in-transit column.
        assertTrue(text("inventory_in_transit") in cells(awaitSuccess({ inventory.exportExcelData.value }) { inventory.exportExcel() }!!)[0])
    }

    @Test
    fun theTrialBalancesWorkbookListsTheAccountsInTheScreensOrder() {
        Program.business
        // Rent's line comes before Capital's in the books, Capital before Rent in the screen's account order.
        val documents = Program.get<DocumentViewModel>()
        // An extra document of 100, posted after `Books`' own.
        awaitSuccess({ documents.addDocumentData.value }) { documents.addDocument(Books.documentRequest(100)) }
        val trial = Program.get<TrialBalanceViewModel>()
        val shown = firstPage(trial.reportPaging).map { it.name }
        val sheet = cells(awaitSuccess({ trial.exportExcelData.value }) { trial.exportExcel(emptySet()) }!!)
        // With the header and totals rows dropped, the sheet's first column must start with the
        // first page's names in the same order.
        assertEquals(shown, sheet.drop(1).dropLast(1).map { it[0] }.take(shown.size))
        // The groups the screen shows at its column count: 4 (the default) turnover and balance, 2 turnover alone.
        fun group(key: String) = listOf("debit", "credit").map { "${text(key)} - ${text(it)}" }
        // Each group's headers read the group word, a dash, then debit or credit.
        assertEquals(listOf(text("account")) + group("turnover") + group("balance"), sheet[0])
        // Dropping to 2 columns must drop the balance group from the export.
        trial.updateColumnCount(2)
        assertEquals(listOf(text("account")) + group("turnover"), cells(awaitSuccess({ trial.exportExcelData.value }) { trial.exportExcel(emptySet()) }!!)[0])
    }

    @Test
    fun theProductListsFilesHoldTheTickedColumnsAsTheListShowsThem() {
        Program.business
        val products = Program.get<ProductViewModel>()
        // A service whose code "00456" starts with zeros, so the check below shows whether they
        // are kept.
        val request = shaped<ProductOperationRequest>(jsonOf("type" to "SERVICE", "name" to "Repair", "code" to "00456", "sales_price" to 80, "main_unit" to "hour"))
        val id = awaitSuccess({ products.addProductData.value }) { products.addProduct(ProductOperationPayload(request)) }!!.id!!
        // Product code and product type (ProductColumn 6 and 13) under the sheet's titles: the code as typed, the type in words.
        val asked = listOf(PrintColumn(6, "Ref", 90, true), PrintColumn(13, "Kind", 80, true))
        val (_, lines) = pages(awaitSuccess({ products.printData.value }) { products.productPrint(PageType.A4, asked, listOf(id)) }!!)
        // Title, asked headers, then the row: the code as typed and the type as a reversed word.
        assertEquals(listOf(drawn("products_and_services"), "Ref Kind", "00456 ${drawn("service")}"), lines.take(3))
        val sheet = cells(awaitSuccess({ products.exportExcelData.value }) { products.productExportExcel(listOf(id)) }!!)
        // The export takes every column, headers in this order.
        assertEquals(listOf("#", "code", "group", "name", "product_code", "barcode", "primary_unit", "secondary_unit", "sales_price", "purchase_price", "quantity", "product_type", "active", "description").map(::text), sheet[0])
        // The name and product_code cells are checked, the code still "00456".
        assertEquals(listOf("Repair", "00456"), sheet[1].slice(3..4))
        // A service's quantity in words, as the list reads it.
        assertEquals(text("service"), sheet[1][10])
    }

    @Test
    fun theInvoiceSummaryByContactsFilesHoldTheTickedColumnsUnderTheScreensTitles() {
        Program.business
        Books.sale
        val summary = Program.get<InvoiceSummaryByContactViewModel>()
        // Category, name and count (the screen's columns 2, 3 and 5) under the sheet's titles.
        val asked = listOf(PrintColumn(2, "Kind", 90, true), PrintColumn(3, "Who", 90, true), PrintColumn(5, "Many", 90, true))
        val (_, lines) = pages(awaitSuccess({ summary.printData.value }) { summary.print(PageType.A4, asked) }!!)
        assertEquals(listOf(drawn("invoice_summary_by_contact"), "Kind Who Many"), lines.take(2))
        // The buyer's line must start with the name, the first text cell asked for.
        assertTrue(lines.any { it.startsWith("Omid Shah ") }, lines.toString())
        val sheet = cells(awaitSuccess({ summary.exportExcelData.value }) { summary.exportExcel() }!!)
        val titles = listOf("#", "code", "category", "nickname", "mobile", "count", "first_invoice", "last_invoice", "total_amount", "paid", "remaining", "discount", "profit")
        assertEquals(titles.map(::text), sheet[0])
        // Closed by the footer's totals: "total" under mobile, the count and amounts summed under theirs.
        val sums = listOf(5, 8, 9, 10, 11, 12).map { c -> sheet.drop(1).dropLast(1).sumOf { it[c].toDouble() }.toString() }
        // `drop(4)` starts at the mobile column: "total", the count sum, two blanks under the
        // first and last invoice dates, then the amount sums.
        assertEquals(listOf(text("total"), sums[0], "", "") + sums.drop(1), sheet.last().drop(4), sheet.toString())
        // The PDF must have a line starting with the reversed total word.
        assertTrue(lines.any { it.startsWith(drawn("total")) }, lines.toString())
    }
}
