/*
 * Exercises the chart of accounts through its view models and screens. One test adds a parent and
 * a child account with AccountOperationViewModel, then edits and deletes the child, checking
 * AccountViewModel's list after each step. A second test renders AccountScreen off screen and
 * types a search that matches nothing. A third renders an accounts dropdown inside a NavHost whose
 * dialog route returns a new account id. Each test first reads Program.business and then takes its
 * view models from Program.get.
 */
package com.garvatia.aino.jobs

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.garvatia.aino.Program
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AccountIdRequest
import com.garvatia.aino.data.model.AccountOperationRequest
import com.garvatia.aino.data.model.DetailType
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalBusinessNavController
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.CustomDropdownMenuBox
import com.garvatia.aino.kmp.ui.component.DropdownType
import com.garvatia.aino.kmp.ui.component.sendDropdownResultIfNeeded
import com.garvatia.aino.kmp.ui.screen.dashboard.account.AccountScreen
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.AccountOperationViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AccountViewModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The chart of accounts: the account form (AccountOperationViewModel) and the account list (AccountViewModel). */
class AccountJobTest {
    @Test
    fun accountIsAddedUnderItsParentEditedAndDeleted() {
        // Program.business is read only for its side effect; the value is discarded.
        Program.business
        val form = Program.get<AccountOperationViewModel>()
        val accounts = Program.get<AccountViewModel>()
        // Reloads the list and keys it by id. filterNotNull drops null entries, and a deleted
        // account shows up as a missing key.
        fun listed() = awaitSuccess({ accounts.accountListData.value }) { accounts.getAccountList() }!!.filterNotNull().associateBy { it.id }
        // A null accountParentId makes a top-level account, and its id becomes the parent of the
        // next account.
        val parent = awaitSuccess({ form.addAccountData.value }) { form.addAccount(AccountOperationRequest(name = "Expenses", detailType = DetailType.NONE, accountParentId = null)) }!!.id!!
        val id = awaitSuccess({ form.addAccountData.value }) { form.addAccount(AccountOperationRequest(name = "Rent", detailType = DetailType.NONE, accountParentId = parent)) }!!.id!!
        assertEquals("Rent" to parent, listed().getValue(id).let { it.name to it.parentId })
        // The account's operation data is read first, so the edit copies it and changes only the
        // id and name.
        val read = awaitSuccess({ form.accountDetailData.value }) { form.getAccountOperationData(id) }!!
        // The edit's result is not used; the detail read below checks that the new name was saved.
        awaitSuccess({ form.editAccountData.value }) { form.editAccount(read.copy(accountId = id, name = "Office rent")) }
        assertEquals("Office rent", awaitSuccess({ form.accountDetailData.value }) { form.getAccountDetail(id) }!!.name)
        awaitSuccess({ accounts.deleteAccountData.value }) { accounts.deleteAccount(AccountIdRequest(id)) }
        assertNull(listed()[id])
    }

    @Test
    fun aSearchThatFindsNoAccountAsksToAddAnAccount() {
        Program.business
        val accounts = Program.get<AccountViewModel>()
        // Renders a 1600×1000 scene, with a fresh nav controller supplied as the business nav
        // controller.
        val screen = offScreen(1600, 1000) { CompositionLocalProvider(LocalBusinessNavController provides rememberNavController()) { AccountScreen(viewModel = accounts) } }
        // The first node with a SetText action is taken as the search field, and "zzqx" is typed
        // into it so no account matches.
        screen.nodes().first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("zzqx"))
        // await waits until the add-an-account hint text appears on screen.
        assertTrue(screen.await { all(getString(TextKey.tap_plus_to_add_an_account)).isNotEmpty() })
    }

    /** An account made with an account field's add button is selected in the field, and the form told, once the reloaded list holds it. */
    @Test
    fun anAccountMadeWithTheFieldsAddButtonIsSelectedInIt() {
        Program.business
        val form = Program.get<AccountOperationViewModel>()
        // The account is created up front, so its id exists before the field asks for a new
        // account.
        val id = awaitSuccess({ form.addAccountData.value }) { form.addAccount(AccountOperationRequest(name = "Deposits", detailType = DetailType.NONE, accountParentId = null)) }!!.id!!
        var picked: Long? = null
        val field = offScreen(1600, 1000) {
            val main = LocalMainNavController.current
            NavHost(main, startDestination = Routes.BusinessTab) {
                composable<Routes.BusinessTab> {
                    // onItemSelected records the chosen account id in picked.
                    CustomDropdownMenuBox(isShowAddButton = true, dropdownType = DropdownType.ACCOUNTS, cacheKey = "account83", onItemSelected = { account, _, _, _, _ -> picked = account })
                }
                // The account dialog's save, as OperationAccountScreen answers a field that asked for the new account.
                composable<Routes.DialogOperationAccount> { LaunchedEffect(Unit) { if (sendDropdownResultIfNeeded(main, DropdownType.ACCOUNTS, id)) main.navigateUp() } }
            }
        }
        // The only node with the Button role is the field's add button; clicking it opens the
        // dialog route.
        field.click(field.nodes().single { it.config.getOrNull(SemanticsProperties.Role) == Role.Button })
        // awaitMoving waits until both hold: picked equals the new id, and an editable text shows
        // the account's name.
        assertTrue(field.awaitMoving { picked == id && nodes().any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "Deposits" } })
    }
}
