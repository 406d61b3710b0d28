package com.garvatia.aino.kmp.data.di

import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.data.remote.api.RootApiService
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.kmp.data.repository.RootRepository
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.navigation.ScreenHelper
import com.garvatia.aino.kmp.notifications.NotificationCoordinator
import com.garvatia.aino.kmp.ui.viewmodel.AddBusinessViewModel
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BackupViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BusinessSubscriptionViewModel
import com.garvatia.aino.kmp.ui.viewmodel.BusinessViewModel
import com.garvatia.aino.kmp.ui.viewmodel.PrinterViewModel
import com.garvatia.aino.kmp.ui.viewmodel.ProfileViewModel
import com.garvatia.aino.kmp.ui.viewmodel.SessionViewModel
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.printing.DevicePrinterStore
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

// Registers the app's main Koin definitions: singletons and view model factories.
private val appMainModule = module {
    // Printer data store instance
    single { DevicePrinterStore() }
    // Printer view model instance
    viewModel { PrinterViewModel(get(), get(), get(), get(), null) }
    single { NotificationCoordinator(get()) }
    // One shared instance, built on first request.
    single { RootApiService(get()) }
    single { UserApiService(get()) }
    single { BusinessApiService(get()) }
    single { RootRepository(get()) }
    single { UserRepository(get()) }

    // Each owner gets its own instance, kept for the life of its ViewModel store.
    viewModel { UserViewModel(get()) }
    viewModel { AppUpdateViewModel(get()) }

    // Each get() is matched by parameter type; a type missing from every loaded module throws when
    // this view model is created.
    viewModel { BusinessViewModel(get(), get(), get(), get()) }

    viewModel { AddBusinessViewModel(get()) }
    viewModel { ProfileViewModel(get()) }
    viewModel { BusinessSubscriptionViewModel(get()) }
    viewModel { SessionViewModel(get()) }
    viewModel { BackupViewModel(get()) }

    // Declaration order doesn't matter, because Koin resolves lazily, so earlier definitions may
    // depend on this one.
    single { ScreenHelper() }
}
