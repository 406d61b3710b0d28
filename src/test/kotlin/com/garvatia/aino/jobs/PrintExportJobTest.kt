/*
 * Checks the print and Excel export paths of the list view models and a few screens. Each call
 * fills a state that the test waits on; the bytes are then read back with PDFBox or Apache POI, or
 * the composed screen is inspected through its semantics nodes. `savedFile` wraps the first test's
 * calls, with `pdf = false` marking the workbook exports. The contact-view test drives its screen
 * end to end: open a tab, set a filter through the sheet, then export every tab from the top bar's
 * menu.
 */
package com.garvatia.aino.jobs

import androidx.compose.ui.ImageComposeScene
import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.data.model.PrintColumn
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.component.AinoTopBar
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.kmp.ui.screen.dashboard.content.ContactViewScreen
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.model.columns.ContactTransactionFilter
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import kotlin.test.Test
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.garvatia.aino.kmp.ui.model.columns.DocumentColumn
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.PrintBottomSheet

/** The print and Excel export of each book-keeping list, as its list screen's print and export buttons call them. */
class PrintExportJobTest {
    @Test
    fun eachListPrintsAPdfAndExportsAWorkbook() {
        // Each view model is fetched once and used for both its print and its export; invoices and
        // documents name `Books.sale` and `Books.document` as the rows to print or export.
        Program.business
        val sale = Books.sale
        val invoices = Program.get<InvoiceViewModel>()
        savedFile({ invoices.printData.value }) { invoices.invoicePrint(PageType.A4, emptyList(), listOf(sale)) }
        savedFile({ invoices.exportExcelData.value }, pdf = false) { invoices.invoiceExportExcel(listOf(sale)) }
        val documents = Program.get<DocumentViewModel>()
        savedFile({ documents.printData.value }) { documents.documentPrint(PageType.A4, emptyList(), listOf(Books.document)) }
        savedFile({ documents.exportExcelData.value }, pdf = false) { documents.documentExportExcel(emptyList()) }
        val flows = Program.get<CashFlowViewModel>()
        savedFile({ flows.printData.value }) { flows.cashFlowPrint(PageType.A4, emptyList(), emptyList()) }
        savedFile({ flows.exportExcelData.value }, pdf = false) { flows.cashFlowExportExcel(emptyList()) }
        val cheques = Program.get<ChequeViewModel>()
        savedFile({ cheques.printData.value }) { cheques.chequePrint(PageType.A4, emptyList()) }
        savedFile({ cheques.exportExcelData.value }, pdf = false) { cheques.chequeExportExcel() }
        val transfers = Program.get<TransferViewModel>()
        savedFile({ transfers.printData.value }) { transfers.transferPrint(PageType.A4, emptyList(), emptyList()) }
        savedFile({ transfers.exportExcelData.value }, pdf = false) { transfers.transferExportExcel(emptyList()) }
        val salaries = Program.get<SalaryViewModel>()
        savedFile({ salaries.printData.value }) { salaries.salaryPrint(PageType.A4, emptyList(), emptyList()) }
        savedFile({ salaries.exportExcelData.value }, pdf = false) { salaries.salaryExportExcel(emptyList()) }
    }

    @Test
    fun listPrintTakesTheAskedColumnsAndPaperAndItsExportKeepsPhoneNumbersAsText() {
        // The business id is kept so the mobile column's title can be read in the business's
        // language below.
        val id = Program.business
        val contacts = Program.get<ContactViewModel>()
        val request = shaped<ContactOperationRequest>(jsonOf("first_name" to "Reza", "last_name" to "Moradi", "mobile" to "9121112233"))
        awaitSuccess({ contacts.addContactData.value }) { contacts.addContact(request) }
        // Two columns are asked for, Name and Mobile; the PDF's header line must read exactly
        // "Name Mobile".
        val columns = listOf(PrintColumn(4, "Name", 200, true), PrintColumn(10, "Mobile", 120, true))
        val pdf = awaitSuccess({ contacts.printData.value }) { contacts.contactPrint(PageType.A4, columns, emptyList()) }!!
        Loader.loadPDF(pdf.byteArray.toByteArray()).use { doc ->
            assertTrue(doc.getPage(0).mediaBox.height > doc.getPage(0).mediaBox.width)
            val lines = PDFTextStripper().getText(doc).lines()
            // Whole text lines are compared, so any extra column between the name and the mobile
            // fails the check; the lines are passed as the failure message.
            assertTrue("Name Mobile" in lines && "Reza Moradi 9121112233" in lines, lines.toString())
        }
        val xlsx = awaitSuccess({ contacts.exportExcelData.value }) { contacts.contactExportExcel(emptyList()) }!!
        XSSFWorkbook(xlsx.byteArray.toByteArray().inputStream()).use { book ->
            val sheet = book.getSheetAt(0)
            val title = Strings.text(TextKey.mobile, Program.store.locked { business(id)!!.info.language })
            // The mobile column is found by its localized header in row 0, not by its position.
            val mobile = (0 until sheet.getRow(0).lastCellNum).first { sheet.getRow(0).getCell(it).stringCellValue == title }
            // Rows 1 through `lastRowNum` inclusive are searched for the added contact's mobile.
            val cell = (1..sheet.lastRowNum).map { sheet.getRow(it).getCell(mobile) }.first { it.stringCellValue == "9121112233" }
            // The cell must be text, not numeric, so the mobile reads exactly as it was stored.
            assertEquals(CellType.STRING, cell.cellType)
        }
    }

    /** A report's top bar draws the actions it is given (its ⋮ export and print menu among them). */
    @Test
    fun reportTopBarDrawsItsExportAndPrintActions() {
        var drawn = false
        // The trailing lambda fills `AinoTopBar`'s actions slot; `drawn` becomes true only if that
        // slot is composed during one render of a 600×100 scene.
        val scene = ImageComposeScene(600, 100) { AinoTopBar(showRefresh = false, title = "", onBack = {}) { drawn = true } }
        scene.render()
        scene.close()
        assertTrue(drawn)
    }

    /** The contact view: a tab's filter sheet sets that tab's filters, and the ⋮ exports all the tabs to one workbook. */
    @Test
    fun contactViewFiltersATabAndExportsAllItsTabs() {
        Program.business
        val views = Program.get<ContactViewModel>()
        val contact = Books.contact("Dara", "Mehr")
        // Two sales to the contact give its transaction tabs rows for the filter and the export to
        // work on.
        repeat(2) { Books.addInvoice(Program.get(), "SALE", contact) }
        // The screen is built over `views`, so a value set through the filter sheet can be read
        // back from the view model.
        val screen = offScreen(1600, 1000) { ContactViewScreen(contactId = contact, navController = rememberNavController(), viewModel = views) }
        // Opens the transactions tab, then its filter sheet.
        screen.click(screen.all(getString(TextKey.transactions)).first())
        screen.click(screen.all(getString(TextKey.filter)).first())
        // The sheet's fields in their order: number, details, debit, credit, balance.
        assertTrue(screen.await { nodes().count { SemanticsActions.SetText in it.config } >= 5 })
        // Sorted top to bottom, index 4 is the fifth field, balance; SetText puts in 300 without
        // typing.
        screen.nodes().filter { SemanticsActions.SetText in it.config }.sortedBy { it.boundsInRoot.top }[4].config[SemanticsActions.SetText].action!!(AnnotatedString("300"))
        screen.click(screen.all(getString(TextKey.apply)).single())
        // After apply, the view model's Balance filter config holds "300".
        assertEquals("300", views.contactTransactionFilterConfigs.getValue(ContactTransactionFilter.Balance).value.value)
        // The ⋮ stands rightmost in the top bar.
        screen.click(screen.nodes().filter { SemanticsActions.OnClick in it.config && it.boundsInRoot.top < 100 }.maxBy { it.boundsInRoot.right })
        // The all-tabs entry reads the export label followed by the all label in parentheses;
        // `single` fails if the menu shows it twice or not at all.
        val allTabs = screen.all("${getString(TextKey.export_to_excel)} (${getString(TextKey.all)})").single()
        // The menu item's click action is called directly, and the export state is then waited on.
        savedFile({ views.contactViewExportExcelData.value }, pdf = false) { allTabs.config[SemanticsActions.OnClick].action!!() }
        // A sheet for each tab under its title and columns, the transactions under their filter; paid cheques have no branch.
        XSSFWorkbook((views.contactViewExportExcelData.value as State.Success).data!!.byteArray.toByteArray().inputStream()).use { book ->
            val tabs = listOf(TextKey.transactions, TextKey.transactions_with_details, TextKey.products_services, TextKey.received_checks, TextKey.issued_checks, TextKey.draft)
            // The sheet names must match the six tab titles in tab order.
            assertEquals(tabs.map { getString(it) }, book.map { it.sheetName })
            // Only the first three headers of the first sheet are checked.
            assertEquals(listOf("#", getString(TextKey.date), getString(TextKey.number)), book.getSheetAt(0).getRow(0).take(3).map { it.stringCellValue })
            // Sheets 3 and 4 are the received and issued checks; only the first of them carries a
            // branch header.
            assertEquals(listOf(true, false), (3..4).map { getString(TextKey.branch) in book.getSheetAt(it).getRow(0).map { c -> c.stringCellValue } })
            // The detailed-transactions sheet must have more rows than the plain transactions
            // sheet.
            assertTrue(book.getSheetAt(0).lastRowNum < book.getSheetAt(1).lastRowNum)
        }
        screen.close()
    }

    /** The journal entries' print sheet offers only the columns that print: not the untitled Select and Lock boxes. */
    @Test
    fun printSheetOffersOnlyTheColumnsThatPrint() {
        Program.business
        // The sheet is composed with its visibility state already true and all `DocumentColumn`
        // entries; each checkbox shows up as a node with a ToggleableState.
        val sheet = offScreen(1000, 1400) { PrintBottomSheet(remember { mutableStateOf(true) }, DocumentColumn.entries, "words.columns", "words.page", "A4") }
        val printed = DocumentColumn.entries.count { it.print }
        // The checkbox count must equal the number of columns with `print` set, so a non-printing
        // column that gains a checkbox makes the count too large.
        assertTrue(sheet.await { nodes().count { it.config.getOrNull(SemanticsProperties.ToggleableState) != null } == printed })
        sheet.close()
    }

    /** The contact view's Transactions with details: its print and workbook hold each invoice's rows under its entry, as the tab shows them. */
    @Test
    fun contactsDetailedTransactionsFilesHoldEachInvoicesRows() {
        Program.business
        val contact = Books.contact("Kian", "Rows")
        Books.addInvoice(Program.get(), "SALE", contact)
        // The contact is set on the view model directly, without composing the screen.
        val views = Program.get<ContactViewModel>().apply { setContactViewContactId(contact) }
        // Each column is built from an id and a title, all 120 wide and ticked.
        val columns = listOf(3 to "Details", 5 to "Quantity", 6 to "Unit amount").map { (id, title) -> PrintColumn(id, title, 120, true) }
        // The print and the export below both take 2 as their first argument; the print is on A5.
        val pdf = awaitSuccess({ views.contactViewPrintData.value }) { views.contactViewPrint(2, PageType.A5, columns) }!!
        // The invoice's row must print as one line: details, quantity with its unit, then unit
        // amount.
        Loader.loadPDF(pdf.byteArray.toByteArray()).use { doc -> assertTrue("Tea 3 box 50" in PDFTextStripper().getText(doc).lines()) }
        val xlsx = awaitSuccess({ views.contactViewExportExcelData.value }) { views.contactViewExportExcel(2) }!!
        // The entry numbered, then its row unnumbered: #, date, number, details, reference, quantity, unit amount.
        XSSFWorkbook(xlsx.byteArray.toByteArray().inputStream()).use { book ->
            val (entry, row) = (1..2).map { book.getSheetAt(0).getRow(it) }
            // The numeric unit amount reads "50.0" through the cell's `toString`, and the row's
            // own number cell is empty.
            assertEquals(listOf("1", "", "Tea", "3 box", "50.0"), listOf(entry.getCell(0), row.getCell(0), row.getCell(3), row.getCell(5), row.getCell(6)).map { it.toString() })
        }
    }
}
