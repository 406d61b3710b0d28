/*
 * Runs contact jobs through ContactViewModel. Each call is paired with the state it fills,
 * awaitSuccess waits on that state, and the data it returns feeds the next step. The first test
 * walks one contact through add, read, edit and delete. The second renders the edit form off
 * screen and captures the request its Save sends. The third adds two contacts, pins one and reads
 * the first page of the paged contact list. Every test reads Program.business before it gets its
 * view model.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.ContactIdRequest
import com.garvatia.aino.data.model.ContactMultiIdRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.screen.dashboard.content.OperationContactContent
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

/** Jobs inside the business the harness opened, each through its view model as its screen drives it. */
class BusinessJobTest {
    /**
     * One contact's round trip: add it, read it, change its first name, read it again, delete it,
     * and then the read must fail.
     */
    @Test
    fun contactIsAddedReadBackEditedAndDeleted() {
        // Each test reads Program.business first. Its value is never used; only the read itself
        // matters.
        Program.business
        val contacts = Program.get<ContactViewModel>()
        // The id comes from the add state's data. Each !! turns a missing result or a missing id
        // into an immediate failure, so later steps never run with a null.
        val id = awaitSuccess({ contacts.addContactData.value }) {
            contacts.addContact(shaped<ContactOperationRequest>(jsonOf("title" to "Mr", "first_name" to "Ali", "last_name" to "Rad")))
        }!!.id!!
        val read = awaitSuccess({ contacts.contactDetailData.value }) { contacts.getContactDetail(id) }!!
        assertEquals("Ali", read.firstName)
        // read.copy keeps every field the detail returned, so only the first name changes.
        // contactId is set explicitly because the edit is addressed by it.
        awaitSuccess({ contacts.editContactData.value }) { contacts.editContact(read.copy(contactId = id, firstName = "Reza")) }
        assertEquals("Reza", awaitSuccess({ contacts.contactDetailData.value }) { contacts.getContactDetail(id) }!!.firstName)
        awaitSuccess({ contacts.deleteContactData.value }) { contacts.deleteContact(ContactMultiIdRequest(listOf(ContactIdRequest(id)))) }
        // After the delete, the detail is awaited with awaitState instead of awaitSuccess, because
        // the expected outcome is an Error state and not data.
        assertIs<State.Error>(awaitState({ contacts.contactDetailData.value }) { contacts.getContactDetail(id) })
    }

    /** A contact's credit with a fraction goes back whole when its edit form is saved (the fraction was cut off). */
    @Test
    fun aFractionalCreditIsSavedWholeFromTheEditForm() {
        Program.business
        val contacts = Program.get<ContactViewModel>()
        val id = awaitSuccess({ contacts.addContactData.value }) {
            contacts.addContact(shaped<ContactOperationRequest>(jsonOf("alias" to "Kian", "first_name" to "Kian", "financial_credit" to "1500.75")))
        }!!.id!!
        val read = awaitSuccess({ contacts.contactDetailData.value }) { contacts.getContactDetail(id) }!!
        val sent = mutableListOf<ContactOperationRequest>()
        // onUpdate collects each request the form emits instead of passing it on, so the test sees
        // exactly what Save would submit.
        val form = offScreen(1000, 3000) { OperationContactContent(isEdit = true, contactId = id, initialContact = read, onUpdate = { sent += it }) }
        val save = getString(TextKey.save_changes)
        assertTrue(form.await { all(save).isNotEmpty() })
        // The last node carrying the save text is clicked, since more than one can carry it. The
        // await above guarantees at least one exists.
        form.click(form.all(save).last())
        // single() also checks that one click sent exactly one request.
        assertEquals(Decimal.parse("1500.75"), sent.single().financialCredit)
        form.close()
    }

    /**
     * Two new contacts take consecutive accounting codes. Once the second is pinned, it must be
     * listed among the pinned rows at the top of the first page.
     */
    @Test
    fun newContactsTakeTheNextAccountingCodeAndAPinnedOneListsFirst() {
        Program.business
        val contacts = Program.get<ContactViewModel>()
        // Local helper that adds a contact with only a first name and returns its id. The two
        // calls below run in order, so the second contact is created after the first.
        fun add(name: String) = awaitSuccess({ contacts.addContactData.value }) {
            contacts.addContact(shaped<ContactOperationRequest>(jsonOf("first_name" to name)))
        }!!.id!!
        val first = add("Aram")
        val second = add("Babak")
        awaitSuccess({ contacts.pinContactData.value }) { contacts.pinContact(second) }
        val listed = setupFirstPage(Program.get<ContactViewModel>().contactDataPaging)
        val codes = listed.associate { it.id to it.accountingCode }
        assertTrue(codes.getValue(first) > 0)
        // The codes must be consecutive: if the first contact got 12, the second must get 13.
        assertEquals(codes.getValue(first) + 1, codes.getValue(second))
        assertTrue(listed.single { it.id == second }.isPinned)
        // sortedByDescending is stable, so the list equals its sorted copy only when every pinned
        // row comes before every unpinned one. The order within each group is not checked.
        assertEquals(listed.sortedByDescending { it.isPinned }, listed)
    }
}
