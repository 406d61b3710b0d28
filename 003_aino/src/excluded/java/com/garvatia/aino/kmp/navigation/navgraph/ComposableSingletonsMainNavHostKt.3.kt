/*
 * Turns a navigation back stack entry into one screen call per private composable function. Where
 * a route carries data, toRoute decodes the entry's saved arguments into the matching typed Routes
 * class, and its fields go one by one into the screen's parameters, often under different names.
 * Routes without data call their screen with no arguments. None of these functions holds state of
 * its own. The product destination is the only one that also reads the main navigation controller
 * from a composition local.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.garvatia.aino.kmp.localMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.ui.screen.business.AddBusinessScreen
import com.garvatia.aino.kmp.ui.screen.business.BackupScreen
import com.garvatia.aino.kmp.ui.screen.business.BusinessSubscriptionScreen
import com.garvatia.aino.kmp.ui.screen.dashboard.product.ProductScreen
import com.garvatia.aino.kmp.ui.screen.profile.ProfileScreen
import com.garvatia.aino.kmp.ui.screen.profile.SessionScreen
import com.garvatia.aino.kmp.ui.screen.user.ChangeAccountInformationScreen
import com.garvatia.aino.kmp.ui.screen.user.ChangeMobileNumberScreen
import com.garvatia.aino.kmp.ui.screen.user.ChangePasswordScreen
import com.garvatia.aino.kmp.ui.screen.user.ResetPasswordScreen
import com.garvatia.aino.kmp.ui.screen.user.SignInScreen
import com.garvatia.aino.kmp.ui.screen.user.SignUpScreen
import com.garvatia.aino.kmp.ui.screen.user.VerifyCodeScreen

// Composable destinations of the main navigation graph. Each shows its screen,
// reading the route arguments where the route has them.

object ComposableSingletonsMainNavHostKt {

    /**
     * The country code and phone from the route are passed as initial values of the sign-in
     * screen.
     */
    @Composable
    private fun signInDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.SignIn>()
        SignInScreen(
            initialCountryCode = args.countryCode,
            initialPhone = args.phone,
        )
    }

    /**
     * Eight route fields are forwarded, several renamed on the way. For example,
     * restoreAuthenticatedSessionOnBack becomes navigateBackToAuthenticatedSessionOnBack and
     * navigateToMobileChangeNewNumberOnVerified becomes navigateOnVerifiedWhileMobileChangeFlow,
     * so renaming a field means editing both sides of this mapping.
     */
    @Composable
    private fun verifyCodeDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // toRoute rebuilds the route object from the entry's arguments with that class's
        // serializer. The type given here must therefore be the route this destination is
        // registered under.
        val args = backStackEntry.toRoute<Routes.VerifyCode>()
        VerifyCodeScreen(
            countryCode = args.countryCode,
            phone = args.phone,
            initialVerificationResendAvailableIn = args.verificationResendAvailableIn,
            navigateBackToAuthenticatedSessionOnBack =
            args.restoreAuthenticatedSessionOnBack,
            navigateToProfileOnAuthenticated = args.navigateToProfileOnAuthenticated,
            mobileNumberChangeTargetCountryCode = args.mobileChangeNewCountryCode,
            mobileNumberChangeTargetPhone = args.mobileChangeNewPhone,
            navigateOnVerifiedWhileMobileChangeFlow =
            args.navigateToMobileChangeNewNumberOnVerified,
        )
    }

    @Composable
    private fun signUpDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        SignUpScreen()
    }

    /**
     * Only one flag is read from this route. It reaches the screen under the same renamed
     * parameter that VerifyCode uses.
     */
    @Composable
    private fun resetPasswordDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.ResetPassword>()
        ResetPasswordScreen(
            navigateBackToAuthenticatedSessionOnBack =
            args.restoreAuthenticatedSessionOnBack,
        )
    }

    @Composable
    private fun addBusinessDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        AddBusinessScreen()
    }

    /**
     * First and last name from the route only seed the form's initial values.
     */
    @Composable
    private fun changeAccountInformationDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.ChangeAccountInformation>()
        ChangeAccountInformationScreen(
            initialFirstName = args.firstName,
            initialLastName = args.lastName,
        )
    }

    @Composable
    private fun changePasswordDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        ChangePasswordScreen()
    }

    /**
     * The current number arrives split into country code and phone, the same split that the SignIn
     * and VerifyCode routes use.
     */
    @Composable
    private fun changeMobileNumberDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.ChangeMobileNumber>()
        ChangeMobileNumberScreen(
            currentCountryCode = args.currentCountryCode,
            currentPhone = args.currentPhone,
        )
    }

    @Composable
    private fun profileDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        ProfileScreen()
    }

    @Composable
    private fun sessionDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        SessionScreen()
    }

    /**
     * Subscription and Backup both pass just the business id from their route.
     */
    @Composable
    private fun subscriptionDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.Subscription>()

        BusinessSubscriptionScreen(
            businessId = args.businessId
        )
    }

    @Composable
    private fun backupDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.Backup>()
        // The id is passed by position, so this relies on businessId being BackupScreen's first
        // parameter.
        BackupScreen(args.businessId)
    }

    @Composable
    private fun productDestination(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val args = backStackEntry.toRoute<Routes.Product>()
        // The cast needs the composition local to hold a NavHostController, and any other
        // NavController type throws ClassCastException here. The same controller is then given as
        // both navController and mainNavController, so both parameters of ProductScreen point at
        // the main graph.
        val navController = localMainNavController.current as NavHostController
        // The product ids list and the openUpdatePrice flag are taken unchanged from the Product
        // route.
        ProductScreen(
            navController = navController,
            mainNavController = navController,
            productIds = args.productIds,
            openUpdatePrice = args.openUpdatePrice,
        )
    }
}
