/*
 * Drives ShareholderViewModel as the shareholder screen does. A contact is created through
 * ContactViewModel, the list is loaded, and one entry is upserted in memory. The list is then
 * submitted and loaded again, so the last checks read what the save stored rather than the local
 * copy.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUiItem
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderUpdateResult
import com.garvatia.aino.kmp.ui.viewmodel.ShareholderViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import io.github.kormium.decimal.Decimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** Shareholders: contacts given shares on the shareholder screen, saved as one list and read back. */
class ShareholderJobTest {
    @Test
    fun shareholderIsAddedSavedAndReadBack() {
        // Read only for its evaluation; the value is discarded before any view model is fetched.
        Program.business
        val contacts = Program.get<ContactViewModel>()
        val contact = awaitSuccess({ contacts.addContactData.value }) {
            contacts.addContact(shaped<ContactOperationRequest>(jsonOf("first_name" to "Nima", "last_name" to "Azad")))
        }!!.id!!
        val shareholders = Program.get<ShareholderViewModel>()
        awaitSuccess({ shareholders.loadState.value }) { shareholders.loadShareholders() }
        // The spaces around the name and the third decimal of 40.004 are there so the read-back at
        // the end can show the name trimmed and the percent as 40.
        val item = ShareholderUiItem(contactId = contact, name = " Nima Azad ", percent = Decimal.parse("40.004"))
        assertEquals(ShareholderUpdateResult.Success, shareholders.upsertShareholder(item, null))
        // The same contact upserted again with null as the second argument must come back
        // Duplicate rather than adding a second entry.
        assertEquals(ShareholderUpdateResult.Duplicate, shareholders.upsertShareholder(item, null))
        assertTrue(shareholders.hasUnsavedChanges())
        awaitSuccess({ shareholders.saveState.value }) { shareholders.submitChanges() }
        // single fails on zero rows or on two, so this also checks that the rejected duplicate was
        // not saved.
        val saved = awaitSuccess({ shareholders.loadState.value }) { shareholders.loadShareholders() }!!.list.single { it.contactId == contact }
        assertEquals("Nima Azad" to Decimal.parse("40"), saved.name to saved.percent)
        // After a successful submit and reload, nothing is left pending.
        assertFalse(shareholders.hasUnsavedChanges())
    }
}
