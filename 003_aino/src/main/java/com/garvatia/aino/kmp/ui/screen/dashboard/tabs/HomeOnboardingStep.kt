/*
 * Onboarding steps, with ordinals following declaration order from START to FINISH.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.tabs

internal enum class HomeOnboardingStep {
    START,
    CONTACTS,
    SHAREHOLDERS,
    PRODUCTS,
    BANKING,
    OPENING_BALANCE,
    FINISH,
}
