package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.InvoiceIdRequest
import com.garvatia.aino.data.model.InvoiceMultiIdBooleanRequest
import com.garvatia.aino.data.model.InvoiceMultiIdRequest
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.PrintInvoiceRequest
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals

/** Invoices through InvoiceViewModel as the invoice screens drive it. */
class InvoiceJobTest {
    @Test
    fun saleIsAddedReadBackCheckedOutPrintedAndDeleted() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        val id = Books.addInvoice(invoices, "SALE")
        val read = awaitSuccess({ invoices.invoiceDetailData.value }) { invoices.getInvoiceDetail(id) }!!
        assertEquals(Decimal.of(150), read.totalPrice)
        assertEquals("Nima Azad" to InvoiceStatus.CONFIRMED, read.contactName to read.status)
        awaitSuccess({ invoices.changeInvoiceCheckoutData.value }) { invoices.changeCheckoutInvoice(InvoiceMultiIdBooleanRequest(true, listOf(InvoiceIdRequest(id)))) }
        assertEquals(InvoiceStatus.CHECKOUT, awaitSuccess({ invoices.invoiceDetailData.value }) { invoices.getInvoiceDetail(id) }!!.status)
        savedFile({ invoices.invoicePrintData.value }) { invoices.printInvoices(shaped<PrintInvoiceRequest>(jsonOf("invoice_ids" to listOf(id)))) }
        awaitSuccess({ invoices.deleteInvoiceData.value }) { invoices.deleteInvoice(InvoiceMultiIdRequest(listOf(InvoiceIdRequest(id)))) }
        refused({ invoices.invoiceDetailData.value }) { invoices.getInvoiceDetail(id) }
    }

    @Test
    fun aSalesSumIsItsRowsBeforeDiscountAndTax() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        val row = { n: Int, price: Int, discount: Int, tax: Int ->
            jsonOf("product_id" to Books.product, "amount" to n, "unit_price" to price, "unit_type" to "MAIN", "discount_price" to discount, "tax_price" to tax, "total_price" to n * price - discount + tax)
        }
        val id = awaitSuccess({ invoices.addInvoiceData.value }) {
            invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to Books.contact, "product_list" to listOf(row(2, 50, 10, 9), row(4, 20, 0, 8)))))
        }!!.id!!
        val read = awaitSuccess({ invoices.invoiceDetailData.value }) { invoices.getInvoiceDetail(id) }!!
        // 2 x 50 + 4 x 20 = 180; less 10 discount, plus 17 tax: 187.
        assertEquals(Decimal.of(180) to Decimal.of(187), read.sumPrice to read.totalPrice)
    }

    @Test
    fun saleOpensForEditWithItsRows() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        val id = Books.addInvoice(invoices, "SALE")
        val form = awaitSuccess({ invoices.invoiceOperationData.value }) { invoices.getInvoiceOperationData(id) }!!
        assertEquals(id to 1, form.invoice.id to form.invoiceProductList.size)
    }

    @Test
    fun salesAndPurchasesEachNumberTheirOwn() {
        Program.business
        val invoices = Program.get<InvoiceViewModel>()
        fun number(id: Long) = awaitSuccess({ invoices.invoiceDetailData.value }) { invoices.getInvoiceDetail(id) }!!.invoiceNumber
        val first = Books.addInvoice(invoices, "SALE")
        Books.addInvoice(invoices, "PURCHASE")
        assertEquals(number(first) + 1, number(Books.addInvoice(invoices, "SALE")))
    }
}
