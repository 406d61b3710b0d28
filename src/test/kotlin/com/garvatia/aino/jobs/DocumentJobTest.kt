/*
 * Exercises journal documents through DocumentViewModel, and in some tests through document
 * screens and list rows drawn off screen. Each test first touches Program.business and fetches its
 * view models from Program. It then triggers a call and waits on the matching state holder with
 * awaitSuccess. Sales added through InvoiceViewModel produce automatic entries, which are checked
 * for three things: how the status tabs list them, which number they take next to a manual
 * document, and how they print after one. Tag strings such as tabs41, seq45 and print71 go into
 * descriptions, so a list filtered on them holds only that test's rows.
 */
package com.garvatia.aino.jobs

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.Program
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.dashboard.document.DocumentListItemContent
import com.garvatia.aino.kmp.ui.screen.dashboard.document.DocumentViewScreen
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.DocumentIdRequest
import com.garvatia.aino.data.model.DocumentListRequest
import com.garvatia.aino.data.model.DocumentLockRequest
import com.garvatia.aino.data.model.DocumentMultiIdRequest
import com.garvatia.aino.data.model.DocumentStatus
import com.garvatia.aino.data.model.DocumentType
import com.garvatia.aino.data.model.InvoiceListRequest
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.kmp.data.repository.DocumentRepository
import com.garvatia.aino.kmp.data.repository.InvoiceRepository
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

/** Journal documents through DocumentViewModel as the document screens drive it. */
class DocumentJobTest {
    @Test
    fun documentIsAddedShownEditedPrintedLockedAndDeleted() {
        Program.business
        val documents = Program.get<DocumentViewModel>()
        // Both !! force the add to succeed and return an id; otherwise the test stops with a
        // NullPointerException.
        val id = awaitSuccess({ documents.addDocumentData.value }) { documents.addDocument(Books.documentRequest(120)) }!!.id!!
        assertEquals(Decimal.of(120), awaitSuccess({ documents.documentViewDetailData.value }) { documents.loadDocumentViewDetail(id) }!!.amountPrice)
        val rows = firstPage(documents.getDocumentTransactionDataPaging(id))
        // The document's transaction rows are expected in this order: Rent first, then Capital.
        assertEquals(listOf("Rent", "Capital"), rows.map { it.accountName })
        awaitSuccess({ documents.editDocumentData.value }) { documents.editDocument(Books.documentRequest(130, id)) }
        assertEquals(Decimal.of(130), awaitSuccess({ documents.documentViewDetailData.value }) { documents.loadDocumentViewDetail(id) }!!.amountPrice)
        savedFile({ documents.accountingDocumentPrintData.value }) { documents.printAccountingDocuments(PrintAccountingDocumentRequest(listOf(id))) }
        val ids = listOf(DocumentIdRequest(id))
        // The document is locked first, so the delete below is expected to be refused. Unlocking
        // it lets the same delete request succeed.
        awaitSuccess({ documents.changeDocumentLockData.value }) { documents.changeDocumentLock(DocumentLockRequest(true, ids)) }
        refused({ documents.deleteDocumentData.value }) { documents.deleteDocument(DocumentMultiIdRequest(ids)) }
        awaitSuccess({ documents.changeDocumentLockData.value }) { documents.changeDocumentLock(DocumentLockRequest(false, ids)) }
        awaitSuccess({ documents.deleteDocumentData.value }) { documents.deleteDocument(DocumentMultiIdRequest(ids)) }
    }

    /** The All tab lists a sale's automatic entry beside a manual document; the Automatic and Manual tabs each only their own kind. */
    @Test
    fun entriesListHoldsTheBooksAutomaticEntriesAndEachTabItsOwnKind() {
        Program.business
        val documents = Program.get<DocumentViewModel>()
        val invoices = Program.get<InvoiceViewModel>()
        // Two units at 40 give the sale a total of 80, which is the amount its automatic entry
        // should carry.
        val row = jsonOf("product_id" to Books.product, "amount" to 2, "unit_price" to 40, "unit_type" to "MAIN", "total_price" to 80)
        awaitSuccess({ invoices.addInvoiceData.value }) {
            invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to Books.contact, "description" to "tabs41", "product_list" to listOf(row))))
        }
        awaitSuccess({ documents.addDocumentData.value }) { documents.addDocument(Books.documentRequest(90).copy(description = "tabs41")) }
        // Lists the documents whose description contains tabs41, optionally limited to one status,
        // as a set of type and amount pairs. A null status is sent as a null name, which stands
        // for the All tab.
        fun tab(status: DocumentStatus?) = firstPage(Program.get<DocumentRepository>().getDocumentData(
            shaped<DocumentListRequest>(jsonOf("status" to status?.name, "description" to "tabs41", "description_filter_type" to "CONTAINS")),
        )).map { it.type to it.amountPrice }.toSet()
        // Worked example: the sale gives AUTOMATIC with 80 and the manual document gives MANUAL
        // with 90. Only the All tab holds both pairs.
        assertEquals(setOf(DocumentType.AUTOMATIC to Decimal.of(80), DocumentType.MANUAL to Decimal.of(90)), tab(null))
        assertEquals(setOf(DocumentType.AUTOMATIC to Decimal.of(80)), tab(DocumentStatus.AUTOMATIC))
        assertEquals(setOf(DocumentType.MANUAL to Decimal.of(90)), tab(DocumentStatus.MANUAL))
    }

    /** A sale's entry and the manual document after it take consecutive numbers of the year's one sequence; the sales list shows the sale's. */
    @Test
    fun entriesTakeTheNextNumberOfOneSequenceAndASaleShowsItsEntrysNumber() {
        Program.business
        val documents = Program.get<DocumentViewModel>()
        val row = jsonOf("product_id" to Books.product, "amount" to 1, "unit_price" to 40, "unit_type" to "MAIN", "total_price" to 40)
        val invoices = Program.get<InvoiceViewModel>()
        awaitSuccess({ invoices.addInvoiceData.value }) {
            invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to Books.contact, "description" to "seq45", "product_list" to listOf(row))))
        }
        // The manual document is added right after the sale, so its number should follow the
        // number of the sale's entry.
        val manual = awaitSuccess({ documents.addDocumentData.value }) { documents.addDocument(Books.documentRequest(70)) }!!.id!!
        // single() requires exactly one sale whose description contains seq45.
        val sale = firstPage(Program.get<InvoiceRepository>().getInvoiceData(shaped<InvoiceListRequest>(jsonOf("type" to "SALE", "description" to "seq45", "description_filter_type" to "CONTAINS")))).single()
        fun entry(id: Long) = awaitSuccess({ documents.documentViewDetailData.value }) { documents.loadDocumentViewDetail(id) }!!.number
        // If the sales list shows number n for the sale, its own entry must carry n and the manual
        // document must carry n + 1.
        assertEquals(listOf(sale.documentNumber, sale.documentNumber!! + 1), listOf(entry(sale.documentId!!), entry(manual)))
    }

    /** Print journal entry gives a sale's automatic entry its sheet after a manual one's: its number, description, lines and equal totals. */
    @Test
    fun anAutomaticEntryPrintsAfterAManualOne() {
        Program.business
        val documents = Program.get<DocumentViewModel>()
        val invoices = Program.get<InvoiceViewModel>()
        val row = jsonOf("product_id" to Books.product, "amount" to 1, "unit_price" to 37, "unit_type" to "MAIN", "total_price" to 37)
        awaitSuccess({ invoices.addInvoiceData.value }) {
            invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to Books.contact, "description" to "print71", "product_list" to listOf(row))))
        }
        val sale = firstPage(Program.get<InvoiceRepository>().getInvoiceData(shaped<InvoiceListRequest>(jsonOf("type" to "SALE", "description" to "print71", "description_filter_type" to "CONTAINS")))).single()
        // Books.document is listed before the sale's entry, and the printed sheets are expected to
        // follow that order.
        val pdf = awaitSuccess({ documents.accountingDocumentPrintData.value }) { documents.printAccountingDocuments(PrintAccountingDocumentRequest(listOf(Books.document, sale.documentId!!))) }!!
        // Loads the returned bytes with PDFBox and splits the extracted text into lines, so rows
        // can be matched as plain strings.
        val lines = Loader.loadPDF(pdf.byteArray.toByteArray()).use { PDFTextStripper().getText(it).lines() }
        // The manual entry's sheet, then the sale's: its header with its number, its two lines, and debit and credit totals of 37 each.
        val sheet = lines.drop(lines.indexOfFirst { it.endsWith("rent 0 400") }).dropWhile { "print71" !in it }
        assertTrue(" ${sale.documentNumber} " in sheet.first(), lines.toString())
        // takeLast(12) keeps each line's tail of description, debit and credit. The debit line of
        // 37 must come before the credit line of 37.
        assertEquals(listOf("print71 37 0", "print71 0 37"), sheet.drop(1).filter { "print71" in it }.map { it.takeLast(12) }, lines.toString())
        // The totals line is one without print71 that holds 37 exactly twice, once as the debit
        // total and once as the credit total.
        assertTrue(sheet.any { line -> "print71" !in line && line.split(' ').count { it == "37" } == 2 }, lines.toString())
    }

    /** On going to Profile and back, and back from Edit on the Transactions tab, the entry's view shows the saved lines. */
    @Test
    fun theViewShowsTheSavedLinesBackFromEditAndOnEachTab() {
        Program.business
        val documents = Program.get<DocumentViewModel>()
        // Builds a document request of 50, optionally for an existing id, and sets every line's
        // description to the given text so the lines can be counted on screen.
        fun request(details: String, id: Long? = null) = Books.documentRequest(50, id).let { it.copy(list = it.list.map { line -> line.copy(description = details) }) }
        val id = awaitSuccess({ documents.addDocumentData.value }) { documents.addDocument(request("before78")) }!!.id!!
        // A tab's page is kept beside the other one, out of sight: what is shown has a width.
        fun ImageComposeScene.shown(text: String) = all(text).count { it.boundsInRoot.width > 0f }
        // The pair gives the drawn view scene and backFromForm. backFromForm is called after an
        // edit, and the view is then expected to show the new lines.
        val (view, backFromForm) = viewBesideForm(Routes.DocumentView(id), Routes.OperationDocument()) {
            DocumentViewScreen(id, viewModel = documents, browseNavController = rememberNavController())
        }
        view.click(view.all(getString(TextKey.transactions)).first(), System.nanoTime())
        // Both lines carry before78, so two visible matches are expected once the Transactions tab
        // is in front.
        assertTrue(view.awaitMoving { shown("before78") == 2 && shown("rent") == 0 })
        // Edited while the view stays open, the lines come with the next tab change.
        awaitSuccess({ documents.editDocumentData.value }) { documents.editDocument(request("tabs78", id)) }
        view.click(view.all(getString(TextKey.profile)).first(), System.nanoTime())
        // With the Profile tab in front, one visible rent text is expected and none of the lines'
        // text.
        assertTrue(view.awaitMoving { shown("rent") == 1 && shown("before78") == 0 })
        view.click(view.all(getString(TextKey.transactions)).first(), System.nanoTime())
        // The edit saved while Profile was showing must appear on both lines once Transactions is
        // chosen again.
        assertTrue(view.awaitMoving { shown("tabs78") == 2 })
        awaitSuccess({ documents.editDocumentData.value }) { documents.editDocument(request("after78", id)) }
        backFromForm()
        assertTrue(view.awaitMoving { shown("after78") == 2 })
    }

    /** While entries are selected, a list row's checkbox ticks its entry, and unticks it again. */
    @Test
    fun aListRowsCheckboxTicksAndUnticksItsEntry() {
        Program.business
        // Books.document is read first, so at least one document exists before the unfiltered list
        // is fetched and its first item taken.
        Books.document
        val item = firstPage(Program.get<DocumentRepository>().getDocumentData(shaped<DocumentListRequest>(jsonOf()))).first()
        // The list starts with -1, so a tick must append the item's id after it and an untick must
        // remove only that id.
        val selected = mutableStateListOf(-1L)
        val row = offScreen(800, 300) { DocumentListItemContent(item, selected) }
        // The checkbox is found as the one node carrying a toggle state; single() fails if the row
        // has none or several.
        fun checkbox() = row.nodes().single { SemanticsProperties.ToggleableState in it.config }
        row.click(checkbox())
        assertEquals(listOf(-1L, item.id), selected.toList())
        row.click(checkbox())
        assertEquals(listOf(-1L), selected.toList())
    }
}
