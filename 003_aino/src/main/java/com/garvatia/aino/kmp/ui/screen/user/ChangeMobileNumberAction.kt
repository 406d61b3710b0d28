/*
 * Handles the step after a mobile-number change request returns tokens. It picks which number to
 * verify, saves that number and the returned tokens through TokenManager, and then opens the
 * VerifyCode route. When the session state asks for the current number to be verified first, the
 * current-verification fields are used and navigateToMobileChangeNewNumberOnVerified is set.
 * Otherwise the edited number is used and navigateToProfileOnAuthenticated is set.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.garvatia.aino.data.model.ApiTokenResponse
import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.utils.TokenManager

import kotlinx.coroutines.CoroutineScope

internal class ChangeMobileNumberAction(
    private val data: ApiTokenResponse,
    private val currentVerificationCountryCode: MutableState<String>,
    private val countryCode: MutableState<String>,
    private val currentVerificationPhone: MutableState<String>,
    private val phone: MutableState<String>,
    private val mySnackBar: StackedSnakbarHostState,
    private val invalidReceivedDataString: String,
    private val tokenManager: TokenManager,
    private val mainNavController: NavHostController
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // This is true only for MOBILE_CHANGE_CURRENT_VERIFICATION_REQUIRED. Every other session
        // state verifies the edited number instead.
        val forCurrentVerification =
            this.data.sessionState == AuthSessionState.MOBILE_CHANGE_CURRENT_VERIFICATION_REQUIRED
        val nextCountryCode = if (forCurrentVerification) {
            currentVerificationCountryCode
        } else {
            countryCode
        }.value
        val nextPhone = if (forCurrentVerification) {
            currentVerificationPhone
        } else {
            phone
        }.value
        // The check runs before any TokenManager call. A blank code or phone therefore only shows
        // the error and leaves the session, the pending context and the tokens unchanged.
        if (nextCountryCode.isBlank() || nextPhone.isBlank()) {
            mySnackBar.showErrorSnackbar(
                title = invalidReceivedDataString,
                duration = StackedSnackbarDuration.Long
            )
            return
        }
        // The session is suspended first, and its result is passed to the route as
        // restoreAuthenticatedSessionOnBack. The pending context and the tokens are written after
        // it. For example, with current fields X and edited fields Y in current-verification mode,
        // X is saved and verified while the mobileChangeNew fields still carry Y.
        val restoreSession = tokenManager.suspendAuthenticatedSession()
        tokenManager.savePendingAuthContext(
            nextCountryCode,
            nextPhone
        )
        tokenManager.updateTokens(this.data)
        // The resend delay defaults to 60 when the response omits it; the user fields always carry the
        // edited number.
        mainNavController.navigate(
            route = Routes.VerifyCode(
                countryCode = nextCountryCode,
                phone = nextPhone,
                verificationResendAvailableIn = this.data.verificationResendAvailableIn ?: 60L,
                restoreAuthenticatedSessionOnBack = restoreSession,
                navigateToProfileOnAuthenticated = !forCurrentVerification,
                mobileChangeNewCountryCode = countryCode.value,
                mobileChangeNewPhone = phone.value,
                navigateToMobileChangeNewNumberOnVerified = forCurrentVerification
            )
        )
    }
}
