/*
 * Covers receipts and payments. Most tests add them through CashFlowViewModel with requests shaped
 * from JSON maps, then read the effects back through invoice, contact, project and repository
 * reads. One test renders OperationCashFlowScreen off screen, and three drive CashFlowForm
 * directly: one turns it into an edit request, and in the other two validate reports whether the
 * entry may be sent and writes messages into the row error fields. Shared fixtures come from Books
 * (a contact, cash and bank sources, a product and an invoice helper), and dates come from
 * Store.now().
 */
package com.garvatia.aino.jobs

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AddInvoiceRequest
import com.garvatia.aino.data.model.AddPaymentRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.CashFlowTransactionType
import com.garvatia.aino.data.model.CashFlowType
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.CashFlowListRequest
import com.garvatia.aino.data.model.DocumentListRequest
import com.garvatia.aino.data.model.InvoiceStatus
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.kmp.data.repository.CashFlowRepository
import com.garvatia.aino.kmp.data.repository.DocumentRepository
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.CashFlowForm
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.OperationCashFlowScreen
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.utils.updateText
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.Store
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.datetime.LocalDateTime

/** Receipts and payments through CashFlowViewModel as the cash-flow screens drive it. */
class CashFlowJobTest {
    /** New receipt with its date emptied: Save marks the date field with date_required instead of saving the receipt as of today. */
    @Test
    fun aReceiptWithAnEmptiedDateIsMarkedAndNotSaved() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        // The receipt form is rendered off screen at 1600×1000 for a new receipt, with the view
        // model passed in.
        val form = offScreen(1600, 1000) { OperationCashFlowScreen(direction = CashFlowDirection.RECEIVE, viewModel = flows) }
        // The date field is found as the editable node whose text looks like digits/digits/digits.
        // first throws if no node matches.
        val date = form.nodes().first { SemanticsActions.SetText in it.config && it.config.getOrNull(SemanticsProperties.EditableText)?.text.orEmpty().matches(Regex("""\d{4}/\d{1,2}/\d{1,2}""")) }
        // Empties the field through its SetText action, the way typing into it would.
        date.config[SemanticsActions.SetText].action!!(AnnotatedString(""))
        // Save is clicked through the first node carrying the save label.
        form.click(form.all(getString(TextKey.save)).first())
        // await waits until the date_required text appears. The test checks only for this marker,
        // not for the absence of a saved receipt.
        assertTrue(form.await { all(getString(TextKey.date_required)).isNotEmpty() })
    }

    /**
     * A receipt linked to an invoice settles it. A bank payment is then read back with its amount
     * and source, deleted, and refused when read again.
     */
    @Test
    fun aReceiptSettlesItsInvoiceAndAPaymentIsReadBackThenDeleted() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        val invoices = Program.get<InvoiceViewModel>()
        // Books.addInvoice returns the new sale invoice's id, which the receipt's invoice_id links
        // to.
        val invoice = Books.addInvoice(invoices, "SALE")
        // One cash row of 150 from the books' cash source.
        val row = jsonOf("type" to "CASH", "source_id" to Books.cash, "price" to 150)
        awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "invoice_id" to invoice, "list" to listOf(row))))
        }
        val settled = awaitSuccess({ invoices.invoiceDetailData.value }) { invoices.getInvoiceDetail(invoice) }!!
        // Pairing the status with the remaining price checks both in one assertion: the invoice is
        // settled and owes zero.
        assertEquals(InvoiceStatus.CHECKOUT to Decimal.ZERO, settled.status to settled.remainingPrice)

        val paid = jsonOf("type" to "BANK", "source_id" to Books.bank, "price" to 40)
        val id = awaitSuccess({ flows.addPaymentData.value }) {
            flows.addPayment(shaped<AddPaymentRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(paid))))
        }!!.id!!
        val read = awaitSuccess({ flows.cashFlowDetailData.value }) { flows.loadCashFlowViewDetail(id) }!!
        assertEquals(Decimal.of(40), read.cashFlow.amountPrice)
        // The payment's single transaction row names the bank source given as its source_id.
        assertEquals("City bank", read.transactionList.single().sourceName)
        // The view model's direction is switched to PAYMENT before the delete, to match the
        // payment being removed.
        flows.setCashFlowDirection(CashFlowDirection.PAYMENT)
        awaitSuccess({ flows.deleteCashFlowData.value }) { flows.deleteCashFlow(listOf(id)) }
        // The read after deletion goes through refused with the same state reader, so it must not
        // succeed.
        refused({ flows.cashFlowDetailData.value }) { flows.getCashFlowDetail(id) }
    }

    /**
     * A contact's transactions carry a running balance. The newest row shows the total and each
     * older row shows the balance as of that row.
     */
    @Test
    fun aContactsTransactionsRunTheBalanceUpFromTheOldestRow() {
        Program.business
        val contact = Books.contact("Rita", "Moon")
        // The invoice and the receipt are both dated midnight of Store.now()'s day, so they fall
        // on the same day.
        val day = "${Store.now().date}T00:00:00"
        val invoices = Program.get<InvoiceViewModel>()
        // 3 units at 50 each make the sale's 150.
        val sold = jsonOf("product_id" to Books.product, "amount" to 3, "unit_price" to 50, "unit_type" to "MAIN", "total_price" to 150)
        awaitSuccess({ invoices.addInvoiceData.value }) {
            invoices.addInvoice(shaped<AddInvoiceRequest>(jsonOf("invoice_type" to "SALE", "contact_id" to contact, "date" to day, "product_list" to listOf(sold))))
        }
        val flows = Program.get<CashFlowViewModel>()
        awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to contact, "date" to day, "list" to listOf(jsonOf("type" to "CASH", "source_id" to Books.cash, "price" to 100)))))
        }
        // setContactViewContactId selects the contact before its transaction paging is read, and
        // firstPage takes that paging's first page.
        val rows = firstPage(Program.get<ContactViewModel>().apply { setContactViewContactId(contact) }.contactTransactionDataPaging)
        // A sale of 150 then a receipt of 100 on one day: the receipt on top holds the contact's balance, 50, the sale below it 150.
        assertEquals(listOf(Decimal.of(50), Decimal.of(150)), rows.map { it.balance })
    }

    /**
     * Receipts and payments keep separate number sequences.
     */
    @Test
    fun receiptsAndPaymentsEachNumberTheirOwn() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        // Reads a cash flow's number from its detail.
        fun number(id: Long) = awaitSuccess({ flows.cashFlowDetailData.value }) { flows.loadCashFlowViewDetail(id) }!!.cashFlow.number
        fun receipt() = awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(jsonOf("type" to "CASH", "source_id" to Books.cash, "price" to 5)))))
        }!!.id!!
        // The first receipt is added, then a payment, then a second receipt.
        val first = receipt()
        awaitSuccess({ flows.addPaymentData.value }) {
            flows.addPayment(shaped<AddPaymentRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(jsonOf("type" to "BANK", "source_id" to Books.bank, "price" to 5)))))
        }
        // The payment between the two receipts does not use up a receipt number: if the first
        // receipt is 5, the second must be 6.
        assertEquals(number(first) + 1, number(receipt()))
    }

    /** A receipt opened for edit or copy fills its cheque row from the saved one, branch included, and sends it back. */
    @Test
    fun aChequeRowKeepsItsBranchWhenItsReceiptIsEditedOrCopied() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        val cheque = jsonOf("type" to "CHEQUE", "price" to 70, "cheque_no" to "112233", "cheque_bank_name" to "Saderat", "cheque_bank_branch" to "Tajrish")
        val id = awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(cheque))))
        }!!.id!!
        // The saved receipt's detail, including its cheque row, fills the forms below.
        val saved = awaitSuccess({ flows.cashFlowDetailData.value }) { flows.loadCashFlowViewDetail(id) }!!
        // keepIds true fills the form as for an edit and false as for a copy. Both cases must keep
        // the branch.
        listOf(true, false).forEach { keepIds ->
            val form = CashFlowForm(CashFlowType.CONTACT, null, "").apply { fill(saved, keepIds, CalendarType.GREGORIAN) }
            // The id and date passed here are fixed values. Only the cheque row's branch is
            // checked.
            val sent = form.editReceiveRequest(id, LocalDateTime(2027, 1, 10, 0, 0), CalendarType.GREGORIAN)
            assertEquals("Tajrish", sent.list.single().chequeBankBranch)
        }
    }

    /** A receipt shows the number its journal entry carries in the books (a contact's transactions read it from there). */
    @Test
    fun aReceiptShowsItsJournalEntrysNumber() {
        Program.business
        val contact = Books.contact("Lena", "Ray")
        val flows = Program.get<CashFlowViewModel>()
        val id = awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to contact, "list" to listOf(jsonOf("type" to "CASH", "source_id" to Books.cash, "price" to 60)))))
        }!!.id!!
        // The contact is new and has only this receipt, so single() finds that receipt's journal
        // entry.
        val entry = firstPage(Program.get<ContactViewModel>().apply { setContactViewContactId(contact) }.contactTransactionDataPaging).single()
        assertEquals(entry.documentNumber, awaitSuccess({ flows.cashFlowDetailData.value }) { flows.loadCashFlowViewDetail(id) }!!.cashFlow.documentNumber)
    }

    /** A contact's detailed transactions carry each invoice's rows: the quantity in its unit and the unit price. */
    @Test
    fun aContactsDetailedTransactionsShowEachInvoiceRowsQuantityAndUnitPrice() {
        Program.business
        val contact = Books.contact("Ava", "Stone")
        // Program.get() infers the view model Books.addInvoice takes. The invoice is a sale to the
        // new contact.
        Books.addInvoice(Program.get(), "SALE", contact)
        // The detailed paging is read for the new contact, whose only entry is this invoice.
        val entry = firstPage(Program.get<ContactViewModel>().apply { setContactViewContactId(contact) }.contactTransactionDetailsDataPaging).single()
        // Each invoice row is reduced to quantity, unit name and unit price. One row of 3 box at
        // 50 is expected.
        assertEquals(listOf(Triple(Decimal.of(3), "box", Decimal.of(50))), entry.invoiceItems.map { Triple(it.quantity, it.unitName, it.unitPrice) })
    }

    /** A receipt on a project shows the project in the receipts list and on its journal entry in the journal entries list. */
    @Test
    fun aReceiptOnAProjectShowsItInTheReceiptsAndJournalEntriesLists() {
        Program.business
        val projects = Program.get<ProjectViewModel>()
        // The project is created and its id kept for the receipt's project_id.
        val north = awaitSuccess({ projects.addProjectData.value }) { projects.addProject(ProjectOperationRequest(name = "North", isDefault = false)) }!!.id!!
        val flows = Program.get<CashFlowViewModel>()
        awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "project_id" to north, "description" to "proj49",
                "list" to listOf(jsonOf("type" to "CASH", "source_id" to Books.cash, "price" to 30)))))
        }
        // The unique description with a CONTAINS filter narrows both lists to this receipt and its
        // entry.
        val filter = jsonOf("description" to "proj49", "description_filter_type" to "CONTAINS")
        // The repositories are read directly here, with requests shaped from the same filter map.
        val receipt = firstPage(Program.get<CashFlowRepository>().getCashFlowData(CashFlowDirection.RECEIVE, shaped<CashFlowListRequest>(filter))).single()
        val entry = firstPage(Program.get<DocumentRepository>().getDocumentData(shaped<DocumentListRequest>(filter))).single()
        assertEquals(listOf("North", "North"), listOf(receipt.project, entry.project))
    }

    /** A bank row with no bank, or a payment's cheque with no bank, is marked required and the entry is not sent, as with no party. */
    @Test
    fun aRowWithNothingChosenIsMarkedAndNotSent() {
        // Each pair gives a row type and whether the form is a receipt. A receipt's bank row needs
        // a source, and a payment's cheque row needs a bank.
        listOf(CashFlowTransactionType.BANK to true, CashFlowTransactionType.CHEQUE to false).forEach { (type, isReceive) ->
            val form = CashFlowForm(CashFlowType.CONTACT, null, "").apply { contactId.value = 1L; addTransaction(type) }
            val row = form.transactions.single().apply { amount.updateText("200000") }
            // validate takes messages as strings: as read back here and below, the first is
            // written for a missing choice and the fourth for a cheque used twice.
            assertFalse(form.validate("required", "amount", isReceive, "added"))
            // Only the field that matters for the case is checked: the source error for a receipt,
            // the cheque bank error for a payment.
            assertEquals("required", if (isReceive) row.sourceError.value else row.chequeBankError.value)
            // Both ids are set in either case, so whichever row kind it is becomes complete.
            row.sourceId.value = 1L; row.chequeBankId.value = 1L
            // With the row complete, the same validate call now passes.
            assertTrue(form.validate("required", "amount", isReceive, "added"))
        }
    }

    /** A received cheque picked in two endorsed rows of one payment is refused on the second row and the payment is not sent. */
    @Test
    fun aChequeEndorsedTwiceInOnePaymentIsRefused() {
        // Two endorsed-cheque rows on a payment form with a party already set.
        val form = CashFlowForm(CashFlowType.CONTACT, null, "").apply { contactId.value = 1L; repeat(2) { addTransaction(CashFlowTransactionType.CHEQUE_SPENT) } }
        // Both rows pick cheque 7 with the same amount.
        form.transactions.forEach { it.spendChequeId.value = 7L; it.amount.updateText("2000") }
        assertFalse(form.validate("required", "amount", false, "added"))
        // Only the second row carries the error and the first stays empty, so the first pick of a
        // cheque is kept.
        assertEquals(listOf("", "added"), form.transactions.map { it.spendChequeError.value })
        form.transactions.last().spendChequeId.value = 8L
        // With different cheques in the two rows, validation passes.
        assertTrue(form.validate("required", "amount", false, "added"))
    }
}
