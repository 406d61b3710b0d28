package com.garvatia.aino.kmp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.Uri
import coil3.disk.DiskCache
import coil3.network.CacheStrategy
import coil3.network.NetworkFetcher
import coil3.network.ktor3.asNetworkClient
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.extetion.div
import com.garvatia.aino.kmp.navigation.navgraph.MainNavHost
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateViewModel
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getCacheDirectory
import com.garvatia.aino.platform.getPlatform
import com.garvatia.aino.platform.observeWebAppUpdates
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okio.Path.Companion.toPath

// Falls back to the default when the stored value is blank or not a known entry.
private fun createLanguageState(
    defaultLanguage: Language,
    languagePref: State<String>
): MutableState<Language> {
    // This local String shadows the State parameter of the same name.
    val languagePref = languagePrefValue(languagePref)
    val initialLanguage = if (languagePref.isBlank()) {
        defaultLanguage
    } else {
        // valueOf throws on an unknown name, which runCatching turns into the default.
        runCatching { Language.valueOf(languagePref) }.getOrDefault(defaultLanguage)
    }
    return mutableStateOf(initialLanguage)
}

/**
 * Same rule as the language state: a blank or unknown stored name gives the default.
 */
private fun createCalendarTypeState(
    defaultCalendarType: CalendarType,
    calendarPref: State<String>
): MutableState<CalendarType> {
    val calendarTypePref = calendarPrefValue(calendarPref)
    val initialCalendarType = if (calendarTypePref.isBlank()) {
        defaultCalendarType
    } else {
        runCatching { CalendarType.valueOf(calendarTypePref) }
            .getOrDefault(defaultCalendarType)
    }
    return mutableStateOf(initialCalendarType)
}

private fun createCurrencyState(
    defaultCurrency: Currency,
    currencyPref: State<String>
): MutableState<Currency> {
    val currencyPref = currencyPrefValue(currencyPref)
    val initialCurrency = if (currencyPref.isBlank()) {
        defaultCurrency
    } else {
        runCatching { Currency.valueOf(currencyPref) }.getOrDefault(defaultCurrency)
    }
    return mutableStateOf(initialCurrency)
}

private fun DisposableEffectScope.observeWebUpdates(
    updateViewModel: AppUpdateViewModel,
    appVersionName: String,
    appBuildNumber: Int
): DisposableEffectResult {
    // An update signal both offers the web update and re-runs the check with the running version
    // and build number.
    val subscription = observeWebAppUpdates {
        updateViewModel.offerWebUpdate()
        updateViewModel.checkForUpdates(appVersionName, appBuildNumber)
    }
    // Calling the returned function ends the subscription when the effect leaves or its keys
    // change, so listeners don't pile up.
    return onDispose {
        subscription()
    }
}

private fun buildImageLoader(
    httpClient: HttpClient,
    context: PlatformContext
): ImageLoader {
    // Fetches Coil Uri requests over the shared Ktor client; CacheStrategy.DEFAULT keeps Coil's
    // standard HTTP caching behaviour.
    return ImageLoader.Builder(context).components {
        add(
            NetworkFetcher.Factory(
                networkClient = { httpClient.asNetworkClient() },
                cacheStrategy = { CacheStrategy.DEFAULT }
            ), Uri::class
        )
    }.apply {
        // No disk cache on web. Elsewhere images go under an "image" subfolder of the cache
        // directory, capped at 10% of the space on its disk.
        if (getPlatform() != Platform.WEB) {
            diskCache {
                DiskCache.Builder()
                    .directory("${getCacheDirectory() / "image"}".toPath())
                    .maxSizePercent(0.10)
                    .build()
            }
        }
    }.build()
}

@Composable
private fun AppContent(
    isPasscodeEnabled: Boolean,
    scope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    skipManualBiometric: MutableState<Boolean>,
    autoBiometricTrigger: MutableState<Boolean>,
    persistedLockoutEnd: Long?,
    isBiometricEnabled: Boolean,
    showSecurityLock: MutableState<Boolean>,
    isOptionalUpdateAvailable: Boolean,
    updateViewModel: AppUpdateViewModel,
    trueString: String,
) {
    // Keyed on the lock inputs, so MainNavHost gets a new unlock lambda whenever one of them
    // changes.
    val unlockApp = remember(
        isPasscodeEnabled,
        scope,
        preferencesHelper,
        skipManualBiometric,
        autoBiometricTrigger,
        persistedLockoutEnd,
        isBiometricEnabled,
        showSecurityLock
    ) {
        {
            // forceUnlock = true marks this as an unlock request, not an ordinary lock.
            lockApp(
                isPasscodeEnabled = isPasscodeEnabled,
                scope = scope,
                skipManualBiometric = skipManualBiometric,
                autoBiometricTrigger = autoBiometricTrigger,
                persistedLockoutEnd = persistedLockoutEnd,
                showSecurityLock = showSecurityLock,
                preferencesHelper = preferencesHelper,
                trueString = trueString,
                isBiometricEnabled = isBiometricEnabled,
                forceUnlock = true
            )
        }
    }
    val openUpdateDialog = remember(updateViewModel) {
        { updateViewModel.openUpdateSheet() }
    }

    MainNavHost(
        unlockApp = unlockApp,
        isPasscodeEnabled = isPasscodeEnabled,
        isOptionalUpdateAvailable = isOptionalUpdateAvailable,
        openUpdateDialog = openUpdateDialog,
    )
}

private fun onBiometricAttempt(
    autoBiometricTrigger: MutableState<Boolean>,
    scope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    attempts: Int,
) {
    // The trigger is cleared at once, before the attempt count is persisted.
    autoBiometricTrigger.value = false
    scope.launch {
        preferencesHelper.setBiometricAttempts(attempts)
    }
}

private fun onLegacyPasscode(
    scope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    legacyPasscode: String,
) {
    scope.launch {
        preferencesHelper.migrateLegacyPasscode(legacyPasscode)
    }
}

private fun onLockoutChanged(
    autoBiometricTrigger: MutableState<Boolean>,
    scope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    persistedLockoutLevel: Int,
    lockoutEndTime: Long,
    lockoutDuration: Long,
) {
    // Cleared at once; the three lockout values below are then written one after another in a
    // single coroutine.
    autoBiometricTrigger.value = false
    scope.launch {
        preferencesHelper.setLockoutEndTime(lockoutEndTime)
        preferencesHelper.setLockoutDuration(lockoutDuration)
        preferencesHelper.setLockoutLevel(persistedLockoutLevel)
    }
}
