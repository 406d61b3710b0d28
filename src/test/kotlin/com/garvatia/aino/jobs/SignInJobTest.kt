/*
 * Exercises the account flow of UserViewModel end to end: sign-up, a refused sign-in, a password
 * reset and a sign-in with the new password. It then repeats the sign-in and the reset from a
 * rendered SignInScreen whose phone field has been edited. Each step waits on the view model's own
 * state flow, so the steps run strictly in order. Tokens from a reset or a password change are
 * stored through Program.keep before the next call is made.
 */
package com.garvatia.aino.jobs

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.garvatia.aino.Program
import com.garvatia.aino.awaitState
import com.garvatia.aino.awaitSuccess
import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.ChangeResetPasswordRequest
import com.garvatia.aino.data.model.PhoneRequest
import com.garvatia.aino.data.model.SignInRequest
import com.garvatia.aino.data.model.State
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.user.SignInScreen
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.utils.TokenManager
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** Sign up, sign in, a wrong password, and a password reset through UserViewModel and the stand-in. */
class SignInJobTest {
    @Test
    fun signUpThenSignInAndResetThePassword() {
        // The account is created with the password "first". TokenManager is asked inside
        // runBlocking whether the session is authenticated straight after.
        val phone = Program.signUp("9122223333", password = "first")
        assertTrue(runBlocking { Program.get<TokenManager>().isAuthenticatedSessionAsync() })
        val user = Program.get<UserViewModel>()

        // Only the password differs from the account's, so the Error can be put down to the
        // password.
        val wrong = awaitState({ user.signInData.value }) { user.signIn(SignInRequest("98", phone, "nope", "test")) }
        assertIs<State.Error>(wrong)

        // The success data of the reset carries the tokens that are kept on the next line.
        val reset = awaitSuccess({ user.resetPasswordData.value }) { user.resetPassword(PhoneRequest("98", phone, "test")) }!!
        // The pending country code and phone are stored first, then the reset tokens, and only
        // then is verify called; its reset flag must read true.
        Program.keep { savePendingAuthContext("98", phone); updateTokens(reset) }
        assertEquals(true, Program.verify().reset)
        // The request carries only the new password, with no phone, so it rests on the context and
        // tokens kept just above.
        val changed = awaitSuccess({ user.changeResetPasswordData.value }) { user.changeResetPassword(ChangeResetPasswordRequest("second")) }!!
        Program.keep { updateTokens(changed) }

        // Only the password has changed since the refused attempt; with "second" the session must
        // be AUTHENTICATED.
        val signedIn = awaitSuccess({ user.signInData.value }) { user.signIn(SignInRequest("98", phone, "second", "test")) }
        assertEquals(AuthSessionState.AUTHENTICATED, signedIn?.sessionState)
    }

    /** The number as edited on the sign-in screen is the one it signs in with, and the one a reset's code goes to. */
    @Test
    fun theSignInScreenSignsInAndResetsWithTheNumberAsEdited() {
        // signUp is called without a password here. The sign-in below succeeding with "secret"
        // rests on the account it creates accepting that password.
        val phone = Program.signUp("9124445555")
        val user = Program.get<UserViewModel>()
        // Renders the screen off screen with 9120000000 prefilled, types the signed-up number into
        // the first field that takes text, and redraws so the screen shows the edit. NavGraphUser
        // and VerifyCode are registered as empty destinations next to the phone route. Each call
        // renders the screen anew.
        fun edited() = offScreen(1600, 1000) {
            NavHost(LocalMainNavController.current, startDestination = Routes.Phone) {
                composable<Routes.Phone> { SignInScreen(countryCode = "98", phone = "9120000000", viewModel = user) }
                composable<Routes.NavGraphUser> {}
                composable<Routes.VerifyCode> {}
            }
        }.also { it.nodes().first { node -> SemanticsActions.SetText in node.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(phone)); it.draw() }
        val reset = edited()
        // Exactly one node carries the forgot-password text. Clicking it must end in Success for
        // the edited number.
        assertIs<State.Success<*>>(awaitState({ user.resetPasswordData.value }) { reset.click(reset.all(getString(TextKey.forgot_your_password)).single()) })
        val screen = edited()
        // The second field that takes text gets "secret"; the first already holds the edited
        // number.
        screen.nodes().filter { SemanticsActions.SetText in it.config }[1].config[SemanticsActions.SetText].action!!(AnnotatedString("secret"))
        screen.draw()
        // More than one node carries the log-in text, and the last of them is clicked.
        assertIs<State.Success<*>>(awaitState({ user.signInData.value }) { screen.click(screen.all(getString(TextKey.log_in)).last()) })
    }
}
