/*
 * Checks that a member's role and time limits, as the business owner saves them, hold in practice.
 * Each setupAs block runs signed in as one account. In the first test, the owner's block sets up a
 * business and adds the member. The member's later block accepts the invite, opens that business
 * and tries actions. The business id passes from one block to the next through a local var. The
 * second test saves the member's form off screen without changes and reads her deadline flag back.
 */
package com.garvatia.aino.jobs

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AddMembershipRequest
import com.garvatia.aino.data.model.BusinessIdRequest
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.ErrorThrowable
import com.garvatia.aino.data.model.MembershipAccessTimeRestrictionRequest
import com.garvatia.aino.data.model.MembershipPermissionCatalog
import com.garvatia.aino.data.model.OperationTransferRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.StatusResponse
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.screen.dashboard.membership.OperationMembershipPricesScreen
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.BusinessViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.MembershipViewModel
import com.garvatia.aino.kmp.ui.viewmodel.TransferViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** A member's role as the owner saves it, applied in the business she opens. */
class MemberAccessJobTest {
    @Test
    fun anInvoiceOnlyMemberHoldsHerSavedRightsAndIsRefusedTheOthers() {
        // Runs an empty block as the member before the owner adds her.
        setupAs("9123000021") {}
        var id = 0L
        setupAs("9123000022") {
            id = setupNewBusiness("Roles")
            val members = Program.get<MembershipViewModel>()
            val rights = MembershipPermissionCatalog.defaultPermissionsFor(BusinessMembershipType.ONLY_INVOICE).toList()
            // The member is given the default rights of the ONLY_INVOICE type.
            awaitSuccess({ members.addMembershipData.value }) { members.addMembership(AddMembershipRequest("98", "9123000021", BusinessMembershipType.ONLY_INVOICE, permissions = rights)) }
        }
        setupAs("9123000021") {
            val businesses = Program.get<BusinessViewModel>()
            // acceptInviteData is keyed by business id, and a missing key is read as State.Empty.
            awaitSuccess({ businesses.acceptInviteData[id] ?: State.Empty }) { businesses.acceptInviteBusiness(BusinessIdRequest(id)) }
            val access = setupFirstPage(businesses.businessDataPaging).single { it.id == id }.accessProfile
            // Invoice and contact saves must be granted and transfer saves withheld.
            assertTrue(access.hasPermission("sale_invoice.save") && access.hasPermission("contact.save") && !access.hasPermission("transfer.save"))
            setupOpen(id)
            val contacts = Program.get<ContactViewModel>()
            awaitSuccess({ contacts.addContactData.value }) { contacts.addContact(shaped<ContactOperationRequest>(jsonOf("first_name" to "Ali"))) }
            val transfers = Program.get<TransferViewModel>()
            // The transfer add is expected to fail, so awaitState returns whatever state it ends
            // in.
            val refusal = awaitState({ transfers.addTransferData.value }) { transfers.addTransfer(shaped<OperationTransferRequest>(jsonOf("price" to 70))) }
            // The error must carry NotAccess; the casts throw if the state is of any other kind.
            assertEquals(StatusResponse.NotAccess, ((refusal as State.Error).error as ErrorThrowable).errorResponse.status)
        }
    }

    /** A member whose edit deadline follows the default still follows it once her form is saved untouched (a fixed 0 took its place). */
    @Test
    fun aMemberOnTheDefaultEditDeadlineKeepsItWhenHerFormIsSaved() {
        setupAs("9123000040") {}
        setupAs("9123000041") {
            setupNewBusiness("Deadlines")
            val members = Program.get<MembershipViewModel>()
            val onDefault = MembershipAccessTimeRestrictionRequest(editDeadlineUseDefault = true)
            val id = awaitSuccess({ members.addMembershipData.value }) {
                members.addMembership(AddMembershipRequest("98", "9123000040", BusinessMembershipType.STANDARD, accessTimeRestriction = onDefault))
            }!!.id!!
            val form = offScreen(1000, 1400) { OperationMembershipPricesScreen(id, viewModel = members) }
            // Waits until an editable field shows the value the member was added with, so the form
            // has loaded before Save is clicked.
            assertTrue(form.await { nodes().any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "9123000040" } })
            form.click(form.all(getString(TextKey.save)).last())
            // Once the edit is saved, the screen reloads the list of members.
            assertTrue(form.await { members.membershipListData.value is State.Success })
            form.close()
            // The flag is read back from the member's detail after the save and must still be
            // true.
            assertTrue(awaitSuccess({ members.membershipDetailData.value }) { members.getMembershipDetail(id) }!!.accessTimeRestriction.editDeadlineUseDefault)
        }
    }
}
