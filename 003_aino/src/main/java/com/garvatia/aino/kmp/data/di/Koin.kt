/*
 * Starts Koin with the platform module plus the shared and app modules. The currency module is
 * built with no arguments, so it reads both values from preferences.
 */
package com.garvatia.aino.kmp.data.di

import com.garvatia.aino.data.di.sharedBusinessModule
import com.garvatia.aino.data.di.sharedMainModule
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module

fun initKoin(
    platformModule: Module,
    configure: KoinApplication.() -> Unit = {},
) = startKoin {
    // With overrides disallowed, two modules declaring the same definition make startup fail.
    allowOverride(false)
    configure()
    modules(appKoinModules(platformModule))
}

fun appKoinModules(platformModule: Module): List<Module> {
    return listOf(
        platformModule,
        sharedMainModule,
        appMainModule,
        sharedBusinessModule(),
        appBusinessModule,
        currencyModule(),
    )
}
