/*
 * Registers two routes whose destinations draw no UI of their own: each composes OpenLinkAndLeave
 * with a fixed link, which gets Helper from Koin and the main nav controller, opens the link, then
 * pops the route.
 */
package com.garvatia.aino.kmp.navigation.navgraph

import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.garvatia.aino.kmp.LocalMainNavController
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.platform.Helper
import org.koin.compose.koinInject

// The same pages the phone screen links to; they open in the browser and the route leaves at once.
private const val PRIVACY_POLICY_URL = "https://vendor.example/privacy_policy"
private const val TERMS_AND_CONDITIONS_URL = "https://vendor.example/terms_and_conditions"

fun NavGraphBuilder.privacyPolicyScreen() {
    composable<Routes.PrivacyPolicy> { OpenLinkAndLeave(PRIVACY_POLICY_URL) }
}

fun NavGraphBuilder.termsAndConditionsScreen() {
    composable<Routes.TermsAndConditions> { OpenLinkAndLeave(TERMS_AND_CONDITIONS_URL) }
}

@androidx.compose.runtime.Composable
private fun OpenLinkAndLeave(url: String) {
    val helper = koinInject<Helper>()
    val navController = LocalMainNavController.current
    // Keyed on url, the effect starts once when the destination enters composition, and openLink
    // runs before navigateUp.
    LaunchedEffect(url) {
        helper.openLink(url)
        navController.navigateUp()
    }
}
