package com.garvatia.aino.kmp.data.di

import com.garvatia.aino.data.remote.api.BusinessApiService
import com.garvatia.aino.data.remote.api.RootApiService
import com.garvatia.aino.data.remote.api.UserApiService
import com.garvatia.aino.kmp.data.repository.RootRepository
import com.garvatia.aino.kmp.data.repository.RootRepositoryImpl
import com.garvatia.aino.kmp.data.repository.UserRepository
import com.garvatia.aino.kmp.data.repository.UserRepositoryImpl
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
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.printing.DevicePrinterStore
import com.garvatia.aino.utils.TokenManager
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Singles here are built lazily on first lookup rather than at startKoin, so a failing constructor
 * only surfaces when something first asks for it.
 */
val appMainModule: Module = module(createdAtStart = false) {
    appMainModuleDefinitions(this)
}

val appBusinessModule: Module = module(createdAtStart = false) {
}

/**
 * Definition order does not matter because each lambda resolves its dependencies when first
 * called. PreferencesHelper, HttpClient and TokenManager are not declared here, so another module
 * loaded alongside this one must provide them or the first lookup throws.
 */
private fun appMainModuleDefinitions(module: Module) {
    with(module) {
        // One shared store, so every PrinterViewModel sees the same instance.
        single<DevicePrinterStore> { createDevicePrinterStore() }
        // viewModel gives each ViewModelStoreOwner its own instance, kept until that owner is
        // cleared.
        viewModel { createPrinterViewModel() }
        // Its BusinessApiService is declared below; the lazy lookup makes that fine.
        single { createNotificationCoordinator() }

        // All three services receive the same HttpClient instance.
        single { createRootApiService() }
        single { createUserApiService() }
        single { createBusinessApiService() }

        // The binding is to the interface type only, so asking for RootRepositoryImpl directly
        // finds no definition.
        single<RootRepository> { createRootRepository() }
        single<UserRepository> { createUserRepository() }

        viewModel { createUserViewModel() }
        viewModel { createAppUpdateViewModel() }
        viewModel { createBusinessViewModel() }
        viewModel { createAddBusinessViewModel() }
        viewModel { createProfileViewModel() }
        viewModel { createBusinessSubscriptionViewModel() }
        viewModel { createSessionViewModel() }
        viewModel { createBackupViewModel() }

        single { createScreenHelper() }
    }
}

private fun Scope.createDevicePrinterStore(): DevicePrinterStore {
    return DevicePrinterStore(get<PreferencesHelper>())
}

private fun Scope.createPrinterViewModel(): PrinterViewModel {
    return PrinterViewModel(get<DevicePrinterStore>())
}

private fun Scope.createNotificationCoordinator(): NotificationCoordinator {
    return NotificationCoordinator(
        get<BusinessApiService>(),
        get<PreferencesHelper>()
    )
}

private fun Scope.createRootApiService(): RootApiService {
    return RootApiService(
        get<HttpClient>()
    )
}

private fun Scope.createUserApiService(): UserApiService {
    return UserApiService(
        get<HttpClient>()
    )
}

private fun Scope.createBusinessApiService(): BusinessApiService {
    return BusinessApiService(
        get<HttpClient>()
    )
}

private fun Scope.createRootRepository(): RootRepository {
    return RootRepositoryImpl(
        get<RootApiService>()
    )
}

private fun Scope.createUserRepository(): UserRepository {
    return UserRepositoryImpl(
        get<UserApiService>()
    )
}

private fun Scope.createUserViewModel(): UserViewModel {
    return UserViewModel(
        get<RootRepository>(),
        get<UserRepository>()
    )
}

private fun Scope.createAppUpdateViewModel(): AppUpdateViewModel {
    return AppUpdateViewModel(
        get<RootRepository>(),
        get<PreferencesHelper>()
    )
}

private fun Scope.createBusinessViewModel(): BusinessViewModel {
    return BusinessViewModel(
        get<UserRepository>()
    )
}

private fun Scope.createAddBusinessViewModel(): AddBusinessViewModel {
    return AddBusinessViewModel(
        get<UserRepository>()
    )
}

private fun Scope.createProfileViewModel(): ProfileViewModel {
    return ProfileViewModel(
        get<UserRepository>()
    )
}

private fun Scope.createBusinessSubscriptionViewModel(): BusinessSubscriptionViewModel {
    return BusinessSubscriptionViewModel(
        get<UserRepository>()
    )
}

private fun Scope.createSessionViewModel(): SessionViewModel {
    return SessionViewModel(
        get<UserRepository>()
    )
}

private fun Scope.createBackupViewModel(): BackupViewModel {
    return BackupViewModel(
        get<UserRepository>()
    )
}

private fun Scope.createScreenHelper(): ScreenHelper {
    return ScreenHelper(
        get<PreferencesHelper>(),
        get<TokenManager>()
    )
}
