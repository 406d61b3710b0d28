/*
 * Holds shared setup helpers and the tests for businesses, their invitations, data archive,
 * backups, plans and members. setupSignIn and setupOpen sign a user in and open a business as the
 * screens would, and setupNewBusiness adds a business and opens it. setupAs runs a block as
 * another user and, even when the block fails, signs the harness user back in with its business
 * open. setupFirstPage collects a paging flow until its first load settles. Most tests run inside
 * setupAs under their own phone, create their own business, and read results back through listed()
 * or a further view-model call.
 */
package com.garvatia.aino.jobs

import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AddBusinessRequest
import com.garvatia.aino.data.model.AddMembershipRequest
import com.garvatia.aino.data.model.AddSubscriptionRequest
import com.garvatia.aino.data.model.BackupIdRequest
import com.garvatia.aino.data.model.BusinessIdRequest
import com.garvatia.aino.data.model.BusinessInvite
import com.garvatia.aino.data.model.BusinessMembershipType
import com.garvatia.aino.data.model.CheckDiscountRequest
import com.garvatia.aino.data.model.ContactOperationRequest
import com.garvatia.aino.data.model.DeleteBusinessRequest
import com.garvatia.aino.data.model.DeleteMembershipRequest
import com.garvatia.aino.data.model.EditBusinessRequest
import com.garvatia.aino.data.model.EditMembershipRequest
import com.garvatia.aino.data.model.Gateway
import com.garvatia.aino.data.model.InvoiceType
import com.garvatia.aino.data.model.MarketPaymentRequest
import com.garvatia.aino.data.model.RestoreBackupRequest
import com.garvatia.aino.data.model.SignInRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.SubscriptionType
import com.garvatia.aino.data.model.TransferSubscriptionRequest
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.ui.utils.applyBusinessContext
import com.garvatia.aino.kmp.ui.utils.toBusinessContextSelection
import com.garvatia.aino.kmp.ui.viewmodel.AddBusinessViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BackupViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BusinessSubscriptionViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BusinessViewModel
import com.garvatia.aino.kmp.ui.viewmodel.InvoiceViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ContactViewModel
import com.garvatia.aino.kmp.ui.viewmodel.MembershipViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SettingsViewModel
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.stub.server.jsonOf
import com.garvatia.aino.stub.server.shaped
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipInputStream
import kotlin.test.Test
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.utils.DateTimeFormat
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.ui.screen.business.AddBusinessScreen
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.utils.getDateFormat
import com.garvatia.aino.utils.getEndOfYear
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlin.test.fail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** Signs in as the sign-in screen does and keeps the tokens. */
internal fun setupSignIn(phone: String, password: String = "secret") {
    val user = Program.get<UserViewModel>()
    // The sign-in must end in a Success carrying data. Its tokens are what the next line keeps.
    val tokens = awaitSuccess({ user.signInData.value }) { user.signIn(SignInRequest("98", phone, password, "test")) }!!
    // The tokens are handed to Program.keep through updateTokens.
    Program.keep { updateTokens(tokens) }
}

/** Opens a business as the business screen does: its list item, then the business context. */
internal fun setupOpen(id: Long) = runBlocking {
    // Fails the test, naming the id, when the repository finds no business with it.
    val item = Program.get<UserRepository>().findBusiness(id) ?: fail("business $id not found")
    // The list item becomes a business-context selection, built with an empty argument, and is
    // applied as the business screen would apply it.
    applyBusinessContext(Program.get(), item.toBusinessContextSelection(""))
}

/** Adds a business through AddBusinessViewModel and opens it; returns its id. */
internal fun setupNewBusiness(name: String): Long {
    val add = Program.get<AddBusinessViewModel>()
    awaitSuccess({ add.addBusinessData.value }) { add.addBusiness(null, shaped<AddBusinessRequest>(jsonOf("name" to name))) }
    // The new id is read as the last business in the store, so this relies on new businesses being
    // appended at the end. It is opened before being returned.
    return Program.store.locked { businesses.last().id }.also(::setupOpen)
}

/** Runs block as the user of phone (signed up on first use), then signs the harness's user back in with its business open. */
internal fun setupAs(phone: String, block: () -> Unit) {
    // The harness's open business, remembered so the finally block can reopen it.
    val home = Program.business
    try {
        // A registered phone signs in and any other phone is signed up, so the first setupAs for a
        // phone creates that user.
        if (Program.store.locked { user("98", phone)?.registered } == true) setupSignIn(phone) else Program.signUp(phone)
        block()
    } finally {
        // Runs in finally, so a failing block still leaves the harness user signed in with its
        // business open for the next test.
        setupSignIn("9121110000")
        setupOpen(home)
    }
}

/** The first page of a paged list, as a lazy list shows it once its first load has settled. */
internal fun <T : Any> setupFirstPage(flow: Flow<PagingData<T>>): List<T> = runBlocking {
    // Set on the first paging event. Without it, a refresh reading NotLoading before any page has
    // arrived would pass as settled and return nothing.
    val presented = AtomicBoolean(false)
    val presenter = object : PagingDataPresenter<T>(Dispatchers.Default) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) = presented.set(true)
    }
    // collectLatest hands each new PagingData to the presenter, dropping the collection of the one
    // before.
    val job = launch(Dispatchers.Default) { flow.collectLatest { presenter.collectFrom(it) } }
    try {
        // Polls every 20 ms until both conditions hold. After 20 s, withTimeout throws and the
        // caller fails.
        withTimeout(20_000) { while (!presented.get() || presenter.loadStateFlow.value?.refresh !is LoadState.NotLoading) delay(20) }
        // The snapshot holds what has been presented so far, which is the first page.
        presenter.snapshot().items
    } finally {
        // Cancelled on return or timeout, so the flow is not collected past this call.
        job.cancel()
    }
}

/** Businesses, their invitations, data archive, backups, plans and members, each as its screen drives it. */
class SetupBusinessJobTest {
    /** A new business is offered the year title of its year end in the calendar chosen: Jalali, then Gregorian. */
    @Test
    fun aNewBusinessIsOfferedItsYearEndInTheCalendarChosen() {
        Program.business
        val form = offScreen(1600, 2400) { AddBusinessScreen(viewModel = Program.get()) }
        // The name is typed through its SetText action, and draw composes the change before Next
        // is pressed.
        form.all(getString(TextKey.business_name)).first().config[SemanticsActions.SetText].action!!(AnnotatedString("Year Co"))
        form.draw()
        // Past the name, then the details, to the financial step.
        repeat(2) { form.click(form.all(getString(TextKey.next)).last()) }
        // The expected date is computed with the same helpers the form would use: the Jalali year
        // end formatted as YYYY_MM_DD.
        val end = getEndOfYear(CalendarType.JALALI).getDateFormat(DateTimeFormat.YYYY_MM_DD, CalendarType.JALALI)
        assertTrue(form.await { all(getString(TextKey.fiscal_year_ending_value, end)).isNotEmpty() })
        // On the Gregorian calendar, the Gregorian one.
        form.click(form.all(getString(TextKey.calendar)).first())
        // The last node with the Gregorian text is clicked after the calendar control opens.
        form.click(form.all(getString(TextKey.gregorian)).last())
        val gregorian = getEndOfYear(CalendarType.GREGORIAN).getDateFormat(DateTimeFormat.YYYY_MM_DD, CalendarType.GREGORIAN)
        assertTrue(form.await { all(getString(TextKey.fiscal_year_ending_value, gregorian)).isNotEmpty() })
        form.close()
    }

    /** A legal name typed at the details step stays when the user goes back to the name and on again (the business name took its place). */
    @Test
    fun aTypedLegalNameStaysWhenTheNameStepIsPassedAgain() {
        Program.business
        val form = offScreen(1600, 2400) { AddBusinessScreen(viewModel = Program.get()) }
        // The business name is typed here so the details step can be reached.
        form.all(getString(TextKey.business_name)).first().config[SemanticsActions.SetText].action!!(AnnotatedString("Name Co"))
        form.draw()
        form.click(form.all(getString(TextKey.next)).last())
        assertTrue(form.await { all(getString(TextKey.legal_name)).isNotEmpty() })
        form.all(getString(TextKey.legal_name)).first().config[SemanticsActions.SetText].action!!(AnnotatedString("Name Trading Ltd"))
        form.draw()
        // Back to the name by the bar's back button, beside its title, then on again.
        form.click(form.all(getString(TextKey.set_up_new_business)).single().parent!!.children.first { SemanticsActions.OnClick in it.config })
        form.click(form.all(getString(TextKey.next)).last())
        assertTrue(form.await { all(getString(TextKey.legal_name)).isNotEmpty() })
        // The field's EditableText must still hold the typed legal name rather than the business
        // name.
        assertEquals("Name Trading Ltd", form.all(getString(TextKey.legal_name)).first().config[SemanticsProperties.EditableText].text)
        form.close()
    }

    /**
     * Lists the first page of businesses for whichever user is signed in at the call.
     */
    private fun listed() = setupFirstPage(Program.get<BusinessViewModel>().businessDataPaging)

    @Test
    fun businessIsCreatedEditedAndDeleted() = setupAs("9123000001") {
        val add = Program.get<AddBusinessViewModel>()
        // Business types are loaded before a business is added, as the add screen does.
        awaitSuccess({ add.businessTypeData.value }) { add.getBusinessTypeData() }
        // The list fills just after the state turns Success.
        runBlocking { withTimeout(5_000) { while (add.businessTypeList.isEmpty()) delay(20) } }
        // This business is opened, so the settings calls below act on it.
        val id = setupNewBusiness("Shop one")
        assertEquals("Shop one", listed().single { it.id == id }.name)
        val settings = Program.get<SettingsViewModel>()
        awaitSuccess({ settings.editBusinessData.value }) {
            // The null first argument edits the open business, the one just added.
            settings.editBusiness(null, shaped<EditBusinessRequest>(jsonOf("name" to "Bakery", "city" to "Tabriz")))
        }
        // The city is read back from a fresh load of the business information.
        assertEquals("Tabriz", awaitSuccess({ settings.businessInformationData.value }) { settings.loadBusinessInformation() }!!.city)
        assertEquals("Bakery", listed().single { it.id == id }.name)
        val businesses = Program.get<BusinessViewModel>()
        // A wrong password must be refused before the right one deletes the business.
        assertIs<State.Error>(awaitState({ businesses.deleteBusinessData.value }) { businesses.deleteBusiness(DeleteBusinessRequest(id, "wrong")) })
        awaitSuccess({ businesses.deleteBusinessData.value }) { businesses.deleteBusiness(DeleteBusinessRequest(id, "secret")) }
        // After deletion the id must be gone from the list.
        assertTrue(listed().none { it.id == id })
    }

    @Test
    fun invitationsAreAcceptedOrDeniedAndAJoinedBusinessIsLeft() {
        // Runs an empty block only so this phone is signed up before it is invited.
        setupAs("9123000002") {}
        val ids = ArrayList<Long>()
        setupAs("9123000003") {
            // Two businesses are created and each is opened on creation, so each membership
            // request invites the same user to the business just added.
            repeat(2) {
                ids += setupNewBusiness("Invites $it")
                val members = Program.get<MembershipViewModel>()
                awaitSuccess({ members.addMembershipData.value }) { members.addMembership(AddMembershipRequest("98", "9123000002", BusinessMembershipType.STANDARD)) }
            }
        }
        // The first business is to be accepted and the second denied.
        val (kept, denied) = ids
        setupAs("9123000002") {
            // Both show as invited before either is answered.
            assertEquals(listOf(BusinessInvite.INVITED, BusinessInvite.INVITED), listed().map { it.accept })
            val businesses = Program.get<BusinessViewModel>()
            // acceptInviteData is keyed by business id, and a missing entry reads as State.Empty
            // while waiting.
            awaitSuccess({ businesses.acceptInviteData[kept] ?: State.Empty }) { businesses.acceptInviteBusiness(BusinessIdRequest(kept)) }
            awaitSuccess({ businesses.denyInviteData.value }) { businesses.denyInviteBusiness(BusinessIdRequest(denied)) }
            // After the two answers, only the accepted business is listed, and it is marked
            // accepted.
            assertEquals(listOf(kept to BusinessInvite.ACCEPTED), listed().map { it.id to it.accept })
            awaitSuccess({ businesses.leaveBusinessData.value }) { businesses.leaveBusiness(BusinessIdRequest(kept)) }
            // Leaving the joined business empties the list.
            assertEquals(emptyList(), listed())
        }
    }

    @Test
    fun dataArchiveIsDownloadedOnceThereIsData() = setupAs("9123000004") {
        val id = setupNewBusiness("Acme")
        val businesses = Program.get<BusinessViewModel>()
        // A new business with no records gets an error for its archive.
        assertIs<State.Error>(awaitState({ businesses.downloadBusinessDataArchiveData[id] ?: State.Empty }) { businesses.downloadBusinessDataArchive(id, " Acme ") })
        val contacts = Program.get<ContactViewModel>()
        // One contact is enough data for the archive to succeed.
        awaitSuccess({ contacts.addContactData.value }) { contacts.addContact(shaped<ContactOperationRequest>(jsonOf("title" to "Mr", "first_name" to "Ali", "last_name" to "Rad"))) }
        val file = awaitSuccess({ businesses.downloadBusinessDataArchiveData[id] ?: State.Empty }) { businesses.downloadBusinessDataArchive(id, " Acme ") }!!.file
        // Even though a name padded with spaces is passed, the file name must start directly with
        // Acme_business_data.
        assertTrue(file.fileName.startsWith("Acme_business_data"), file.fileName)
        // The archive's first zip entry must be contacts.xlsx.
        assertEquals("contacts.xlsx", ZipInputStream(file.byteArray.toByteArray().inputStream()).nextEntry?.name)
    }

    @Test
    fun backupIsTakenRestoredAndDeleted() = setupAs("9123000005") {
        val id = setupNewBusiness("Before")
        val backups = Program.get<BackupViewModel>()
        awaitSuccess({ backups.createBackupData.value }) { backups.userBackup(id) }
        // The business id is set before the paged list is read, so the list shows this business's
        // backups.
        backups.businessId.value = id
        // Exactly one backup must be listed.
        val backup = setupFirstPage(backups.userBackupDataPaging).single()
        val settings = Program.get<SettingsViewModel>()
        // The name is changed after the backup, so the restore can be seen.
        awaitSuccess({ settings.editBusinessData.value }) { settings.editBusiness(null, shaped<EditBusinessRequest>(jsonOf("name" to "After"))) }
        // A wrong password must refuse the restore.
        assertIs<State.Error>(awaitState({ backups.restoreBackupData.value }) { backups.restoreBackup(id, RestoreBackupRequest(backup.id, "wrong")) })
        awaitSuccess({ backups.restoreBackupData.value }) { backups.restoreBackup(id, RestoreBackupRequest(backup.id, "secret")) }
        // After the restore, the name is back to what it was when the backup was taken.
        assertEquals("Before", awaitSuccess({ settings.businessInformationData.value }) { settings.loadBusinessInformation() }!!.name)
        awaitSuccess({ backups.deleteBackupData.value }) { backups.deleteBackup(id, BackupIdRequest(backup.id)) }
        // A view model fetched again, with the same business id, must list no backups after the
        // delete.
        val fresh = Program.get<BackupViewModel>().also { it.businessId.value = id }
        assertEquals(emptyList(), setupFirstPage(fresh.userBackupDataPaging))
    }

    /** Each of two backups brings back the books as they stood when it was taken: the sales made after it are gone, those before stay. */
    @Test
    fun aRestoredBackupBringsBackTheSalesOfItsMoment() = setupAs("9123000005") {
        val id = setupNewBusiness("Kept books")
        val (buyer, tea) = Books.contact("Ali", "Kept") to Books.product("Kept tea")
        // Each sale uses the same buyer and product, and its result is compared as an invoice id
        // below.
        fun sale() = Books.addInvoice(Program.get(), "SALE", buyer, tea)
        val backups = Program.get<BackupViewModel>()
        // Takes the first listed backup as the one just made, so this relies on the list putting
        // the newest first.
        fun backup() = awaitSuccess({ backups.createBackupData.value }) { backups.userBackup(id) }
            .let { setupFirstPage(Program.get<BackupViewModel>().also { it.businessId.value = id }.userBackupDataPaging).first().id }
        fun restored(backup: Long): Set<Long> {
            awaitSuccess({ backups.restoreBackupData.value }) { backups.restoreBackup(id, RestoreBackupRequest(backup, "secret")) }
            // Returns the ids of the sales on the first page after the restore.
            return firstPage(Program.get<InvoiceViewModel>().getInvoiceDataPaging(InvoiceType.SALE)).map { it.id }.toSet()
        }
        // Order of events: sale 1, backup one, sale 2, backup two, sale 3.
        val first = sale()
        val one = backup()
        val second = sale()
        val two = backup()
        sale()
        // Backup two holds sales 1 and 2, so restoring it drops sale 3.
        assertEquals(setOf(first, second), restored(two))
        // Restoring the older backup after the newer one also drops sale 2.
        assertEquals(setOf(first), restored(one))
    }

    @Test
    fun planIsPricedOrderedAndItsMarketPurchaseStaysUnpaid() {
        val id = Program.business
        val plans = Program.get<BusinessSubscriptionViewModel>()
        val data = awaitSuccess({ plans.subscriptionData.value }) { plans.loadSubscriptions(id) }!!
        // The harness business starts on the free plan.
        assertEquals(SubscriptionType.FREE, data.activeSubscription?.type)
        val plan = data.subscriptionList.first()
        // Priced with an empty discount code.
        val price = awaitSuccess({ plans.checkDiscountData.value }) { plans.checkDiscount(id, CheckDiscountRequest(plan.type, "")) }!!
        // Without a discount, the total must equal mobile price + desktop price + tax.
        assertEquals(plan.mobilePrice + plan.desktopPrice + price.taxPrice, price.totalPrice)
        // An unknown discount code is an error.
        assertIs<State.Error>(awaitState({ plans.checkDiscountData.value }) { plans.checkDiscount(id, CheckDiscountRequest(plan.type, "NOPE")) })
        val order = awaitSuccess({ plans.addSubscribeData.value }) { plans.addSubscription(id, AddSubscriptionRequest(plan.type, Gateway.BAZAAR, "")) }!!
        // Verifying the market purchase for this order's token is refused.
        assertIs<State.Error>(awaitState({ plans.marketPaymentData.value }) { plans.verifyMarketPayment(Gateway.BAZAAR, MarketPaymentRequest(plan.type.name, "order-${order.id}")) })
        // After the refused payment, the plan stays free.
        assertEquals(SubscriptionType.FREE, awaitSuccess({ plans.subscriptionData.value }) { plans.loadSubscriptions(id) }!!.activeSubscription?.type)
    }

    @Test
    fun paidPlanIsTransferredToAnotherOwnedBusiness() = setupAs("9123000008") {
        val (source, target) = listOf(setupNewBusiness("Source"), setupNewBusiness("Target"))
        val businesses = Program.get<BusinessViewModel>()
        // The same user owns both businesses; the transfer targets are loaded for the source.
        val targets = awaitSuccess({ businesses.subscriptionTransferTargets.value }) { businesses.loadSubscriptionTransferTargets(source) }!!
        // Only the other owned business is offered, not the source itself.
        assertEquals(listOf("Target"), targets.businesses.map { it.name })
        // Builds the same transfer request on each call, using the source subscription id from the
        // loaded targets.
        fun transfer() = awaitState({ businesses.transferSubscriptionData.value }) {
            businesses.transferSubscription(TransferSubscriptionRequest(source, target, targets.sourceSubscriptionId, "secret"))
        }
        // The first attempt, made while the source's plan is unpaid, is refused.
        assertIs<State.Error>(transfer())
        // Billing answers unpaid: the source's plan is set paid here, among the tests alone.
        Program.store.locked { business(source)!!.subscription = SubscriptionType.SIX_MONTH }
        // After the store change, the same request succeeds.
        assertIs<State.Success<*>>(transfer())
        val plans = Program.get<BusinessSubscriptionViewModel>()
        // The target now reports the source's six-month plan.
        assertEquals(SubscriptionType.SIX_MONTH, awaitSuccess({ plans.subscriptionData.value }) { plans.loadSubscriptions(target) }!!.activeSubscription?.type)
    }

    @Test
    fun memberIsAddedListedEditedAndRemoved() {
        // Signs up the user who is to become a member.
        setupAs("9123000006") {}
        setupAs("9123000007") {
            setupNewBusiness("Members")
            val members = Program.get<MembershipViewModel>()
            // A phone that never signed up cannot be added.
            assertIs<State.Error>(awaitState({ members.addMembershipData.value }) { members.addMembership(AddMembershipRequest("98", "9123000999", BusinessMembershipType.STANDARD)) })
            val id = awaitSuccess({ members.addMembershipData.value }) { members.addMembership(AddMembershipRequest("98", "9123000006", BusinessMembershipType.STANDARD)) }!!.id!!
            awaitSuccess({ members.membershipListData.value }) { members.loadMemberships() }
            // After the memberships are reloaded, the new member shows as invited.
            assertEquals(BusinessInvite.INVITED, members.memberships.value.single { it.id == id }.accept)
            awaitSuccess({ members.editMembershipData.value }) { members.editMembership(EditMembershipRequest(id, type = BusinessMembershipType.READONLY)) }
            // The detail must read back the changed type.
            assertEquals(BusinessMembershipType.READONLY, awaitSuccess({ members.membershipDetailData.value }) { members.getMembershipDetail(id) }!!.type)
            awaitSuccess({ members.deleteMembershipData.value }) { members.deleteMembership(DeleteMembershipRequest(id)) }
            awaitSuccess({ members.membershipListData.value }) { members.loadMemberships() }
            // After the delete and a reload, the membership is gone.
            assertTrue(members.memberships.value.none { it.id == id })
        }
    }
}
