package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.data.model.PageType
import com.garvatia.aino.kmp.ui.viewmodel.DebtorCreditorReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InventoryReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceSummaryByContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceTradeTopFilterState
import com.garvatia.aino.kmp.ui.viewmodel.ProductTradeReportViewModel
import com.garvatia.aino.data.model.InvoiceTradeReportType
import com.garvatia.aino.data.model.ProductTradeReportType
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import org.koin.core.parameter.parametersOf

/** The trade reports, each through its view model as its report screen drives it, over the sale Books made. */
class TradeReportJobTest {
    private val sold = Decimal.of(150)

    @Test
    fun inventoryShowsWhatTheSaleTookOut() {
        Program.business
        Books.sale
        val inventory = Program.get<InventoryReportViewModel>()
        assertEquals(Decimal.of(-3), firstPage(inventory.reportPaging).single { it.productId == Books.coffee }.quantity)
        savedFile({ inventory.printData.value }) { inventory.print(PageType.A4, emptyList()) }
        savedFile({ inventory.exportExcelData.value }, pdf = false) { inventory.exportExcel() }
    }

    @Test
    fun salesByProductSumEachProductsSales() {
        Program.business
        Books.sale
        val trade = Program.koin.get<ProductTradeReportViewModel> { parametersOf(ProductTradeReportType.SALES) }
        assertEquals(sold, firstPage(trade.reportPaging).single { it.productId == Books.coffee }.tradeAmount)
        savedFile({ trade.printData.value }) { trade.print(PageType.A4, emptyList()) }
        savedFile({ trade.exportExcelData.value }, pdf = false) { trade.exportExcel() }
    }

    @Test
    fun salesByInvoiceListEachSaleOfTheChosenProduct() {
        Program.business
        val sale = Books.sale
        val trade = Program.koin.get<InvoiceTradeReportViewModel> { parametersOf(InvoiceTradeReportType.SALES) }
        trade.updateFilters(InvoiceTradeTopFilterState(productId = Books.coffee, productName = "Coffee"))
        assertEquals(sold, firstPage(trade.reportPaging).single { it.invoiceId == sale }.totalAmount)
        savedFile({ trade.printData.value }) { trade.print(PageType.A4, emptyList()) }
        savedFile({ trade.exportExcelData.value }, pdf = false) { trade.exportExcel() }
    }

    @Test
    fun invoiceSummaryByContactCountsTheBuyersInvoices() {
        Program.business
        Books.sale
        val summary = Program.get<InvoiceSummaryByContactViewModel>()
        val buyer = firstPage(summary.reportPaging).single { it.contactId == Books.buyer }
        assertEquals(1 to sold, buyer.invoiceCount to buyer.totalAmount)
        savedFile({ summary.printData.value }) { summary.print(PageType.A4, emptyList()) }
        savedFile({ summary.exportExcelData.value }, pdf = false) { summary.exportExcel() }
    }

    @Test
    fun debtorsAndCreditorsShowTheBuyerOwing() {
        Program.business
        Books.sale
        val report = Program.get<DebtorCreditorReportViewModel>()
        val buyer = firstPage(report.reportPaging).single { it.contactId == Books.buyer }
        assertEquals(sold to "DEBTOR", buyer.balance to buyer.diagnosis)
        savedFile({ report.printData.value }) { report.print(PageType.A4, emptyList()) }
        savedFile({ report.exportExcelData.value }, pdf = false) { report.exportExcel() }
    }
}
