/*
 * Adds, reads back and edits device printers and business print layouts through their view models,
 * prints documents and invoices to PDF, and sends thermal jobs to the virtual printer. Each
 * view-model call goes through awaitSuccess or awaitState, which take a reader of one state field
 * and the action that fills it. The test then checks the result against the device printer store,
 * the program store's locked business data, or the text PDFBox pulls from the printed bytes. The
 * two thermal tests skip the view models: they poll the printer state's busy flag until the job
 * ends, then read the virtual printer's report.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.di.BusinessValue
import com.garvatia.aino.data.model.EditPreferenceRequest
import com.garvatia.aino.data.model.PreferenceImageFormat
import com.garvatia.aino.data.model.PreferenceImageUpload
import com.garvatia.aino.data.model.PreferenceItemRequest
import com.garvatia.aino.data.model.PreferenceKey
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.PrintAccountingDocumentRequest
import com.garvatia.aino.data.model.PrintInvoiceRequest
import com.garvatia.aino.data.model.PrintInvoiceAddressLabelRequest
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.kmp.data.repository.InvoiceRepository
import com.garvatia.aino.printing.TestablePrinterTransport
import com.garvatia.aino.printing.ThermalPrinterState
import com.garvatia.aino.printing.ThermalOptions
import com.garvatia.aino.printing.VIRTUAL_PRINTER_ADDRESS
import com.garvatia.aino.printing.VirtualPrinterStatus
import com.garvatia.aino.printing.VirtualPrinterTransport
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.PrintSettingViewModel
import com.garvatia.aino.kmp.ui.viewmodel.PrinterViewModel
import com.garvatia.aino.printing.DevicePrinterStore
import com.garvatia.aino.printing.PrinterConnection
import com.garvatia.aino.printing.PrinterModel
import com.garvatia.aino.printing.PrinterProfile
import com.garvatia.aino.stub.server.preferences
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.flow.first
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

/** The printers kept on this device, and the business's print layout, each through its view model. */
class PrintingJobTest {
    @Test
    fun printerIsAddedOpenedAndEdited() {
        // prepare is given null before adding, so no printer is chosen yet; the detail is then
        // read by a second view model prepared with the new id, so it comes from what was stored
        // and not from the adding instance.
        val adding = Program.get<PrinterViewModel>().apply { prepare(null) }
        val profile = PrinterProfile(connection = PrinterConnection.TCP, address = "localhost")
        val added = awaitSuccess({ adding.addPrinterData.value }) { adding.addPrinter("Counter", profile) }!!
        val editing = Program.get<PrinterViewModel>()
        assertEquals("Counter", awaitSuccess({ editing.printerDetailData.value }) { editing.prepare(added.id) }!!.name)
        // The edit keeps the TCP connection and localhost address through profile.copy and changes
        // only the name and port.
        awaitSuccess({ editing.editPrinterData.value }) { editing.editPrinter("Till", profile.copy(port = 9101)) }
        // Reads the device store directly: first() takes its current value, getOrThrow fails the
        // test on an error result, and single fails unless exactly one printer has the new id.
        val kept = runBlocking { Program.get<DevicePrinterStore>().observe().first().getOrThrow().printers.single { it.id == added.id } }
        assertEquals("Till" to 9101, kept.name to kept.profile.port)
        // An id no printer has leaves the detail state at Error, so awaitState is used because the
        // expected end is not a success.
        assertIs<State.Error>(awaitState({ editing.printerDetailData.value }) { editing.prepare("missing") })
    }

    @Test
    fun printLayoutIsSavedWithItsStampImageAndReadBack() {
        Program.business
        val layout = Program.get<PrintSettingViewModel>()
        val stamp = byteArrayOf(1, 2, 3)
        val request = EditPreferenceRequest(listOf(PreferenceItemRequest(PreferenceKey.DOCUMENT_PRINT_TITLE, "Voucher")))
        awaitSuccess({ layout.editPreferenceData.value }) {
            // The stamp bytes travel in the upload map keyed by preference key, apart from the
            // text items in the request.
            layout.editPreferences(request, mapOf(PreferenceKey.DOCUMENT_PRINT_STAMP_IMAGE_1 to PreferenceImageUpload(stamp, PreferenceImageFormat.PNG)))
        }
        // The stamp preference's value read back here is used below as the key into the year's
        // image map.
        val read = awaitSuccess({ layout.preferenceData.value }) { layout.loadPreferences() }!!.preferences.associate { it.name to it.value }
        assertEquals("Voucher", read[PreferenceKey.DOCUMENT_PRINT_TITLE])
        val year = Program.get<BusinessValue>().financialYearId
        // Looks up the current business and the financial year from BusinessValue; each single
        // fails unless exactly one matches.
        val kept = Program.store.locked { businesses.single { it.id == Program.business }.years.single { it.id == year }.preferences.images[read[PreferenceKey.DOCUMENT_PRINT_STAMP_IMAGE_1]] }
        // assertContentEquals compares the arrays element by element, because ByteArray equality
        // is by identity.
        assertContentEquals(stamp, kept)
    }

    @Test
    fun aDocumentPrintShowsTheLayoutsTitleAndSignature() {
        Program.business
        val layout = Program.get<PrintSettingViewModel>()
        val request = EditPreferenceRequest(
            listOf(
                PreferenceItemRequest(PreferenceKey.DOCUMENT_PRINT_TITLE, "Journal voucher"), PreferenceItemRequest(PreferenceKey.DOCUMENT_PRINT_SHOW_SIGNATURE, "true"),
                PreferenceItemRequest(PreferenceKey.DOCUMENT_PRINT_SIGNATURE_2, "Manager"),
            )
        )
        // emptyMap uploads no images with this layout.
        awaitSuccess({ layout.editPreferenceData.value }) { layout.editPreferences(request, emptyMap()) }
        val documents = Program.get<DocumentViewModel>()
        val pdf = awaitSuccess({ documents.accountingDocumentPrintData.value }) { documents.printAccountingDocuments(PrintAccountingDocumentRequest(listOf(Books.document))) }!!
        // The result's byteArray is turned into a plain ByteArray before PDFBox loads it; use
        // closes the document after the text is stripped.
        val lines = Loader.loadPDF(pdf.byteArray.toByteArray()).use { PDFTextStripper().getText(it).lines() }
        assertEquals("Journal voucher", lines.first())
        // "Manager" must stand as a whole line; the line list is the failure message, so a failing
        // run shows the extracted text.
        assertTrue("Manager" in lines && lines.any { it.endsWith("400 0") }, lines.toString())
    }

    /** An 8 cm invoice shows each signature whole: the words that do not fit its place go on a further line. */
    @Test
    fun anEightCmInvoiceShowsEachSignatureWhole() {
        Program.business
        val layout = Program.get<PrintSettingViewModel>()
        val request = EditPreferenceRequest(
            listOf(
                PreferenceItemRequest(PreferenceKey.SALE_INVOICE_PRINT_SHOW_SIGNATURE, "true"),
                PreferenceItemRequest(PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_1, "Seller signature"), PreferenceItemRequest(PreferenceKey.SALE_INVOICE_PRINT_SIGNATURE_2, "Buyer signature"),
            )
        )
        awaitSuccess({ layout.editPreferenceData.value }) { layout.editPreferences(request, emptyMap()) }
        val invoices = Program.get<InvoiceViewModel>()
        // shaped builds the request from JSON keys; EIGHT_CM selects the narrow page.
        val print = shaped<PrintInvoiceRequest>(jsonOf("invoice_ids" to listOf(Books.sale), "page_type" to "EIGHT_CM"))
        val pdf = awaitSuccess({ invoices.invoicePrintData.value }) { invoices.printInvoices(print) }!!
        // Splitting on spaces and newlines leaves one entry per word; trim below drops whitespace
        // left around a word, such as a carriage return.
        val words = Loader.loadPDF(pdf.byteArray.toByteArray()).use { PDFTextStripper().getText(it).split(' ', '\n') }
        // Each label contributes one first word and one "signature": "Seller signature" and "Buyer
        // signature" give Seller 1, Buyer 1, signature 2. A label cut short loses a word, and the
        // count falls below that.
        assertEquals(listOf(1, 1, 2), listOf("Seller", "Buyer", "signature").map { word -> words.count { it.trim() == word } }, words.toString())
    }

    @Test
    fun choosingAModelKeepsTheChosenConnectionWhenItsPreferredOneIsNotOffered() {
        val network = PrinterProfile(connection = PrinterConnection.TCP)
        val offered = listOf(PrinterConnection.SYSTEM, PrinterConnection.DRIVER, PrinterConnection.TCP, PrinterConnection.SPOOLER)
        // TCP is one of the offered connections, and the profile's TCP is expected to survive the
        // model choice.
        assertEquals(PrinterConnection.TCP, network.selectModel(PrinterModel.BIXOLON_SRP350III, offered).connection)
    }

    /** An invoice printed on 8 cm to a saved direct printer reaches it as a thermal job of its pages (here the virtual printer). */
    @Test
    fun anEightCmInvoiceReachesTheChosenPrinter(): Unit = runBlocking {
        Program.business
        // The printer state gets this runBlocking scope, so the job it starts runs inside the
        // test's blocking call; delayMs = 0 removes any wait the profile would add.
        val printer = ThermalPrinterState(
            PrinterProfile(connection = PrinterConnection.VIRTUAL, address = VIRTUAL_PRINTER_ADDRESS, delayMs = 0),
            TestablePrinterTransport(VirtualPrinterTransport()), Program.get<InvoiceRepository>(), this,
        )
        printer.printInvoice(shaped<PrintInvoiceRequest>(jsonOf("invoice_ids" to listOf(Books.sale), "file_type" to "PDF", "page_type" to "EIGHT_CM")))
        // Polls busy every 20 ms; withTimeout throws after 30 s if the job never finishes, which
        // fails the test.
        withTimeout(30_000) { while (printer.busy) delay(20) }
        // Both !! fail the test if the job never reached the virtual printer or it wrote no
        // report.
        val report = printer.virtualPrinter!!.report!!
        // printer.error is the failure message. One invoice on 8 cm is expected as a single
        // accepted page.
        assertEquals(Triple(true, VirtualPrinterStatus.ACCEPTED, 1), Triple(printer.sent, report.status, report.pages.size), printer.error)
    }

    /** Labels printed on 8 cm to a direct printer reach it a label a page (the sale's sender, then its receiver) at the label's height, once for each copy asked. */
    @Test
    fun labelsReachThePrinterOnceForEachCopyAsked(): Unit = runBlocking {
        Program.business
        val printer = ThermalPrinterState(
            PrinterProfile(connection = PrinterConnection.VIRTUAL, address = VIRTUAL_PRINTER_ADDRESS, delayMs = 0, options = ThermalOptions(copies = 2)),
            TestablePrinterTransport(VirtualPrinterTransport()), Program.get<InvoiceRepository>(), this,
        )
        // labelWidthMm = 60 sets the label size that the page height check below is derived from.
        printer.printLabels(PrintInvoiceAddressLabelRequest(listOf(Books.sale), PageType.EIGHT_CM, labelWidthMm = 60))
        withTimeout(30_000) { while (printer.busy) delay(20) }
        val report = printer.virtualPrinter!!.report!!
        // Two labels per sale (sender and receiver) times copies = 2 gives 4 pages.
        assertEquals(Triple(true, VirtualPrinterStatus.ACCEPTED, 4), Triple(printer.sent, report.status, report.pages.size), printer.error)
        // Each label as tall as the 60 mm asked, at the printer's 203 dots an inch.
        assertEquals(listOf((60 * 203 / 25.4).toInt()), report.pages.map { it.height }.distinct())
    }
}
