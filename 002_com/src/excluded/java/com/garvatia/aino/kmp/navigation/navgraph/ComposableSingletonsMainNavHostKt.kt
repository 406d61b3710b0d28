/*
 * Holds the content lambdas that the main navigation graph registers for its destinations, typed
 * with the receiver and parameter that Compose Navigation's composable builder hands to
 * destination content. Destinations with arguments decode their back stack entry with toRoute into
 * a Routes class, so that class has to be the one the destination was registered under.
 * Destinations without arguments ignore the entry and only call their screen. The product
 * destination also reads the main controller from a composition local.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.garvatia.aino.kmp.LocalMainNavController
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

// Navigation composable wrappers used by the main nav host. Each one renders a
// destination's screen, reading route arguments from the back stack entry where needed.
val signInRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.SignIn>()
        SignInScreen(args.countryCode, args.phone)
    }

/**
 * VerifyCodeScreen gets these eight values by position, so their order must follow the screen's
 * parameter order; two arguments of the same type could be swapped without any compile error.
 */
val verifyCodeRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.VerifyCode>()
        VerifyCodeScreen(
            args.countryCode,
            args.phone,
            args.verificationResendAvailableIn,
            args.restoreAuthenticatedSessionOnBack,
            args.navigateToProfileOnAuthenticated,
            args.mobileChangeNewCountryCode,
            args.mobileChangeNewPhone,
            args.navigateToMobileChangeNewNumberOnVerified
        )
    }

/**
 * The underscore marks the entry as unused; the routes below that take no arguments simply leave
 * the implicit it unread.
 */
val signUpRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { _ ->
        SignUpScreen()
    }

/**
 * The flag from the route is passed to ResetPasswordScreen unchanged; this lambda adds no logic of
 * its own.
 */
val resetPasswordRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.ResetPassword>()
        ResetPasswordScreen(args.restoreAuthenticatedSessionOnBack)
    }

val addBusinessRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        AddBusinessScreen()
    }

/**
 * Named arguments bind firstName and lastName by name, so reordering the screen's parameters
 * cannot silently swap the two names.
 */
val changeAccountInformationRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.ChangeAccountInformation>()
        ChangeAccountInformationScreen(firstName = args.firstName, lastName = args.lastName)
    }

val changePasswordRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        ChangePasswordScreen()
    }

/**
 * This route carries the number the user currently has, which the screen receives as its starting
 * values.
 */
val changeMobileNumberRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.ChangeMobileNumber>()
        ChangeMobileNumberScreen(args.currentCountryCode, args.currentPhone)
    }

val profileRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        ProfileScreen()
    }

val sessionRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        SessionScreen()
    }

/**
 * The subscription and backup routes both hand their businessId straight to the screen; this one
 * binds it by name, backup by position.
 */
val subscriptionRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.Subscription>()
        BusinessSubscriptionScreen(businessId = args.businessId)
    }

val backupRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { backStackEntry ->
        val args = backStackEntry.toRoute<Routes.Backup>()
        BackupScreen(args.businessId)
    }

/**
 * LocalMainNavController.current resolves to the nearest provided value in the composition, so
 * this content depends on that local being set above the nav host; the entry is read through the
 * implicit it.
 */
val productRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        val args = it.toRoute<Routes.Product>()
        val mainController: NavHostController = LocalMainNavController.current
        // The main controller serves as both navigation controllers of the product screen
        ProductScreen(
            mainNavController = mainController,
            navController = mainController,
            productIds = args.productIds,
            openUpdatePrice = args.openUpdatePrice
        )
    }
