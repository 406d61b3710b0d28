/*
 * Sends an operation route to a window launcher supplied through composition, or to in-app
 * navigation when none is supplied.
 */
package com.garvatia.aino.kmp.navigation

import androidx.compose.runtime.staticCompositionLocalOf

val LocalOperationWindowLauncher = staticCompositionLocalOf<((Routes) -> Unit)?> { null }

fun openOperationRoute(
    route: Routes,
    windowLauncher: ((Routes) -> Unit)?,
    navigateInApp: (Routes) -> Unit
) {
    if (windowLauncher != null) windowLauncher(route) else navigateInApp(route)
}
