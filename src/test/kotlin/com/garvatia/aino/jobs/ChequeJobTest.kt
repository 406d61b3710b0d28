/*
 * Follows cheques from the receipts and payments that create them through their status changes in
 * ChequeViewModel: collecting, returning to regular, returning paid cheques, clearing and
 * endorsing. Each change is awaited on its own state. It is then checked by reading the cheque's
 * detail, the paged cheque lists by direction and status, the bank's transactions and balance, the
 * contact's balance or the payables ledger. Some tests render ChequeViewScreen or
 * OperationCashFlowScreen off screen and click through them. receivedCheque, at the end, adds a
 * one-cheque receipt and looks up the cheque's id in the received list by its number.
 */
package com.garvatia.aino.jobs

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.garvatia.aino.onSwing
import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.AddPaymentRequest
import com.garvatia.aino.data.model.AddReceiveRequest
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.data.model.ChequeListRequest
import com.garvatia.aino.data.model.ChequeStatus
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.ProjectOperationRequest
import com.garvatia.aino.kmp.data.repository.ChequeRepository
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.screen.dashboard.cashflow.OperationCashFlowScreen
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.utils.messageResource
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import com.garvatia.aino.kmp.ui.viewmodel.CashFlowViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.LedgerReportViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProjectViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.stub.server.Store
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.kmp.ui.screen.dashboard.cheque.ChequeViewScreen
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.atTime
import kotlinx.datetime.minus

/** Received and paid cheques through ChequeViewModel as the cheque screens drive it, and what their status changes post. */
class ChequeJobTest {
    /**
     * A received cheque appears in the received list with its amount and payer. It can be
     * collected into a bank and then turned back to regular.
     */
    @Test
    fun aReceivedChequeIsListedCollectedIntoTheBankAndReturnedToRegular() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        // A received cheque row carries no source; its drawee bank is given only by name.
        val row = jsonOf("type" to "CHEQUE", "price" to 90, "cheque_no" to "771", "cheque_bank_name" to "City")
        awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(row))))
        }
        val cheques = Program.get<ChequeViewModel>()
        // single on the number picks this cheque out of the first page, and fails if it is missing
        // or appears twice.
        val listed = firstPage(cheques.getChequeDataPaging(CashFlowDirection.RECEIVE, null)).single { it.number == "771" }
        // Amount and payer are checked as one pair; the payer is the books' contact.
        assertEquals(Decimal.of(90) to "Nima Azad", listed.amountPrice to listed.contactName)
        val on = Store.now()
        // Collected into Books.bank as of now, with a zero fee and a note.
        awaitSuccess({ cheques.passReceivedChequeData.value }) { cheques.passReceivedCheque(listed.id, Books.bank, on, Decimal.ZERO, "r1") }
        val passed = awaitSuccess({ cheques.chequeDetailData.value }) { cheques.loadChequeViewDetail(listed.id) }!!
        assertEquals(ChequeStateType.COLLECTED, passed.cheque.status)
        // normalReceivedCheque undoes the collection, and the detail must read REGULAR again.
        awaitSuccess({ cheques.normalReceivedChequeData.value }) { cheques.normalReceivedCheque(listed.id) }
        assertEquals(ChequeStateType.REGULAR, awaitSuccess({ cheques.chequeDetailData.value }) { cheques.getChequeDetail(listed.id) }!!.cheque.status)
    }

    /** A status change dated before the open year (the harness's year starts today) is refused with the year's date message and changes nothing; dated in it, it is saved. */
    @Test
    fun aStatusChangeDatedOutsideTheYearIsRefused() {
        Program.business
        val id = receivedCheque("7901", 70)
        val cheques = Program.get<ChequeViewModel>()
        // One day before today at 10:00, which falls before a year that starts today.
        val early = Store.now().date.minus(1, DateTimeUnit.DAY).atTime(10, 0)
        val refusal = awaitState({ cheques.passReceivedChequeData.value }) { cheques.passReceivedCheque(id, Books.bank, early, Decimal.ZERO, "") }
        // The refusal's error is cast to ErrorThrowable and its status mapped to a text key, which
        // must be the financial-year message. Any other error type fails the cast.
        assertEquals(TextKey.record_date_must_be_within_the_financial_year, ((refusal as State.Error).error as ErrorThrowable).errorResponse.status.messageResource())
        fun status() = awaitSuccess({ cheques.chequeDetailData.value }) { cheques.getChequeDetail(id) }!!.cheque.status
        // The refused change left the cheque regular.
        assertEquals(ChequeStateType.REGULAR, status())
        awaitSuccess({ cheques.passReceivedChequeData.value }) { cheques.passReceivedCheque(id, Books.bank, Store.now(), Decimal.ZERO, "") }
        assertEquals(ChequeStateType.COLLECTED, status())
    }

    /**
     * Collecting a cheque with a fee posts the full amount into the bank and the fee out of it.
     */
    @Test
    fun collectingAReceivedChequePutsItsAmountInTheBankLessTheFee() {
        Program.business
        val sources = Program.get<SourceViewModel>()
        // A new bank source is used, so its transactions hold only this collection.
        val bank = awaitSuccess({ sources.addSourceData.value }) { sources.addSource(shaped<SourceOperationRequest>(jsonOf("name" to "Fee bank", "type" to "BANK"))) }!!.id!!
        val flows = Program.get<CashFlowViewModel>()
        val row = jsonOf("type" to "CHEQUE", "price" to 300, "cheque_no" to "778", "cheque_bank_name" to "City")
        awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(row))))
        }
        val cheques = Program.get<ChequeViewModel>()
        val cheque = firstPage(cheques.getChequeDataPaging(CashFlowDirection.RECEIVE, null)).single { it.number == "778" }
        // A fee of 5 on a cheque of 300.
        awaitSuccess({ cheques.passReceivedChequeData.value }) { cheques.passReceivedCheque(cheque.id, bank, Store.now(), Decimal.of(5), "") }
        sources.setSourceTransactionSourceId(bank)
        val lines = firstPage(sources.sourceTransactionDataPaging)
        // Each line is reduced to a debit and credit pair, with null read as zero: 300 debited for
        // the cheque and 5 credited for the fee. Comparing as sets ignores the order.
        assertEquals(setOf(Decimal.of(300) to Decimal.ZERO, Decimal.ZERO to Decimal.of(5)), lines.map { (it.debtor ?: Decimal.ZERO) to (it.creditor ?: Decimal.ZERO) }.toSet())
        // The bank's balance, as its card, the source pickers and the Banking widget show it, holds the cheque once.
        assertEquals(Decimal.of(295), awaitSuccess({ sources.sourceItemData.value }) { sources.getSourceItem(bank) }!!.inventory)
    }

    /**
     * Returning a paid cheque moves its amount back onto the contact, both in the contact's
     * balance and on the payables ledger.
     */
    @Test
    fun returningAPaidChequeOwesItToTheContactAgain() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        // A paid cheque is drawn on the business's own bank, given by id rather than by name.
        val row = jsonOf("type" to "CHEQUE", "price" to 60, "cheque_no" to "5544", "cheque_bank_id" to Books.bank)
        awaitSuccess({ flows.addPaymentData.value }) {
            flows.addPayment(shaped<AddPaymentRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(row))))
        }
        val contacts = Program.get<ContactViewModel>()
        // Re-reads the contact item on each call, so before and after can be compared.
        fun balance() = awaitSuccess({ contacts.contactItemData.value }) { contacts.getContactItem(Books.contact) }!!.totalBalance
        val before = balance()
        val cheques = Program.get<ChequeViewModel>()
        val cheque = firstPage(cheques.getChequeDataPaging(CashFlowDirection.PAYMENT, null)).single { it.number == "5544" }
        // It is drawn on the business's bank.
        assertEquals("City bank", cheque.bankName)
        awaitSuccess({ cheques.returnPaidChequeData.value }) { cheques.returnPaidCheque(cheque.id, Store.now(), "5544 back", null, null) }
        // Returning the cheque lowers the contact's total balance by its 60.
        assertEquals(before - Decimal.of(60), balance())
        // It credits the contact on the payables account its payment debited.
        val accounts = Program.get<AccountViewModel>()
        // Nulls are dropped from the account list, and single() requires exactly one payables
        // account.
        val payable = awaitSuccess({ accounts.accountListData.value }) { accounts.getAccountList() }!!.filterNotNull().single { it.accountKey == AccountKey.ACCOUNTS_PAYABLE }
        // The ledger is narrowed to the payables account, with the books' contact as its detail.
        val ledger = Program.get<LedgerReportViewModel>().apply { selectAccount(payable); selectDetail(Books.contact, "Nima Azad") }
        // Only the return's line is kept, found by its description, and it must credit 60.
        assertEquals(listOf(Decimal.of(60)), firstPage(ledger.reportPaging).filter { it.description == "5544 back" }.map { it.creditor })
    }

    /**
     * Spending a received cheque in a payment marks only that cheque as spent.
     */
    @Test
    fun aReceivedChequeSpentInAPaymentIsEndorsed() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        // Two received cheques of 80 each; only 5501 is spent.
        for (no in listOf("5501", "5502")) awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(jsonOf("type" to "CHEQUE", "price" to 80, "cheque_no" to no)))))
        }
        // Re-reads the received list on each call, kept to this test's numbers.
        fun listed() = firstPage(Program.get<ChequeViewModel>().getChequeDataPaging(CashFlowDirection.RECEIVE, null)).filter { it.number.startsWith("550") }
        val spent = listed().single { it.number == "5501" }.id
        awaitSuccess({ flows.addPaymentData.value }) {
            // A CHEQUE_SPENT row points at the received cheque by spend_cheque_id instead of
            // giving cheque details.
            flows.addPayment(shaped<AddPaymentRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(jsonOf("type" to "CHEQUE_SPENT", "price" to 80, "spend_cheque_id" to spent)))))
        }
        // The other cheque stays REGULAR, so endorsing touches only the one picked.
        assertEquals(mapOf("5501" to ChequeStateType.SPENT, "5502" to ChequeStateType.REGULAR), listed().associate { it.number to it.status })
        val cheques = Program.get<ChequeViewModel>()
        assertEquals(ChequeStateType.SPENT, awaitSuccess({ cheques.chequeDetailData.value }) { cheques.loadChequeViewDetail(spent) }!!.cheque.status)
    }

    /**
     * Each status tab lists only the paid cheques in that status.
     */
    @Test
    fun eachTabListsOnlyTheChequesOfItsStatus() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        for (no in listOf("6601", "6602", "6603")) awaitSuccess({ flows.addPaymentData.value }) {
            flows.addPayment(shaped<AddPaymentRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact,
                "list" to listOf(jsonOf("type" to "CHEQUE", "price" to 40, "cheque_no" to no, "cheque_date" to "2020-01-01T00:00", "cheque_bank_id" to Books.bank)))))
        }
        fun tab(status: ChequeStatus?) = firstPage(Program.get<ChequeViewModel>().getChequeDataPaging(CashFlowDirection.PAYMENT, status)).filter { it.number.startsWith("660") }
        // The unfiltered list (null status) maps each number to its id.
        val ids = tab(null).associate { it.number to it.id }
        val cheques = Program.get<ChequeViewModel>()
        val on = Store.now()
        // 6601 is returned, so it is expected under neither of the tabs checked.
        awaitSuccess({ cheques.returnPaidChequeData.value }) { cheques.returnPaidCheque(ids.getValue("6601"), on, "", null, null) }
        awaitSuccess({ cheques.passPaidChequeData.value }) { cheques.passPaidCheque(ids.getValue("6602"), on) }
        // 6603 is still open past its date: overdue.
        assertEquals(listOf(listOf("6602"), listOf("6603")), listOf(ChequeStatus.COLLECTED, ChequeStatus.OVERDUE).map { s -> tab(s).map { it.number } })
    }

    /** A cleared paid cheque's view reads Cleared, as its list and tab do: its status and its history's step. */
    @Test
    fun aClearedPaidChequesViewReadsCleared() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        awaitSuccess({ flows.addPaymentData.value }) {
            flows.addPayment(shaped<AddPaymentRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact,
                "list" to listOf(jsonOf("type" to "CHEQUE", "price" to 45, "cheque_no" to "6701", "cheque_bank_id" to Books.bank)))))
        }
        val cheques = Program.get<ChequeViewModel>()
        val id = firstPage(cheques.getChequeDataPaging(CashFlowDirection.PAYMENT, null)).single { it.number == "6701" }.id
        awaitSuccess({ cheques.passPaidChequeData.value }) { cheques.passPaidCheque(id, Store.now()) }
        // rememberNavController gives the screen a navigation controller created inside the
        // composition.
        val view = offScreen(1600, 1000) { ChequeViewScreen(id, CashFlowDirection.PAYMENT, viewModel = cheques, browseNavController = rememberNavController()) }
        // The cleared text must appear exactly twice: once for the status and once for the history
        // step.
        assertTrue(view.await { all(getString(TextKey.cleared)).size == 2 })
        view.close()
    }

    /** Sent to the bank from its view with no bank chosen, a received cheque's dialog asks for the bank and stays open. */
    @Test
    fun sendingAChequeToNoBankAsksForTheBank() {
        Program.business
        val id = receivedCheque("7902", 60)
        val view = offScreen(1600, 1000) { ChequeViewScreen(id, CashFlowDirection.RECEIVE, viewModel = Program.get(), browseNavController = rememberNavController()) }
        // Waits until the cheque's number shows, so the view has loaded before the clicks.
        assertTrue(view.await { all("7902").isNotEmpty() })
        // ⋮, the app bar's right-most button, opens the status changes.
        view.click(view.nodes().filter { SemanticsActions.OnClick in it.config && it.boundsInRoot.bottom < 150 }.maxBy { it.boundsInRoot.left })
        view.click(view.all(getString(TextKey.send_check_to_bank_for_collection)).single())
        // Confirm is clicked without choosing a bank.
        view.click(view.all(getString(TextKey.confirm)).single())
        // The bank-required text, built from the select_value template with the bank label, shows
        // exactly once, so the dialog is still open.
        assertEquals(1, view.all(getString(TextKey.select_value, getString(TextKey.bank))).size)
        view.close()
    }

    /**
     * Picking a received cheque in an endorsed row takes one click and fills both the row and its
     * amount. The saved payment, opened for edit, shows that cheque.
     */
    @Test
    fun anEndorsedChequeIsPickedInOneClickWithItsAmountAndTheEditFormShowsIt() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        receivedCheque("5571", 250)
        // True when some editable field holds exactly the given text.
        fun ImageComposeScene.shows(text: String) = nodes().any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == text }
        val form = offScreen(1600, 1000) { OperationCashFlowScreen(direction = CashFlowDirection.PAYMENT, viewModel = flows) }
        // Clicking the endorsed-cheque option adds such a row. Its label then appears again in the
        // row, which is why last() is used below.
        form.click(form.all(getString(TextKey.endorsed_check)).first())
        // The row's picker (its first field), searched by the cheque's number: its item names the number; one click fills the field and the row's amount.
        val row = form.all(getString(TextKey.endorsed_check)).last().boundsInRoot
        // The first text field below the row's label is the row's picker.
        val picker = form.nodes().filter { SemanticsActions.SetText in it.config && it.boundsInRoot.top >= row.bottom }.minBy { it.boundsInRoot.top }
        // A press and release on the picker focus it, and render draws the frame, all on the Swing
        // thread.
        onSwing {
            form.sendPointerEvent(PointerEventType.Press, picker.boundsInRoot.center)
            form.sendPointerEvent(PointerEventType.Release, picker.boundsInRoot.center)
            form.render()
        }
        // Typing the number into the picker searches for it.
        picker.config[SemanticsActions.SetText].action!!(AnnotatedString("5571"))
        assertTrue(form.await { all("5571").isNotEmpty() })
        form.click(form.all("5571").first())
        // The picked item fills the picker with the number and payer, and the amount field with
        // 250.
        assertTrue(form.await { shows("5571 - Nima Azad") && shows("250") })
        // The payment saved with it, opened for editing, shows the cheque it spent.
        val spent = firstPage(Program.get<ChequeViewModel>().getChequeDataPaging(CashFlowDirection.RECEIVE, null)).single { it.number == "5571" }.id
        val id = awaitSuccess({ flows.addPaymentData.value }) {
            // The payment is saved directly through the view model, not through the rendered form.
            flows.addPayment(shaped<AddPaymentRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(jsonOf("type" to "CHEQUE_SPENT", "price" to 250, "spend_cheque_id" to spent)))))
        }!!.id!!
        // Passing cashFlowId opens the saved payment for editing.
        val edit = offScreen(1600, 1000) { OperationCashFlowScreen(direction = CashFlowDirection.PAYMENT, cashFlowId = id, viewModel = flows) }
        assertTrue(edit.await { shows("5571 - Nima Azad") })
    }

    /** A payment's endorsed row names the received cheque it spends in the payment's transactions: its number, date, payer, bank and Sayyad id. */
    @Test
    fun aPaymentsEndorsedRowNamesItsCheque() {
        Program.business
        val flows = Program.get<CashFlowViewModel>()
        // The extra fields give the cheque its Sayyad number, date and drawee bank.
        val spent = receivedCheque("5581", 70, "cheque_sayyad_number" to "9988", "cheque_date" to "2026-12-20T00:00", "cheque_bank_name" to "Melli")
        val id = awaitSuccess({ flows.addPaymentData.value }) {
            flows.addPayment(shaped<AddPaymentRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(jsonOf("type" to "CHEQUE_SPENT", "price" to 70, "spend_cheque_id" to spent)))))
        }!!.id!!
        // Setting the view data selects the payment whose transactions the paging reads.
        flows.setCashFlowViewData(CashFlowDirection.PAYMENT, null, id)
        val row = firstPage(flows.cashFlowTransactionDataPaging).single()
        // The date is compared as the text of its date part.
        assertEquals(listOf("5581", "2026-12-20", "Nima Azad", "Melli", "9988"), listOf(row.chequeNumber, row.chequeDate?.date.toString(), row.chequeContactName, row.chequeBankName, row.chequeSayyadNumber))
    }

    /** A cheque carries its payment's or receipt's project: the list names it, and project_id and the Project column filter find only that project's cheques. */
    @Test
    fun aChequeCarriesTheProjectOfItsPaymentOrReceipt() {
        Program.business
        val projects = Program.get<ProjectViewModel>()
        // Two projects are created in order and destructured into their ids.
        val (north, south) = listOf("North", "South").map { name -> awaitSuccess({ projects.addProjectData.value }) { projects.addProject(ProjectOperationRequest(name = name, isDefault = false)) }!!.id!! }
        val flows = Program.get<CashFlowViewModel>()
        awaitSuccess({ flows.addPaymentData.value }) {
            flows.addPayment(shaped<AddPaymentRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "project_id" to north,
                "list" to listOf(jsonOf("type" to "CHEQUE", "price" to 50, "cheque_no" to "8801", "cheque_bank_id" to Books.bank)))))
        }
        awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "project_id" to south,
                "list" to listOf(jsonOf("type" to "CHEQUE", "price" to 60, "cheque_no" to "8802")))))
        }
        // Lists cheques from both directions through the repository, keeps this test's numbers and
        // sorts them by number so the order is fixed. The vararg filter pairs are added to the
        // request map.
        fun listed(vararg filter: Pair<String, Any?>) = CashFlowDirection.entries.flatMap { direction ->
            firstPage(Program.get<ChequeRepository>().getChequeData(shaped<ChequeListRequest>(jsonOf("direction" to direction.name, *filter))))
        }.filter { it.number.startsWith("880") }.map { it.number to it.project }.sortedBy { it.first }
        assertEquals(listOf("8801" to "North", "8802" to "South"), listed())
        // Filtered by project id, only the payment's cheque remains.
        assertEquals(listOf("8801" to "North"), listed("project_id" to north))
        // Filtered by project name with EQUALS, only the receipt's cheque remains.
        assertEquals(listOf("8802" to "South"), listed("project" to "South", "project_filter_type" to "EQUALS"))
    }

    /** A cheque received from the books' contact in a receipt of its own (with the other fields given): its id in the received cheques' list. */
    private fun receivedCheque(no: String, price: Int, vararg fields: Pair<String, Any?>): Long {
        // Adds a receipt from the books' contact with a single cheque row, with any extra fields
        // spread into that row.
        val flows = Program.get<CashFlowViewModel>()
        awaitSuccess({ flows.addReceiveData.value }) {
            flows.addReceive(shaped<AddReceiveRequest>(jsonOf("type" to "CONTACT", "contact_id" to Books.contact, "list" to listOf(jsonOf("type" to "CHEQUE", "price" to price, "cheque_no" to no, *fields)))))
        }
        // The id is found by number; single fails if two received cheques share the number or none
        // has it.
        return firstPage(Program.get<ChequeViewModel>().getChequeDataPaging(CashFlowDirection.RECEIVE, null)).single { it.number == no }.id
    }
}
