/*
 * Drives the opening-balance screens and view models against the harness business and reads the
 * saved figures back elsewhere. Rows go in through upsert calls and `setBalances` saves a section.
 * Each test then checks the result through another view model (account overview, trial balance,
 * cheques, sources) or through an off-screen composition. `awaitSuccess` is given the state to
 * watch together with the call that fills it, so a result is read only after that state succeeds.
 * `saveOpeningReceivedCheques` is the shared route for opening cheques: load the section, upsert
 * each row, then save.
 */
package com.garvatia.aino.jobs

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AccountKey
import com.garvatia.aino.data.model.CashFlowDirection
import com.garvatia.aino.data.model.ChequeStateType
import com.garvatia.aino.data.model.OperationBalanceItemResponse
import com.garvatia.aino.data.model.ReceivableDocumentsBalanceItemResponse
import com.garvatia.aino.data.model.SourceOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.screen.dashboard.balance.BalanceItemKey
import com.garvatia.aino.kmp.ui.model.SourceDetailFilterState
import com.garvatia.aino.kmp.ui.screen.dashboard.balance.OperationBalanceContent
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.AccountBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ChequeViewModel
import com.garvatia.aino.kmp.ui.viewmodel.OperationBalanceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SourceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TrialBalanceViewModel
import com.garvatia.aino.stub.server.Store
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Opening balances: a bank row entered on the bank section, saved, summed on the balance overview and in the trial balance's opening pair; an opening cheque as a cheque of the year. */
class OpeningBalanceJobTest {
    /**
     * The bank section is loaded before the upsert and saved with `setBalances`, so the saved list
     * must hold just this bank at 500.
     */
    @Test
    fun bankOpeningBalanceIsSavedAndSummed() {
        val business = Program.business
        val sources = Program.get<SourceViewModel>()
        val bank = awaitSuccess({ sources.addSourceData.value }) { sources.addSource(shaped<SourceOperationRequest>(jsonOf("type" to "BANK", "name" to "City bank"))) }!!.id!!
        val balances = Program.get<OperationBalanceViewModel>()
        awaitSuccess({ balances.bankTransactionsState.value }) { balances.loadBankTransactions() }
        // The row carries id -1, while the bank's own id goes in the field the assertion below
        // reads back as `detailId`.
        balances.upsertBalanceItem(BalanceItemKey.BANK, OperationBalanceItemResponse(-1, bank, "City bank", null, Decimal.of(500)))
        val rows = awaitSuccess({ balances.bankTransactionsState.value }) { balances.setBalances(BalanceItemKey.BANK) }!!.list
        assertEquals(listOf(bank to Decimal.of(500)), rows.map { it.detailId to it.amount })
        val overview = Program.get<AccountBalanceViewModel>()
        // `single` picks the bank-accounts entry that is not the "other" one, and throws if there
        // is none or more than one.
        val total = awaitSuccess({ overview.accountBalanceData.value }) { overview.loadAccountBalance() }!!.list
            .single { it.accountKey == AccountKey.BANK_ACCOUNTS && !it.isOther }.totalBalance
        assertEquals(Decimal.of(500), total)
        // The trial balance on 8 columns from the day after the rent put in today: the opening row under Opening trial balance alone, the rent under Previous balance.
        Books.document
        // `apply` sets both the column count and the filter before `firstPage` reads
        // `reportPaging`, so the first page is built with them.
        val trial = Program.get<TrialBalanceViewModel>().apply { updateColumnCount(8); updateFilters(SourceDetailFilterState(Store.now().date.plus(1, DateTimeUnit.DAY))) }
        val trialRows = firstPage(trial.reportPaging)
        // The count and filters go back to 4 and an empty filter state before any assertion can
        // fail, so the view model is not left at 8 columns and a dated filter.
        trial.updateColumnCount(4); trial.updateFilters(SourceDetailFilterState())
        // The bank row is matched by the account's label in the business's own language, read from
        // the store under its lock.
        val bankRow = trialRows.single { it.name == Strings.text(AccountKey.BANK_ACCOUNTS.textKey, Program.store.locked { business(business)!!.info.language }) }
        // Expected: the bank has 500 opening debit and no turnover, and Owner capital has 400
        // prior credit and no turnover; the 400 is what `Books.document` must leave on capital
        // before the filter's start.
        assertEquals(listOf(Decimal.of(500), Decimal.ZERO, Decimal.of(400), Decimal.ZERO), listOf(bankRow.openingDebit, bankRow.turnoverDebit) + trialRows.single { it.name == "Owner capital" }.let { listOf(it.priorCredit, it.turnoverCredit) })
    }

    /** A received cheque typed in the opening balance stands in the received checks; collected, it is in the bank and its opening row is locked. */
    @Test
    fun anOpeningReceivedChequeIsListedAndCollectedIntoTheBank() {
        Program.business
        val sources = Program.get<SourceViewModel>()
        val bank = awaitSuccess({ sources.addSourceData.value }) { sources.addSource(shaped<SourceOperationRequest>(jsonOf("type" to "BANK", "name" to "Opening bank"))) }!!.id!!
        // One opening cheque is saved, numbered 9101 at 800, as row id -1.
        val balances = saveOpeningReceivedCheques(800, "9101")
        val cheques = Program.get<ChequeViewModel>()
        // The first page of received cheques with no filter; `single` fails if 9101 appears twice.
        val listed = firstPage(cheques.getChequeDataPaging(CashFlowDirection.RECEIVE, null)).single { it.number == "9101" }
        assertEquals(ChequeStateType.REGULAR to Decimal.of(800), listed.status to listed.amountPrice)
        // The cheque is collected into the new bank as of `Store.now()`; that bank has no other
        // rows in this test, so its inventory must be exactly 800.
        awaitSuccess({ cheques.passReceivedChequeData.value }) { cheques.passReceivedCheque(listed.id, bank, Store.now(), Decimal.ZERO, "") }
        assertEquals(Decimal.of(800), awaitSuccess({ sources.sourceItemData.value }) { sources.getSourceItem(bank) }!!.inventory)
        // Reloading the opening section shows the row's current status as COLLECTED, while
        // `firstStatus` keeps REGULAR, the state it was entered in.
        val row = awaitSuccess({ balances.receivableDocsTransactionsState.value }) { balances.loadReceivableDocumentsTransactions() }!!.list.single { it.number == "9101" }
        assertEquals(ChequeStateType.COLLECTED to ChequeStateType.REGULAR, row.status to row.firstStatus)
    }

    /** Opening received cheques saved and opened again: leaving the untouched list asks nothing, a changed one still asks. */
    @Test
    fun anUntouchedOpeningChequeListClosesWithoutAsking() {
        Program.business
        // Two cheques at 1000, numbered 2001 and 2002, so one can be removed later and the list is
        // still not empty.
        saveOpeningReceivedCheques(1000, "2001", "2002")
        val list = Program.get<OperationBalanceViewModel>()
        var left = false
        // The screen is composed off screen at 1600×1000 over the same view model the test
        // changes; `onBackClick` only sets `left`.
        val screen = offScreen(1600, 1000) {
            OperationBalanceContent(BalanceItemKey.DOCUMENTS_RECEIVABLE, list, preferencesHelper = Program.get(), preferencesFKeys = Program.get(), onBackClick = { left = true })
        }
        // Waits until the saved rows are drawn, so no click happens before the list has loaded.
        assertTrue(screen.await { all("2002").isNotEmpty() })
        // The back button is taken as the clickable node nearest the top-left corner, by the
        // smallest top plus left: a node at (16, 16) scores 32 and beats one at (0, 60).
        val back = { screen.click(screen.nodes().filter { SemanticsActions.OnClick in it.config }.minBy { it.boundsInRoot.top + it.boundsInRoot.left }) }
        back()
        assertTrue(left)
        // Removes the first loaded row directly on the view model; the cast relies on the state
        // being Success from the load in `saveOpeningReceivedCheques`.
        list.removeBalanceItem(BalanceItemKey.DOCUMENTS_RECEIVABLE, (list.receivableDocsTransactionsState.value as State.Success).data!!.list.first().id)
        // `draw` lets the screen recompose with the removal before the second back.
        screen.draw()
        left = false
        back()
        // With a change pending, back must not reach `onBackClick` and must show the
        // unsaved-changes prompt instead.
        assertTrue(!left && screen.all(getString(TextKey.your_changes_have_not_been_saved_exit_this_page)).isNotEmpty())
    }

    /** An opening stock row's quantity typed a key at a time keeps its decimal point, so a fraction goes in. */
    @Test
    fun anOpeningStockQuantityTakesAFractionTypedKeyByKey() {
        Program.business
        val screen = offScreen(1600, 1000) {
            OperationBalanceContent(BalanceItemKey.INVENTORY, Program.get(), preferencesHelper = Program.get(), preferencesFKeys = Program.get())
        }
        // Clicking the first add-row button gives the INVENTORY section a new row whose quantity
        // field can be edited.
        assertTrue(screen.await { all(getString(TextKey.add_row)).isNotEmpty() })
        screen.click(screen.all(getString(TextKey.add_row)).first())
        // The field is looked up again on each use, because a redraw can replace its node; only a
        // quantity node that accepts SetText counts.
        fun quantity() = screen.all(getString(TextKey.quantity)).firstOrNull { SemanticsActions.SetText in it.config }
        assertTrue(screen.awaitMoving { quantity() != null })
        // Each key is appended to the field's current text with a redraw in between, so the text
        // goes "2", then "2.", then "2.5"; the middle step, a number ending in a point, is what
        // the test guards.
        for (key in "2.5") {
            val field = quantity()!!
            field.config[SemanticsActions.SetText].action!!(AnnotatedString(field.config[SemanticsProperties.EditableText].text + key))
            screen.draw()
        }
        assertEquals("2.5", quantity()!!.config[SemanticsProperties.EditableText].text)
    }

    /** Saves the opening balance's received cheques of these numbers, each of the amount, through the opening balance's view model. */
    private fun saveOpeningReceivedCheques(amount: Int, vararg numbers: String): OperationBalanceViewModel {
        val balances = Program.get<OperationBalanceViewModel>()
        awaitSuccess({ balances.receivableDocsTransactionsState.value }) { balances.loadReceivableDocumentsTransactions() }
        // Ids come from the index: n = 0 gives -1, n = 1 gives -2, so each number gets its own row
        // id, and all rows share the date, contact and bank name.
        numbers.forEachIndexed { n, number -> balances.upsertReceivableDocsItem(BalanceItemKey.DOCUMENTS_RECEIVABLE, shaped<ReceivableDocumentsBalanceItemResponse>(
            jsonOf("id" to -n - 1, "number" to number, "date" to "2026-07-01T00:00", "amount_price" to amount, "contact_id" to Books.contact, "bank_name" to "City"))) }
        // Saves the section and waits on its submit state; the same view model is returned so
        // callers can reload and read the saved rows.
        awaitSuccess({ balances.receivableDocsSubmitState.value }) { balances.setBalances(BalanceItemKey.DOCUMENTS_RECEIVABLE) }
        return balances
    }
}
