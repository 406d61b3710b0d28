package com.garvatia.aino.jobs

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
        Program.business
        val salaries = Program.get<SalaryViewModel>()
        val blank = awaitSuccess({ salaries.salarySettingsData.value }) { salaries.getSalarySettings() }!!
        val row = jsonOf("contactId" to Books.contact, "amounts" to listOf(jsonOf("fieldKey" to "base", "amount" to 1000)), "tax" to 100)
        val request = shaped<OperationSalaryRequest>(jsonOf("rows" to listOf(row))).copy(settings = blank)
        val id = awaitSuccess({ salaries.addSalaryData.value }) { salaries.addSalary(request) }!!.id!!
        val shown = awaitSuccess({ salaries.salaryViewDetailData.value }) { salaries.loadSalaryViewDetail(id) }!!.salary
        assertEquals(listOf(Decimal.of(1000), Decimal.of(100), Decimal.of(900)), listOf(shown.gross, shown.deductions, shown.amountPrice))
        assertEquals(1, shown.employeeCount)
        // The payroll view reads its number from the details, as the list shows it.
        assertEquals(shown.number, awaitSuccess({ salaries.salaryDetailData.value }) { salaries.getSalaryDetail(id) }!!.number)
        savedFile({ salaries.exportExcelData.value }, pdf = false) { salaries.exportSalaryDetail(id, excel = true) }
        val print = awaitSuccess({ salaries.printData.value }) { salaries.printSalaries(PrintSalaryRequest(listOf(id))) }!!
        val lines = Loader.loadPDF(print.byteArray.toByteArray()).use { PDFTextStripper().getText(it).lines() }
        assertTrue(lines.any { "1,000" in it && it.endsWith("100 900") }, lines.toString())
        awaitSuccess({ salaries.deleteSalaryData.value }) { salaries.deleteSalary(SalaryMultiIdRequest(listOf(SalaryIdRequest(id)))) }
        refused({ salaries.salaryViewDetailData.value }) { salaries.getSalaryViewDetail(id) }
    }

    /** A saved payroll's list row carries the number of its journal entry, whose lines (earning and employer insurance against insurance, tax and the net pay) balance. */
    @Test
    fun aPayrollPostsItsJournalEntry() {
        Program.business
        val salaries = Program.get<SalaryViewModel>()
        val settings = awaitSuccess({ salaries.defaultSalarySettingsData.value }) { salaries.getDefaultSalarySettings() }!!
        val row = jsonOf("contactId" to Books.contact, "amounts" to listOf(jsonOf("fieldKey" to settings.fields.single().key, "amount" to 1000)), "tax" to 100, "employerInsurance" to 200)
        val id = awaitSuccess({ salaries.addSalaryData.value }) { salaries.addSalary(shaped<OperationSalaryRequest>(jsonOf("rows" to listOf(row))).copy(settings = settings)) }!!.id!!
        val item = firstPage(salaries.salaryDataPaging).single { it.id == id }
        val documents = Program.get<DocumentViewModel>()
        val entry = awaitSuccess({ documents.documentViewDetailData.value }) { documents.loadDocumentViewDetail(item.documentId!!) }!!
        assertEquals(listOf(item.documentNumber, Decimal.of(1200), Decimal.of(1200)), listOf(entry.number, entry.amountPrice, entry.creditorAmountPrice))
    }
}
