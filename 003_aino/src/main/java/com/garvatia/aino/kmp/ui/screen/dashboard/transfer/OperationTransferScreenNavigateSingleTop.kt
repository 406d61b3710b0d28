/*
 * Navigation options that set launchSingleTop, so an already-top destination isn't stacked twice.
 */
package com.garvatia.aino.kmp.ui.screen.dashboard.transfer

import androidx.navigation.NavOptionsBuilder

private val navigateSingleTop: NavOptionsBuilder.() -> Unit = { launchSingleTop = true }
