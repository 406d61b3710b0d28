/*
 * Finishes a successful code verification: it stores the returned tokens or session state, shows a
 * done indicator, waits briefly, then routes navigation by the session state in the response. The
 * caller must pass a State.Success with non-null data, because the cast and the !! throw
 * otherwise. The boolean flags and the phone values decide which back-stack entries are popped and
 * whether a mobile-number change goes on to a second verification or ends at Profile.
 */
package com.garvatia.aino.kmp.ui.screen.user

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.garvatia.aino.data.model.AuthSessionState
import com.garvatia.aino.data.model.State
import com.garvatia.aino.data.model.VerifyDataResponse
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnackbarDuration
import com.garvatia.aino.kmp.ui.component.snackbar.StackedSnakbarHostState
import com.garvatia.aino.utils.TokenManager
import kotlinx.coroutines.delay

internal suspend fun handleVerifyCodeResult(
    isDoneLoading: MutableState<Boolean>,
    state: State<VerifyDataResponse>,
    tokenManager: TokenManager,
    isDone: MutableState<Boolean>,
    mainNavController: NavHostController,
    restoreAuthenticatedSessionOnBack: Boolean,
    navigateToMobileChangeNewNumberOnVerified: Boolean,
    mobileChangeNewCountryCode: String,
    mobileChangeNewPhone: String,
    navigateToProfileOnAuthenticated: Boolean,
    mySnackBar: StackedSnakbarHostState,
    mobileNumberChangedSuccessfullyString: String,
    countryCode: String,
    phone: String,
    verificationResendAvailableIn: Long
) {
    // Loading is cleared before isDone is set, so the screen moves from spinner to done state.
    isDoneLoading.value = false
    val data = (state as State.Success<VerifyDataResponse>).data!!
    // A token response takes precedence; the session state is stored on its own only when no
    // tokens came back.
    data.tokenResponse?.let {
        tokenManager.updateTokens(it)
    } ?: run {
        tokenManager.updateSessionState(data.sessionState)
    }

    isDone.value = true
    // The 800 ms pause lets the done state show before navigation leaves this screen.
    delay(800L)
    when (data.sessionState) {
        AuthSessionState.PASSWORD_RESET_PASSWORD_REQUIRED -> {
            mainNavController.navigate(Routes.ResetPassword(restoreAuthenticatedSessionOnBack)) {
                if (restoreAuthenticatedSessionOnBack) {
                    // Pops back to and including this verify-code entry, so Back from reset
                    // password does not return to the code screen.
                    popUpTo(Routes.VerifyCode(countryCode, phone, verificationResendAvailableIn, true)) {
                        inclusive = true
                    }
                } else {
                    // Without the flag, everything above the phone screen is dropped and the phone
                    // screen stays.
                    popUpTo(Routes.Phone)
                }
            }
        }

        AuthSessionState.SIGN_UP_PROFILE_REQUIRED -> {
            mainNavController.navigate(Routes.SignUp) {
                popUpTo(Routes.Phone)
            }
        }

        AuthSessionState.MOBILE_CHANGE_VERIFICATION_REQUIRED -> {
            val mobileChangeVerificationResponse = data.tokenResponse
            // All four conditions must hold to verify the new number; if any fails, the screen
            // just goes back.
            if (
                navigateToMobileChangeNewNumberOnVerified &&
                mobileChangeVerificationResponse != null &&
                mobileChangeNewCountryCode.isNotBlank() &&
                mobileChangeNewPhone.isNotBlank()
            ) {
                // The new number is saved as the pending context before its own verification
                // screen opens.
                tokenManager.savePendingAuthContext(mobileChangeNewCountryCode, mobileChangeNewPhone)
                mainNavController.navigate(
                    Routes.VerifyCode(
                        countryCode = mobileChangeNewCountryCode,
                        phone = mobileChangeNewPhone,
                        verificationResendAvailableIn = mobileChangeVerificationResponse.verificationResendAvailableIn
                            ?: 60L,
                        restoreAuthenticatedSessionOnBack = restoreAuthenticatedSessionOnBack,
                        navigateToProfileOnAuthenticated = true,
                    )
                ) {
                    popUpTo(
                        Routes.VerifyCode(
                            countryCode = countryCode,
                            phone = phone,
                            verificationResendAvailableIn = verificationResendAvailableIn,
                            restoreAuthenticatedSessionOnBack = restoreAuthenticatedSessionOnBack,
                            navigateToProfileOnAuthenticated = navigateToProfileOnAuthenticated,
                            mobileChangeNewCountryCode = mobileChangeNewCountryCode,
                            mobileChangeNewPhone = mobileChangeNewPhone,
                            navigateToMobileChangeNewNumberOnVerified = navigateToMobileChangeNewNumberOnVerified,
                        )
                    ) {
                        // Removes the first verify-code screen, so Back from the new-number screen
                        // skips it.
                        inclusive = true
                    }
                }
            } else {
                mainNavController.navigateUp()
            }
        }

        AuthSessionState.AUTHENTICATED -> {
            if (navigateToProfileOnAuthenticated) {
                // Shown only on the path that completes a number change.
                mySnackBar.showSuccessSnackbar(
                    title = mobileNumberChangedSuccessfullyString,
                    duration = StackedSnackbarDuration.Short
                )
                mainNavController.navigate(Routes.Profile) {
                    // Non-inclusive pop plus launchSingleTop clears screens above an existing
                    // Profile and reuses it instead of stacking a second copy.
                    popUpTo(Routes.Profile) { inclusive = false }
                    launchSingleTop = true
                }
            } else {
                mainNavController.navigateUp()
            }
        }

        else -> {
            // Any other session state simply leaves the screen.
            mainNavController.navigateUp()
        }
    }
}
