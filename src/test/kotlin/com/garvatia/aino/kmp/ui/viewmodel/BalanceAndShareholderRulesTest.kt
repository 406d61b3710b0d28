/*
 * Takes view models from the Program container. It builds the creditors section of
 * OperationBalanceViewModel on a contact created through ContactViewModel, and the share list of
 * ShareholderViewModel. The balance test needs an order: an edit made before
 * loadCreditorsTransactions leaves the state Loading. Rows are then saved with setBalances, which
 * keeps only rows that carry a detail id.
 */
package com.garvatia.aino.kmp.ui.viewmodel

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.OperationBalanceItemResponse
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.screen.dashboard.balance.BalanceItemKey
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

/** The rules the opening-balance sections and the shareholder list rest on. */
class BalanceAndShareholderRulesTest {
    @Test
    fun creditorRowsKeepTheirSignRowsWithoutDetailAreDroppedAndEditsWaitForTheLoad() {
        // Program.business is read only for its side effect, before any view model is fetched.
        Program.business
        val contacts = Program.get<ContactViewModel>()
        // The new contact's id becomes the detail id of the creditor rows.
        val contact = awaitSuccess({ contacts.addContactData.value }) { contacts.addContact(shaped<ContactOperationRequest>(jsonOf("first_name" to "Omid"))) }!!.id!!
        val balances = Program.get<OperationBalanceViewModel>()
        // An upsert before the load leaves creditorsTransactionsState at Loading.
        balances.upsertBalanceItem(BalanceItemKey.CREDITORS, OperationBalanceItemResponse(-1, contact, "Omid", null, Decimal.of(-1)))
        assertIs<State.Loading>(balances.creditorsTransactionsState.value)
        awaitSuccess({ balances.creditorsTransactionsState.value }) { balances.loadCreditorsTransactions() }
        // The same row id -1 replaces the earlier amount, so -1 becomes -300 and keeps its
        // negative sign.
        balances.upsertBalanceItem(BalanceItemKey.CREDITORS, OperationBalanceItemResponse(-1, contact, "Omid", null, Decimal.of(-300)))
        // Row -2 has no contact, so setBalances drops it.
        balances.upsertBalanceItem(BalanceItemKey.CREDITORS, OperationBalanceItemResponse(-2, null, "", null, Decimal.of(-50)))
        val rows = awaitSuccess({ balances.creditorsTransactionsState.value }) { balances.setBalances(BalanceItemKey.CREDITORS) }!!.list
        assertEquals(listOf(contact to Decimal.of(-300)), rows.map { it.detailId to it.amount })
        // Removing the saved row's id leaves the section empty on the next setBalances.
        balances.removeBalanceItem(BalanceItemKey.CREDITORS, rows.single().id)
        assertEquals(emptyList(), awaitSuccess({ balances.creditorsTransactionsState.value }) { balances.setBalances(BalanceItemKey.CREDITORS) }!!.list)
    }

    @Test
    fun anEditKeepingItsContactIsNoDuplicateAndTinyPercentChangesAreNoChange() {
        val shareholders = Program.get<ShareholderViewModel>()
        val item = ShareholderUiItem(contactId = 1, name = "Ali", percent = Decimal.parse("10"))
        // A null second argument adds an entry; the two calls give contacts 1 and 2.
        shareholders.upsertShareholder(item, null)
        shareholders.upsertShareholder(item.copy(contactId = 2), null)
        // markSaved sets the baseline that hasUnsavedChanges compares against.
        shareholders.markSaved()
        // Editing entry 1 from 10 to 10.004 percent succeeds, but a 0.004 difference counts as
        // equal to the saved value.
        assertEquals(ShareholderUpdateResult.Success, shareholders.upsertShareholder(item.copy(percent = Decimal.parse("10.004")), 1))
        assertFalse(shareholders.hasUnsavedChanges())
        // Editing entry 2 to contact 1, which another entry already holds, gives Duplicate.
        assertEquals(ShareholderUpdateResult.Duplicate, shareholders.upsertShareholder(item, 2))
        shareholders.upsertShareholder(item.copy(contactId = 3), 1)
        // The replacement of entry 1 by contact 3 keeps its place at the front.
        assertEquals(listOf(3L, 2L), shareholders.shareholders.value.map { it.contactId })
        shareholders.removeShareholder(2)
        // Removing contact 2 makes the list differ from the saved one.
        assertTrue(shareholders.hasUnsavedChanges())
    }
}
