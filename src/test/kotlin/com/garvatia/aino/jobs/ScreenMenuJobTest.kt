/*
 * Drives the ⋮ menus, filter sheets, chips and account choices of list, view and report screens
 * rendered off screen. Each test prepares data with the Books fixtures or view-model calls,
 * renders the screen and waits for a known text before pressing a control. pressTopBar picks a
 * top-bar button by its place from the right and waits until Export to Excel shows. press sends
 * pointer events, so a disabled button takes no press. sheetRows reads the exported workbook's
 * first sheet back as strings, and the tests check the rows after its first.
 */
package com.garvatia.aino.jobs

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.onSwing
import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.data.model.FileResult
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.screen.dashboard.content.ContactViewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.invoice.InvoiceScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.DetailAccountReviewScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.report.GeneralLedgerReportScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.source.SourceViewScreen
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DetailAccountReviewViewModel
import com.garvatia.aino.kmp.ui.viewmodel.GeneralLedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/** The ⋮ menus, filter sheets and account choices that list, view and report screens offer, pressed on the screens. */
class ScreenMenuJobTest {
    @Test
    fun detailExplorerMoreButtonExportsTheContactsLines() {
        Program.business
        Books.sale
        val review = Program.get<DetailAccountReviewViewModel>()
        // The contact detail, its buyer and its account are all chosen before the screen is drawn,
        // so the screen opens on those lines.
        review.selectDetailType(DetailType.CONTACT)
        review.selectDetail(Books.buyer, "Omid Shah")
        // single fails unless the first page lists exactly one account for this contact.
        review.selectAccount(firstPage(review.accountDataPaging).single().id)
        val screen = offScreen(1600, 1000) { DetailAccountReviewScreen(viewModel = review, browseNavController = rememberNavController()) }
        assertTrue(screen.await { all("Omid Shah").isNotEmpty() })
        // Index 0 is the rightmost top-bar button.
        screen.pressTopBar(0)
        // The export click is the action awaitSuccess runs, and exportExcelData is the state it
        // waits on.
        val rows = awaitSuccess({ review.exportExcelData.value }) { screen.click(screen.all(getString(TextKey.export_to_excel)).first()) }!!.sheetRows()
        // Past the first row, some cell must start with "150". The rows are printed if the check
        // fails.
        assertTrue(rows.drop(1).any { row -> row.any { it.startsWith("150") } }, rows.toString())
    }

    @Test
    fun purchaseListMoreButtonExportsThePurchases() {
        // Kept so the business's language can be looked up below.
        val business = Program.business
        Books.sale
        val invoices = Program.get<InvoiceViewModel>()
        // A purchase is added beside the existing sale, so the export must pick only purchases.
        Books.addInvoice(invoices, "PURCHASE", Books.partner, Books.cake)
        val list = offScreen(1600, 1000) { InvoiceScreen(InvoiceType.PURCHASE, viewModel = invoices, browseNavController = rememberNavController()) }
        assertTrue(list.await { all("Sara Partner").isNotEmpty() })
        list.pressTopBar(0)
        val rows = awaitSuccess({ invoices.exportExcelData.value }) { list.click(list.all(getString(TextKey.export_to_excel)).first()) }!!.sheetRows()
        // The expected text is the purchase_invoices string in the business's own language, read
        // from the store under its lock.
        val purchase = Strings.text("purchase_invoices", Program.store.locked { business(business)!!.info.language })
        // Collecting the last cells into a set requires every data row to carry that one text. A
        // sale row would add a second value.
        assertEquals(setOf(purchase), rows.drop(1).map { it.last() }.toSet())
    }

    @Test
    fun bankViewFiltersItsTransactionsAndItsMoreButtonExportsThem() {
        Program.business
        val bank = Books.bank
        val flows = Program.get<CashFlowViewModel>()
        // Two receipts of 150 and 70 go into the bank, each described by its amount, so the filter
        // can tell them apart.
        for (amount in listOf(150, 70)) awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "description" to "deposit $amount",
                "list" to listOf(jsonOf("type" to "BANK", "source_id" to bank, "price" to amount)))))
        }
        val sources = Program.get<SourceViewModel>()
        val view = offScreen(1600, 1000) { SourceViewScreen(bank, showTransactions = true, viewModel = sources, browseNavController = rememberNavController()) }
        assertTrue(view.await { all("deposit 150").isNotEmpty() })
        // The transactions tab's filter sheet: details containing "deposit 70".
        view.press(view.nodes().single { SemanticsActions.OnClick in it.config && it.boundsInRoot.top > 80f && it.boundsInRoot.width == 40f && it.boundsInRoot.height == 40f })
        // The sheet counts as open once any node accepts text.
        assertTrue(view.await { nodes().any { SemanticsActions.SetText in it.config } })
        // Its fields in order: number, details, debit …
        val details = view.nodes().filter { SemanticsActions.SetText in it.config }.sortedBy { it.boundsInRoot.top }[1]
        // The SetText action is invoked directly in place of typing.
        details.config[SemanticsActions.SetText].action!!(AnnotatedString("deposit 70"))
        view.click(view.all(getString(TextKey.apply)).first())
        // The 70 row must show and the 150 row must be gone, both at once.
        assertTrue(view.await { all("deposit 70").isNotEmpty() && all("deposit 150").isEmpty() })
        // Index 1 is used because here the rightmost button is a split button's caret, leaving the
        // ⋮ second.
        view.pressTopBar(1)
        val rows = awaitSuccess({ sources.sourceViewExportExcelData.value }) { view.click(view.all(getString(TextKey.export_to_excel)).first()) }!!.sheetRows()
        // Flattening all data cells and keeping those starting with "deposit" must leave only the
        // 70 one, so the export follows the filter.
        assertEquals(listOf("deposit 70"), rows.drop(1).flatten().filter { it.startsWith("deposit") })
    }

    /** A contact's Project chip lists the projects; the one chosen narrows the profile's balance to that project's records. */
    @Test
    fun contactViewProjectChipNarrowsTheBalanceToTheProjectChosen() {
        Program.business
        val projects = Program.get<ProjectViewModel>()
        val project = awaitSuccess({ projects.addProjectData.value }) { projects.addProject(ProjectOperationRequest(name = "Chip site", isDefault = false)) }!!.id!!
        val contact = Books.contact("Chip", "Payer")
        val flows = Program.get<CashFlowViewModel>()
        // 110 is received under the project and 60 with a null project_id.
        for ((amount, of) in listOf(110 to project, 60 to null)) awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to contact, "project_id" to of, "description" to "site $amount",
                "list" to listOf(jsonOf("type" to "BANK", "source_id" to Books.bank, "price" to amount)))))
        }
        val views = Program.get<ContactViewModel>()
        val view = offScreen(1600, 1000) { ContactViewScreen(contactId = contact, navController = rememberNavController(), viewModel = views) }
        // Returns null until contactItemData is a Success. totalBalance is cut to Int for
        // comparison.
        fun balance() = (views.contactItemData.value as? State.Success)?.data?.totalBalance?.toInt()
        // With no project chosen, both receipts count: −(110 + 60) = −170.
        assertTrue(view.await { balance() == -170 })
        view.click(view.all(getString(TextKey.project)).first())
        assertTrue(view.await { all("Chip site").isNotEmpty() })
        view.click(view.all("Chip site").first())
        // With the project chosen, only its receipt counts: −110.
        assertTrue(view.await { balance() == -110 })
    }

    @Test
    fun generalLedgerTicksEveryListedAccountAndClearsThem() {
        Program.business
        // Books.document is read so the ledger has accounts such as office rent and the owner's
        // account.
        Books.document
        val ledger = Program.get<GeneralLedgerReportViewModel>()
        val screen = offScreen(1600, 1000) { GeneralLedgerReportScreen(viewModel = ledger, browseNavController = rememberNavController()) }
        assertTrue(screen.await { all("Office rent").isNotEmpty() })
        screen.click(screen.all(getString(TextKey.select_all)).first())
        // Select all must tick at least these two accounts.
        assertTrue(ledger.selectedAccountIds.value.containsAll(listOf(Books.office, Books.owner)))
        // Ticked set and listed set must be equal, so nothing listed is left out and nothing
        // unlisted is ticked.
        assertEquals(ledger.availableAccountIds.value, ledger.selectedAccountIds.value)
        screen.click(screen.all(getString(TextKey.clear_selection)).first())
        // Clear selection must empty the set.
        assertEquals(emptySet(), ledger.selectedAccountIds.value)
    }

    /** Presses the top bar's ⋮, nth button from the right (a split button's caret first), until its export menu shows. */
    private fun ImageComposeScene.pressTopBar(fromRight: Int) {
        // Only nodes carrying an OnClick action count as buttons.
        val buttons = nodes().filter { SemanticsActions.OnClick in it.config }
        val top = buttons.minOf { it.boundsInRoot.top }
        // Buttons within 20 px of the topmost are the top bar, sorted right to left. An index
        // beyond their count throws.
        press(buttons.filter { it.boundsInRoot.top < top + 20f }.sortedByDescending { it.boundsInRoot.right }[fromRight])
        // The press only counts once Export to Excel has appeared.
        assertTrue(await { all(getString(TextKey.export_to_excel)).isNotEmpty() })
    }

    /** As a pointer presses: a disabled button takes no press. */
    private fun ImageComposeScene.press(node: androidx.compose.ui.semantics.SemanticsNode) {
        // The press lands on the node's centre, so it reaches whatever is drawn there.
        val at = node.boundsInRoot.center
        onSwing {
            sendPointerEvent(PointerEventType.Press, at)
            sendPointerEvent(PointerEventType.Release, at)
            // Press and release, then render so the result of the press is composed before the
            // caller looks.
            render()
        }
    }

    /**
     * Reads the first sheet, rows 0 to lastRowNum, turning each cell to a string. The workbook is
     * closed by use.
     */
    private fun FileResult.sheetRows(): List<List<String>> = XSSFWorkbook(byteArray.toByteArray().inputStream()).use { book ->
        val sheet = book.getSheetAt(0)
        (0..sheet.lastRowNum).map { r -> sheet.getRow(r).map { it.toString() } }
    }
}
