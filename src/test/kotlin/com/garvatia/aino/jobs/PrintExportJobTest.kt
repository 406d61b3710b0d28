package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.kmp.ui.viewmodel.DocumentViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SalaryViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import kotlin.test.Test

/** The print and Excel export of each book-keeping list, as its list screen's print and export buttons call them. */
class PrintExportJobTest {
    @Test
    fun eachListPrintsAPdfAndExportsAWorkbook() {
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
}
