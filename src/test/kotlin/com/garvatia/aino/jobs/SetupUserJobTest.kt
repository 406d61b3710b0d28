/*
 * Each test signs in as its own number through setupAs and drives the user, profile, session and
 * membership view models. awaitState returns whatever state an action ends in, and awaitSuccess
 * returns its success data. Most changes are tried once in a form that must be refused, then made
 * and read back through a fresh profile load or a sign-in.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.ChangeInformationRequest
import com.garvatia.aino.data.model.ChangePasswordRequest
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.SessionIdRequest
import com.garvatia.aino.data.model.SignInRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.kmp.ui.viewmodel.BusinessViewModel
import com.garvatia.aino.kmp.ui.viewmodel.MembershipViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProfileViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SessionViewModel
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

/** The signed-in user's profile, name, password, mobile number and sessions. */
class SetupUserJobTest {
    /**
     * Loads the account again on each call, so it shows what the server holds after a change. The
     * !! fails the test if the success carries no data.
     */
    private fun profile() = Program.get<ProfileViewModel>().let { vm -> awaitSuccess({ vm.userInformation.value }) { vm.getAccountData() }!! }

    @Test
    fun nameIsChangedAndShownInTheProfile() = setupAs("9123000020") {
        // Sara is the first name the account for this number starts with.
        assertEquals("Sara" to "9123000020", profile().let { it.firstName to it.phone })
        val user = Program.get<UserViewModel>()
        // A blank first name is refused.
        assertIs<State.Error>(awaitState({ user.changeInformationData.value }) { user.changeInformation(ChangeInformationRequest(" ", "Rad")) })
        awaitSuccess({ user.changeInformationData.value }) { user.changeInformation(ChangeInformationRequest("Mina", "Rad")) }
        assertEquals("Mina Rad", profile().let { "${it.firstName} ${it.lastName}" })
    }

    @Test
    fun passwordIsChangedAndOnlyTheNewOneSignsIn() = setupAs("9123000021") {
        val user = Program.get<UserViewModel>()
        // The current password must match; "secret" is the one accepted on the next line.
        assertIs<State.Error>(awaitState({ user.changePasswordData.value }) { user.changePassword(ChangePasswordRequest("wrong", "fresh")) })
        awaitSuccess({ user.changePasswordData.value }) { user.changePassword(ChangePasswordRequest("secret", "fresh")) }
        // After the change, the old password no longer signs in.
        assertIs<State.Error>(awaitState({ user.signInData.value }) { user.signIn(SignInRequest("98", "9123000021", "secret", "test")) })
        val signedIn = awaitSuccess({ user.signInData.value }) { user.signIn(SignInRequest("98", "9123000021", "fresh", "test")) }
        assertEquals(AuthSessionState.AUTHENTICATED, signedIn?.sessionState)
    }

    @Test
    fun mobileNumberIsChangedAfterBothNumbersAreVerified() = setupAs("9123000022") {
        val user = Program.get<UserViewModel>()
        // The current number itself is refused as the new one.
        assertIs<State.Error>(awaitState({ user.changeMobileNumberData.value }) { user.changeMobileNumber(PhoneRequest("98", "9123000022", "test")) })
        val change = awaitSuccess({ user.changeMobileNumberData.value }) { user.changeMobileNumber(PhoneRequest("98", "9123000023", "test")) }!!
        assertEquals(AuthSessionState.MOBILE_CHANGE_CURRENT_VERIFICATION_REQUIRED, change.sessionState)
        // The change is verified in two rounds. The session is suspended, the old number stored as
        // pending and the response's tokens applied, so verify first checks the old number and
        // then asks for the new one.
        Program.keep { suspendAuthenticatedSession(); savePendingAuthContext("98", "9123000022"); updateTokens(change) }
        assertEquals(AuthSessionState.MOBILE_CHANGE_VERIFICATION_REQUIRED, Program.verify().sessionState)
        Program.keep { savePendingAuthContext("98", "9123000023") }
        assertEquals(AuthSessionState.AUTHENTICATED, Program.verify().sessionState)
        // The profile now carries the new number.
        assertEquals("9123000023", profile().phone)
    }

    @Test
    fun userManagementListsTheOwnersNewMobile() = setupAs("9123000025") {
        setupNewBusiness("Phones")
        val user = Program.get<UserViewModel>()
        val change = awaitSuccess({ user.changeMobileNumberData.value }) { user.changeMobileNumber(PhoneRequest("98", "9123000026", "test")) }!!
        // Same two rounds as above: the old number, then the new.
        Program.keep { suspendAuthenticatedSession(); savePendingAuthContext("98", "9123000025"); updateTokens(change) }
        Program.verify()
        Program.keep { savePendingAuthContext("98", "9123000026") }
        Program.verify()
        val members = Program.get<MembershipViewModel>()
        // The owner is listed once, under the new number.
        assertEquals(listOf("9123000026"), awaitSuccess({ members.membershipListData.value }) { members.loadMemberships() }!!.membershipList.map { it.phone })
    }

    @Test
    fun otherSessionIsSignedOutThenThisOne() = setupAs("9123000024") {
        // A second sign-in for the same number gives this user another session to end.
        setupSignIn("9123000024")
        val sessions = Program.get<SessionViewModel>()
        val current = awaitSuccess({ sessions.currentSessionStatusData.value }) { sessions.loadCurrentSessionStatus() }!!.sessionId
        // single fails unless exactly one session besides the current one is listed.
        val other = setupFirstPage(sessions.sessionDataPaging).map { it.id }.single { it != current }
        awaitSuccess({ sessions.signOutSessionData.value }) { sessions.signOutSession(SessionIdRequest(other)) }
        assertEquals(listOf(current), setupFirstPage(Program.get<SessionViewModel>().sessionDataPaging).map { it.id })
        val businesses = Program.get<BusinessViewModel>()
        awaitSuccess({ businesses.signOutData.value }) { businesses.signOut() }
        val profile = Program.get<ProfileViewModel>()
        // Once this session has signed out, loading the profile must fail.
        assertIs<State.Error>(awaitState({ profile.userInformation.value }) { profile.getAccountData() })
    }
}
