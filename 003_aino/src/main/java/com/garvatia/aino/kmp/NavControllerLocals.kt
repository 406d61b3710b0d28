/*
 * Declares the composition locals through which screens reach each navigation host, with lowercase
 * aliases for three of them.
 */
package com.garvatia.aino.kmp

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.navigation.NavHostController

/**
 * Reading any of these without a provider fails at once with the given message, rather than
 * silently using a wrong controller.
 */
val LocalMainNavController = staticCompositionLocalOf<NavHostController> {
    error("No Main NavController provided")
}
/**
 * On the JVM both properties would get the getter name getLocalMainNavController. The JvmName
 * keeps the alias from clashing, and the same holds for the other two aliases.
 */
@get:JvmName("localMainNavControllerAlias")
val localMainNavController = LocalMainNavController

/**
 * These are static locals: providing a new controller recomposes everything below the provider,
 * not only its readers.
 */
val LocalRootNavController = staticCompositionLocalOf<NavHostController> {
    error("No Root NavController provided")
}

val LocalDashboardNavController = staticCompositionLocalOf<NavHostController> {
    error("No Dashboard NavController provided")
}
@get:JvmName("localDashboardNavControllerAlias")
val localDashboardNavController = LocalDashboardNavController

val LocalHomeNavController = staticCompositionLocalOf<NavHostController> {
    error("No Home NavController provided")
}
@get:JvmName("localHomeNavControllerAlias")
val localHomeNavController = LocalHomeNavController

val LocalBrowseNavController = staticCompositionLocalOf<NavHostController> {
    error("No Browse NavController provided")
}

val LocalBusinessNavController = staticCompositionLocalOf<NavHostController> {
    error("No Business NavController provided")
}
