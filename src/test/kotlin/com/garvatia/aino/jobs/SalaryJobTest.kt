/*
 * Exercises payroll through SalaryViewModel in two ways: by calling its load and save methods
 * directly, and by rendering the list and form screens off screen and clicking their semantics
 * nodes. Each test reads Program.business and then fetches the view model from Program. Where a
 * test needs data, addPayroll saves a payroll of one 1000 row on the default salary settings.
 * Screen controls are found by text, by bounds or by walking up parents. openMenuFor ticks rows
 * through checkboxOf and presses the rightmost top-bar button, and copyButtons maps copy icons to
 * their clickable ancestors. Each wait goes through awaitSuccess, given the state to watch and the
 * call that fills it, or through the scene's await.
 */
package com.garvatia.aino.jobs

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.model.columns.SalaryFilter
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.OperationSalaryScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.salary.SalaryScreen
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.OperationSalaryRequest
import com.garvatia.aino.data.model.PrintSalaryRequest
import com.garvatia.aino.data.model.SalaryIdRequest
import com.garvatia.aino.data.model.SalaryMultiIdRequest
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

/** Payroll through SalaryViewModel as the salary screens drive it. */
class SalaryJobTest {
    @Test
    fun payrollIsAddedShownExportedAndDeleted() {
        // Read first with its value dropped, as every test here does before fetching a view model.
        Program.business
        val salaries = Program.get<SalaryViewModel>()
        // Unlike addPayroll, the row below names its field key "base" itself instead of reading it
        // from these settings.
        val blank = awaitSuccess({ salaries.salarySettingsData.value }) { salaries.getSalarySettings() }!!
        // Worked numbers for one employee: earning 1000 and tax 100, so the view should show gross
        // 1000, deductions 100 and net 1000 − 100 = 900.
        val row = jsonOf("contactId" to Books.contact, "amounts" to listOf(jsonOf("fieldKey" to "base", "amount" to 1000)), "tax" to 100)
        val request = shaped<OperationSalaryRequest>(jsonOf("rows" to listOf(row))).copy(settings = blank)
        // Both !! require the call to succeed and the saved payroll to carry an id, or the test
        // stops with a NullPointerException.
        val id = awaitSuccess({ salaries.addSalaryData.value }) { salaries.addSalary(request) }!!.id!!
        val shown = awaitSuccess({ salaries.salaryViewDetailData.value }) { salaries.loadSalaryViewDetail(id) }!!.salary
        assertEquals(listOf(Decimal.of(1000), Decimal.of(100), Decimal.of(900)), listOf(shown.gross, shown.deductions, shown.amountPrice))
        assertEquals(1, shown.employeeCount)
        // The payroll view reads its number from the details, as the list shows it.
        assertEquals(shown.number, awaitSuccess({ salaries.salaryDetailData.value }) { salaries.getSalaryDetail(id) }!!.number)
        // The Excel export goes through savedFile with pdf = false, watching exportExcelData while
        // exportSalaryDetail runs.
        savedFile({ salaries.exportExcelData.value }, pdf = false) { salaries.exportSalaryDetail(id, excel = true) }
        val print = awaitSuccess({ salaries.printData.value }) { salaries.printSalaries(PrintSalaryRequest(listOf(id))) }!!
        // The printed bytes are parsed with PDFBox and the text is split into lines, so that one
        // table row can be matched as a whole.
        val lines = Loader.loadPDF(print.byteArray.toByteArray()).use { PDFTextStripper().getText(it).lines() }
        // One line must hold the gross with a thousands separator and end with deductions and then
        // net in that order. The lines are printed if the check fails.
        assertTrue(lines.any { "1,000" in it && it.endsWith("100 900") }, lines.toString())
        // Deletion takes a list of ids, each wrapped in a SalaryIdRequest. Here the list holds
        // just this payroll.
        awaitSuccess({ salaries.deleteSalaryData.value }) { salaries.deleteSalary(SalaryMultiIdRequest(listOf(SalaryIdRequest(id)))) }
        // After deletion, the view detail for the same id must be refused. It is read through
        // getSalaryViewDetail, not the loadSalaryViewDetail used above.
        refused({ salaries.salaryViewDetailData.value }) { salaries.getSalaryViewDetail(id) }
    }

    /** A saved payroll's list row carries the number of its journal entry, whose lines (earning and employer insurance against insurance, tax and the net pay) balance. */
    @Test
    fun aPayrollPostsItsJournalEntry() {
        Program.business
        val salaries = Program.get<SalaryViewModel>()
        val settings = awaitSuccess({ salaries.defaultSalarySettingsData.value }) { salaries.getDefaultSalarySettings() }!!
        // fields.single() throws unless the default settings hold exactly one field. Employer
        // insurance of 200 gives the entry both sides. Debits are 1000 earning + 200 employer
        // insurance = 1200. Credits are 200 insurance + 100 tax + 900 net = 1200.
        val row = jsonOf("contactId" to Books.contact, "amounts" to listOf(jsonOf("fieldKey" to settings.fields.single().key, "amount" to 1000)), "tax" to 100, "employerInsurance" to 200)
        val id = awaitSuccess({ salaries.addSalaryData.value }) { salaries.addSalary(shaped<OperationSalaryRequest>(jsonOf("rows" to listOf(row))).copy(settings = settings)) }!!.id!!
        // The list item, not the detail, carries documentId and documentNumber. single requires
        // the new id to appear exactly once on the first page.
        val item = firstPage(salaries.salaryDataPaging).single { it.id == id }
        val documents = Program.get<DocumentViewModel>()
        // documentId!! requires the saved payroll to have posted an entry.
        val entry = awaitSuccess({ documents.documentViewDetailData.value }) { documents.loadDocumentViewDetail(item.documentId!!) }!!
        // The entry's number must match the list row's, and both the debit total (amountPrice) and
        // creditorAmountPrice must come to 1200.
        assertEquals(listOf(item.documentNumber, Decimal.of(1200), Decimal.of(1200)), listOf(entry.number, entry.amountPrice, entry.creditorAmountPrice))
    }

    /** The payroll list's ⋮ → Edit opens the payroll form on the main navigation, as the payroll view's Edit does. */
    @Test
    fun theListsEditOpensThePayrollForm() {
        Program.business
        val salaries = Program.get<SalaryViewModel>()
        val id = addPayroll(salaries, "edit75")
        // Set by the OperationSalary destination when navigation reaches it. That destination
        // draws nothing, so the test reads the route arguments rather than the form.
        var opened: Routes.OperationSalary? = null
        val list = offScreen(1600, 1000) {
            // The list sits inside a NavHost on LocalMainNavController. A navigation to
            // Routes.OperationSalary on the main controller therefore lands on the recording
            // destination, while SalaryScreen gets a separate browse controller.
            NavHost(LocalMainNavController.current, startDestination = Routes.BusinessTab) {
                composable<Routes.BusinessTab> { SalaryScreen(viewModel = salaries, browseNavController = rememberNavController()) }
                composable<Routes.OperationSalary> { opened = it.toRoute() }
            }
        }
        // Waits for the row's description to render before its tick box is looked up.
        assertTrue(list.await { all("edit75").isNotEmpty() })
        openMenuFor(list, "edit75")
        assertTrue(list.await { all(getString(TextKey.edit)).isNotEmpty() })
        list.click(list.all(getString(TextKey.edit)).first())
        assertTrue(list.await { opened != null })
        // The route must carry the id of the payroll whose row was ticked.
        assertEquals(id, opened!!.salaryId)
    }

    /** The list's ⋮ → Delete asks about every ticked payroll, and Delete removes them all. */
    @Test
    fun theListsDeleteRemovesEveryTickedPayroll() {
        Program.business
        val salaries = Program.get<SalaryViewModel>()
        // Both payrolls share one description, so openMenuFor ticks two rows.
        repeat(2) { addPayroll(salaries, "delete78") }
        val list = offScreen(1600, 1000) { SalaryScreen(viewModel = salaries, browseNavController = rememberNavController()) }
        assertTrue(list.await { all("delete78").size == 2 })
        openMenuFor(list, "delete78")
        list.click(list.all(getString(TextKey.delete)).first())
        // The question embeds the count followed by the localized payroll word, so it only matches
        // if both ticks registered.
        val question = getString(TextKey.confirm_delete_item, "2 ${getString(TextKey.payroll)}")
        assertTrue(list.await { all(question).isNotEmpty() })
        // The dialog's Delete, below its question (the menu's stays above it).
        list.click(list.all(getString(TextKey.delete)).first { it.boundsInRoot.top > list.all(question).single().boundsInRoot.bottom })
        // Both rows must leave the list, not just one.
        assertTrue(list.await { all("delete78").isEmpty() })
    }

    /** Deselect all in the list's ⋮ also unticks the payrolls a filter has since hidden. */
    @Test
    fun theListsDeselectAllUnticksPayrollsTheFilterHides() {
        Program.business
        val salaries = Program.get<SalaryViewModel>()
        addPayroll(salaries, "hidden81")
        val list = offScreen(1600, 1000) { SalaryScreen(viewModel = salaries, browseNavController = rememberNavController()) }
        assertTrue(list.await { all("hidden81").isNotEmpty() })
        openMenuFor(list, "hidden81")
        // The Description filter's state is set directly. "none81" matches no payroll, so the
        // ticked row drops out of the list while still ticked.
        val description = salaries.filterConfigs.getValue(SalaryFilter.Description).value
        description.value = "none81"
        assertTrue(list.await { all("hidden81").isEmpty() })
        // Deselect all is pressed in the ⋮ menu that openMenuFor left open, while the row is
        // hidden.
        list.click(list.all(getString(TextKey.deselect_all)).first())
        // A null value clears the filter, so the row comes back.
        description.value = null
        assertTrue(list.await { all("hidden81").isNotEmpty() })
        // The tick box level with the returned row must read Off, which shows the hidden row was
        // unticked too.
        assertEquals(ToggleableState.Off, checkboxOf(list, list.all("hidden81").single()).config[SemanticsProperties.ToggleableState])
    }

    /** A row's copy action in the payroll form adds the copy as a further row, the original kept. */
    @Test
    fun aRowsCopyAddsARow() {
        Program.business
        val salaries = Program.get<SalaryViewModel>()
        val id = addPayroll(salaries, "copy81")
        // The form opens on a saved payroll, so it starts with its one row and one copy button.
        val form = offScreen(1600, 1000) { OperationSalaryScreen(salaryId = id, viewModel = salaries) }
        assertTrue(form.await { copyButtons(this).size == 1 })
        form.click(copyButtons(form).single())
        // Copying asks for confirmation before the row is added.
        assertTrue(form.await { all(getString(TextKey.confirm)).isNotEmpty() })
        form.click(form.all(getString(TextKey.confirm)).first())
        // Two copy buttons mean two rows: the original and its copy.
        assertTrue(form.await { copyButtons(this).size == 2 })
    }

    /** Saving from the rows tab, where the form opens, without a description shows the details tab and asks for it. */
    @Test
    fun savingWithoutADescriptionShowsTheDetailsTab() {
        Program.business
        val salaries = Program.get<SalaryViewModel>()
        // Saved with an empty description, which the form requires when saving from the screen.
        val id = addPayroll(salaries, "")
        val form = offScreen(1600, 1000) { OperationSalaryScreen(salaryId = id, viewModel = salaries) }
        // Any copy button showing means the rows tab has loaded.
        assertTrue(form.await { copyButtons(this).isNotEmpty() })
        // The save control is the first clickable node that is, or sits under, a node tagged
        // "salary-save". generateSequence walks from each node up through its parents.
        form.click(form.nodes().first { button -> SemanticsActions.OnClick in button.config && generateSequence(button) { it.parent }.any { it.config.getOrNull(SemanticsProperties.TestTag) == "salary-save" } })
        // The required-field message appearing is taken as the details tab having come forward.
        assertTrue(form.await { all(getString(TextKey.required_field)).isNotEmpty() })
    }

    /** Saves a payroll under this description, with one row of 1000 on the default settings' field. */
    private fun addPayroll(salaries: SalaryViewModel, description: String): Long {
        val settings = awaitSuccess({ salaries.defaultSalarySettingsData.value }) { salaries.getDefaultSalarySettings() }!!
        // No tax or insurance here: just the default settings' single field at 1000.
        val row = jsonOf("contactId" to Books.contact, "amounts" to listOf(jsonOf("fieldKey" to settings.fields.single().key, "amount" to 1000)))
        val request = jsonOf("description" to description, "rows" to listOf(row))
        // The settings are set on the shaped request afterwards, so the JSON does not need to
        // carry them.
        return awaitSuccess({ salaries.addSalaryData.value }) { salaries.addSalary(shaped<OperationSalaryRequest>(request).copy(settings = settings)) }!!.id!!
    }

    /** Ticks the rows that show this text and opens the top bar's ⋮ menu. */
    private fun openMenuFor(list: ImageComposeScene, text: String) {
        // Every row showing the text has its own tick box clicked, including rows that share a
        // description.
        list.all(text).forEach { row -> list.click(checkboxOf(list, row)) }
        // The top bar is taken as the clickable nodes within 20 px of the topmost one. For
        // example, with the topmost at y 8, nodes whose top is under 28 are kept.
        val top = list.nodes().filter { SemanticsActions.OnClick in it.config }.let { buttons -> buttons.filter { it.boundsInRoot.top < buttons.minOf { b -> b.boundsInRoot.top } + 20f } }
        // The rightmost of those top-bar buttons is pressed as the ⋮.
        list.click(top.maxBy { it.boundsInRoot.right })
    }

    /** The tick box on this row of the list. */
    private fun checkboxOf(list: ImageComposeScene, row: SemanticsNode) =
        list.nodes().filter { SemanticsProperties.ToggleableState in it.config }.single { it.boundsInRoot.center.y in row.boundsInRoot.let { r -> r.top..r.bottom } }

    /** The payroll form's row copy buttons, one a row. */
    private fun copyButtons(form: ImageComposeScene) = form.nodes().filter { getString(TextKey.copy) in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        .map { icon -> generateSequence(icon) { it.parent }.first { SemanticsActions.OnClick in it.config } }
}
