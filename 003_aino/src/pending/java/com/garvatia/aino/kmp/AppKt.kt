package com.garvatia.aino.kmp

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import coil3.compose.setSingletonImageLoaderFactory
import com.garvatia.aino.data.model.CalendarType
import com.garvatia.aino.data.model.Currency
import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.extentions.OnPause
import com.garvatia.aino.kmp.extentions.OnResume
import com.garvatia.aino.kmp.navigation.Routes
import com.garvatia.aino.kmp.security.AutoLockBypassManager
import com.garvatia.aino.kmp.security.PasscodeSecurity
import com.garvatia.aino.kmp.ui.model.AppThemeOption
import com.garvatia.aino.kmp.ui.model.AutoLockOption
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateViewModel
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.platform.AppVersionConfig
import com.garvatia.aino.platform.ApplySecureWindowPolicy
import com.garvatia.aino.platform.BiometricAvailability
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.rememberBiometricController
import com.garvatia.aino.platform.setApplicationTitle
import com.garvatia.aino.utils.ClientEnvironment
import com.garvatia.aino.utils.LanguageStore
import com.garvatia.aino.utils.millisecond
import com.garvatia.aino.utils.toDate
import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.first
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import com.garvatia.aino.kmp.navigation.navgraph.MainNavHost

private const val PASSCODE_BIOMETRIC_ENABLED_KEY = "passcode_biometric"

@Composable
fun App(
    operationWindowLauncher: ((Routes) -> Unit)? = null
) {
    val client = koinInject<HttpClient>()
    val preferencesHelper = koinInject<PreferencesHelper>()
    val languageStore = koinInject<LanguageStore>()
    val helper = koinInject<com.garvatia.aino.platform.Helper>()
    val viewModel = koinViewModel<UserViewModel>()
    val updateViewModel = koinViewModel<AppUpdateViewModel>()

    val defaultLanguage = remember { Language.FA }
    val defaultCalendarType = remember { ClientEnvironment.defaultCalendarType }
    val defaultCurrency = remember { ClientEnvironment.defaultCurrency }
    val initialTimeZonePref = remember {
        // Read synchronously so the first frame already uses the stored time zone instead of
        // briefly showing times in the default zone.
        preferencesHelper.getBlockingString("time_zone", "")
    }
    val timeZonePref by preferencesHelper
        .getString("time_zone", initialTimeZonePref)
        .collectAsState(initialTimeZonePref)
    // Reassigned on every recomposition, so the global override always follows the latest
    // collected value of the "time_zone" preference.
    ClientEnvironment.timeZoneOverride = timeZonePref
    val languagePref by preferencesHelper
        .getString("language", defaultLanguage.name)
        .collectAsState(defaultLanguage.name)
    val appThemePreferenceName by preferencesHelper
        .getString("app_theme", AppThemeOption.AUTO.preferenceValue)
        .collectAsState(AppThemeOption.AUTO.preferenceValue)
    val passcodePref by preferencesHelper
        .getString("passcode_enabled", false.toString())
        .collectAsState(false.toString())
    val passcodeBiometricEnabledPref by preferencesHelper
        .getString(PASSCODE_BIOMETRIC_ENABLED_KEY, false.toString())
        .collectAsState(false.toString())
    val authSessionStatePref by preferencesHelper
        .getString("auth_session_state", "")
        .collectAsState("")
    val failedAttemptsPref by preferencesHelper
        .getLong("passcode_failed_attempts", 0L)
        .collectAsState(0L)
    val lockoutUntilPref by preferencesHelper
        .getLong("passcode_lockout_until", 0L)
        .collectAsState(0L)
    val lockoutLevelPref by preferencesHelper
        .getLong("passcode_lockout_level", 0L)
        .collectAsState(0L)
    val lockoutDurationPref by preferencesHelper
        .getLong("passcode_lockout_duration", 0L)
        .collectAsState(0L)
    val calendarPref by preferencesHelper
        .getString("calendar", defaultCalendarType.name)
        .collectAsState(defaultCalendarType.name)
    val currencyPref by preferencesHelper
        .getString("currency", defaultCurrency.name)
        .collectAsState(defaultCurrency.name)
    val financialYearStartPref by preferencesHelper
        .getString("financial_year_start_date", "")
        .collectAsState("")
    val financialYearEndPref by preferencesHelper
        .getString("financial_year_end_date", "")
        .collectAsState("")

    // Keyed on the preference, so a new stored value rebuilds the state. Names that match no entry
    // fall back to the default.
    val languageState = rememberSaveable(languagePref) {
        mutableStateOf(
            Language.entries.firstOrNull { it.name == languagePref } ?: defaultLanguage
        )
    }

    val calendarTypeState = rememberSaveable(calendarPref) {
        mutableStateOf(
            enumValues<CalendarType>().firstOrNull { it.name == calendarPref }
                ?: defaultCalendarType
        )
    }

    val currencyState = rememberSaveable(currencyPref) {
        mutableStateOf(
            enumValues<Currency>().firstOrNull { it.name == currencyPref }
                ?: defaultCurrency
        )
    }

    val financialYearStartDateState = rememberSaveable(financialYearStartPref) {
        // Blank means no financial year is set, which gives a null date rather than a parse
        // attempt.
        mutableStateOf(financialYearStartPref.takeIf { it.isNotBlank() }?.toDate())
    }
    val financialYearEndDateState = rememberSaveable(financialYearEndPref) {
        mutableStateOf(financialYearEndPref.takeIf { it.isNotBlank() }?.toDate())
    }
    val appThemeOptionState = rememberSaveable(appThemePreferenceName) {
        mutableStateOf(AppThemeOption.fromPreference(appThemePreferenceName))
    }

    val passcodeEnabled = passcodePref.toBooleanPref()

    val passcodeBiometricEnabled = passcodeBiometricEnabledPref.toBooleanPref()

    // Clamped to Int so a negative or oversized stored count becomes 0 or Int.MAX_VALUE instead of
    // wrapping.
    val failedAttemptsState = failedAttemptsPref.coerceIn(
        0L,
        Int.MAX_VALUE.toLong()
    ).toInt()

    // Zero or negative means no lockout, which is represented as null.
    val lockUntilState = lockoutUntilPref.takeIf { it > 0L }

    // Levels outside 0..3 are clamped, e.g. a stored 7 becomes 3.
    val lockLevelState = lockoutLevelPref.coerceIn(0L, 3L).toInt()

    val lockDurationState = lockoutDurationPref.takeIf { it > 0L }

    val securityLockVisible = rememberSaveable { mutableStateOf(false) }
    val autoLaunchBiometric = rememberSaveable { mutableStateOf(false) }
    val skipManualBiometric = rememberSaveable { mutableStateOf(false) }
    val biometricController = rememberBiometricController()
    val biometricAvailabilityState = remember { mutableStateOf(BiometricAvailability.UNKNOWN) }
    val coroutineScope = rememberCoroutineScope()
    val trueString = "true"
    val falseString = "false"
    val appVersionState = remember { mutableStateOf(AppVersionConfig.current()) }

    val appVersion = appVersionState.value
    val appVersionName = appVersion.versionName
    val buildNumber = appVersion.buildNumber

    val activeUpdateResponse = updateViewModel.updateResponse.value
    val updateRequired = activeUpdateResponse?.forceUpdate == true
    val hasOptionalUpdate = activeUpdateResponse != null && !updateRequired

    // Secure-window handling applies whenever a passcode is enabled or the lock is showing.
    ApplySecureWindowPolicy(passcodeEnabled || securityLockVisible.value)

    LaunchedEffect(passcodeBiometricEnabled, securityLockVisible.value) {
        // Availability is only queried while biometric unlock is enabled. Re-running when the lock
        // appears picks up hardware or enrolment changes.
        biometricAvailabilityState.value = if (passcodeBiometricEnabled) {
            biometricController.availability()
        } else {
            BiometricAvailability.UNKNOWN
        }
    }

    LaunchedEffect(lockoutUntilPref) {
        // A positive lockout end at or before the current millisecond has expired, so the stored
        // lockout values are cleared.
        if (lockoutUntilPref > 0L && lockoutUntilPref <= millisecond) {
            clearLockoutState(preferencesHelper)
        }
    }

    LaunchedEffect(authSessionStatePref) {
        // A blank session state means no signed-in session, so any lock overlay and pending
        // biometric prompt are dropped.
        if (authSessionStatePref.isBlank()) {
            securityLockVisible.value = false
            autoLaunchBiometric.value = false
            skipManualBiometric.value = false
        }
    }

    LaunchedEffect(
        passcodeBiometricEnabled,
        securityLockVisible.value,
        lockoutUntilPref,
        skipManualBiometric.value
    ) {
        // Leaves autoLaunchBiometric untouched while the lock is hidden, so only a visible lock
        // can switch it on.
        if (!securityLockVisible.value) return@LaunchedEffect
        if (!passcodeBiometricEnabled) {
            autoLaunchBiometric.value = false
            return@LaunchedEffect
        }
        if (skipManualBiometric.value) {
            autoLaunchBiometric.value = false
            return@LaunchedEffect
        }
        // An active passcode lockout is passed on so computeAutoBiometric can hold back the prompt
        // until it ends.
        val lockoutActive = lockoutUntilPref > millisecond
        autoLaunchBiometric.value = computeAutoBiometric(
            passcodeBiometricEnabled,
            skipManualBiometric,
            lockoutActive
        )
    }

    val biometricPromptTitle =
        getString(languageState.value, TextKey.biometric_authentication)
    val biometricPromptSubtitle =
        getString(languageState.value, TextKey.verify_your_identity_to_unlock_the_app)
    val biometricPromptCancel = getString(languageState.value, TextKey.cancel)
    val appTitle = getString(languageState.value, TextKey.aino_accounting)

    LaunchedEffect(languageState.value) {
        languageStore.setLanguage(languageState.value)
    }

    LaunchedEffect(appTitle) {
        setApplicationTitle(appTitle)
    }

    LaunchedEffect(appVersionName, buildNumber) {
        // Any pending downloaded update is loaded before the network check runs.
        updateViewModel.loadPendingUpdateIfNeeded(buildNumber)
        updateViewModel.checkForUpdates(appVersionName, buildNumber)
    }

    DisposableEffect(updateViewModel, appVersionName, buildNumber) {
        onDispose { }
    }

    OnResume {
        val refreshedVersion = AppVersionConfig.current()
        // State is written only on a real change. A change re-keys the update effect above.
        if (refreshedVersion != appVersionState.value) {
            appVersionState.value = refreshedVersion
        }
        updateViewModel.checkForUpdates(
            refreshedVersion.versionName,
            refreshedVersion.buildNumber
        )
    }

    OnPause {
        // Read from the store with first() rather than from collected state, so a change made just
        // before pausing is seen.
        val enabled = preferencesHelper.getString("passcode_enabled", false.toString())
            .first().toBooleanPref()
        if (!enabled) return@OnPause

        val autoLock =
            AutoLockOption.fromPreference(
                preferencesHelper.getString(
                    "passcode_auto_lock",
                    AutoLockOption.DISABLED.preferenceValue
                ).first()
            )
        val now = millisecond
        val bypassAutoLock = AutoLockBypassManager.isBypassActive()
        // Last activity is recorded even when a bypass is active, so timed auto-lock counts from
        // this pause.
        preferencesHelper.setLong("passcode_last_active", now)
        skipManualBiometric.value = false
        // A bypassed pause skips the IMMEDIATE lock and tells the manager that the pause happened.
        if (bypassAutoLock) {
            AutoLockBypassManager.markPauseObserved()
            return@OnPause
        }
        if (autoLock == AutoLockOption.IMMEDIATE) {
            preferencesHelper.setString(
                "passcode_locked",
                trueString
            )
        }
    }

    OnResume {
        // Consumed before the enabled check, so a pending bypass is used up even when the passcode
        // is off.
        val bypassAutoLock = AutoLockBypassManager.consumeBypass()
        val enabled = preferencesHelper.getString("passcode_enabled", falseString)
            .first().toBooleanPref()
        if (!enabled) {
            clearLockPreferences(preferencesHelper, falseString)
            securityLockVisible.value = false
            autoLaunchBiometric.value = false
            return@OnResume
        }
        val now = millisecond
        val configuredPasscode = preferencesHelper.getString("passcode", "").first()
        // A stored flag without a usable passcode turns passcode, biometric and all lock state
        // off, so the user cannot end up behind a lock they can never open.
        if (!PasscodeSecurity.hasConfiguredPasscode(configuredPasscode)) {
            preferencesHelper.setString("passcode_enabled", falseString)
            preferencesHelper.setString(PASSCODE_BIOMETRIC_ENABLED_KEY, falseString)
            preferencesHelper.setString("passcode", "")
            clearLockPreferences(preferencesHelper, falseString)
            securityLockVisible.value = false
            autoLaunchBiometric.value = false
            return@OnResume
        }
        val manualLock =
            preferencesHelper.getString("passcode_manual_lock", falseString)
                .first().toBooleanPref()
        val persistedLock =
            preferencesHelper.getString("passcode_locked", falseString)
                .first().toBooleanPref()
        val autoLockOption = AutoLockOption.fromPreference(
            preferencesHelper.getString(
                "passcode_auto_lock",
                AutoLockOption.DISABLED.preferenceValue
            ).first()
        )
        var lastActive = preferencesHelper.getLong("passcode_last_active", 0L).first()
        // A consumed bypass counts as fresh activity and drops the persisted lock.
        if (bypassAutoLock) {
            preferencesHelper.setLong("passcode_last_active", now)
            preferencesHelper.setString("passcode_locked", falseString)
            lastActive = now
        }
        val lockoutEnd = preferencesHelper.getLong("passcode_lockout_until", 0L).first()
        val hasActiveLockout = lockoutEnd > now
        // Zero means no lockout was set. Only an expired, non-zero end is cleared.
        if (lockoutEnd > 0L && !hasActiveLockout) {
            clearLockoutState(preferencesHelper)
        }
        val autoLockExceeded =
            if (bypassAutoLock) false else autoLockOption.shouldLock(lastActive, now)
        // IMMEDIATE is left out because OnPause already writes "passcode_locked" for it, so
        // persistedLock covers that case. If a bypass was active, the pause skipped that write and
        // the bypass branch above cleared the flag.
        val autoLockTriggered = autoLockOption != AutoLockOption.IMMEDIATE && autoLockExceeded
        // Any one reason locks. For example, no manual lock and no persisted flag, but a timed
        // option whose shouldLock(lastActive, now) is true, still locks.
        val shouldLock = manualLock || persistedLock || autoLockTriggered
        if (!shouldLock) {
            clearLockPreferences(preferencesHelper, falseString)
            securityLockVisible.value = false
            autoLaunchBiometric.value = false
            skipManualBiometric.value = false
            return@OnResume
        }
        if (autoLockTriggered) {
            // Persisting the lock keeps the app locked on a later resume, even after the next
            // pause moves "passcode_last_active" forward.
            preferencesHelper.setString("passcode_locked", trueString)
        }
        securityLockVisible.value = true
        skipManualBiometric.value = false
        autoLaunchBiometric.value = computeAutoBiometric(
            passcodeBiometricEnabled,
            skipManualBiometric,
            hasActiveLockout
        )
    }

    LaunchedEffect(
        securityLockVisible.value,
        autoLaunchBiometric.value,
        biometricAvailabilityState.value
    ) {
        if (!securityLockVisible.value) return@LaunchedEffect
        // The prompt starts only when all three hold: the lock is visible, auto-launch is
        // requested and the platform reports biometrics AVAILABLE.
        val canLaunch = autoLaunchBiometric.value &&
                biometricAvailabilityState.value == BiometricAvailability.AVAILABLE
        if (!canLaunch) return@LaunchedEffect
        launchBiometricAuthentication(
            autoLaunchBiometric,
            biometricAvailabilityState,
            coroutineScope,
            biometricController,
            biometricPromptTitle,
            biometricPromptSubtitle,
            biometricPromptCancel,
            securityLockVisible,
            skipManualBiometric,
            preferencesHelper,
            falseString
        )
    }

    LaunchedEffect(viewModel) {
        viewModel.splash()
    }

    // Coil's singleton image loader uses the app's shared HttpClient.
    setSingletonImageLoaderFactory { context ->
        newImageLoader(context = context, client = client)
    }

    val systemDarkTheme = isSystemInDarkTheme()
    val darkTheme = when (appThemeOptionState.value) {
        AppThemeOption.DARK -> true
        AppThemeOption.LIGHT -> false
        AppThemeOption.AUTO -> systemDarkTheme
    }

    AinoTheme(
        darkTheme,
        languageState.value,
        calendarTypeState.value,
        currencyState.value,
        financialYearStartDateState.value,
        financialYearEndDateState.value
    ) {
        val isMobileDevice = helper.isMobileDevice()
        val mainNavController = rememberNavController()
        val rootNavController = rememberNavController()

        CompositionLocalProvider(
            LocalMainNavController provides mainNavController,
            LocalRootNavController provides rootNavController
        ) {
            MainNavHost(
                navHostController = mainNavController,
                startDestination = if (isMobileDevice) {
                    Routes.Splash
                } else {
                    Routes.NavGraphDashboard
                },
                operationWindowLauncher = operationWindowLauncher,
                modifier = Modifier.fillMaxSize()
            )
        }

        AutoUpdateDialog(
            updateResponse = updateViewModel.updateResponse.value,
            isChecking = updateViewModel.isChecking.value,
            downloadingProgress = updateViewModel.downloadingProgress.value,
            errorMessage = updateViewModel.errorMessage.value,
            isUpdateReady = updateRequired && updateViewModel.isUpdateReady.value,
            onDownloadUpdate = {
                updateViewModel.downloadAndVerifyUpdate()
            },
            onRetry = { updateViewModel.retry() },
            onInstallNow = {
                updateViewModel.installDownloadedUpdate()
            },
            dismissible = hasOptionalUpdate
        )

        // While Splash is the current route, a required update does not yet raise the auth dialog.
        val shouldBlockForUpdate = updateRequired && mainNavController.currentDestination?.hasRoute<Routes.Splash>() != true
        val shouldBlockForSecurityLock = securityLockVisible.value

        if (shouldBlockForUpdate || shouldBlockForSecurityLock) {
            // Seeded once from the persisted values each time this block enters composition. The
            // effect below pushes later changes in.
            val passcodeState = remember {
                AuthDialogState(
                    initialFailedAttempts = failedAttemptsState,
                    initialLockUntil = lockUntilState,
                    initialLevel = lockLevelState,
                    initialDuration = lockDurationState
                )
            }

            LaunchedEffect(failedAttemptsState, lockUntilState, lockLevelState, lockDurationState) {
                passcodeState.syncPersisted(
                    failedAttempts = failedAttemptsState,
                    lockUntil = lockUntilState,
                    level = lockLevelState,
                    duration = lockDurationState
                )
            }

            AuthRequiredDialog(
                dialogState = passcodeState,
                preferences = preferencesHelper,
                securityLockVisible = securityLockVisible,
                manualLockSkipBiometric = skipManualBiometric,
                passcodeEnabled = passcodeEnabled,
                passcodeBiometricEnabled = passcodeBiometricEnabled,
                blockBackNavigation = shouldBlockForUpdate || shouldBlockForSecurityLock,
                biometricAvailability = biometricAvailabilityState.value,
                onRequestBiometricVerification = {
                    autoLaunchBiometric.value = true
                },
                onConfigurationChanged = { level, until, duration ->
                    applyConfigurationToPreferences(
                        level = level,
                        lockUntil = until,
                        lockDuration = duration,
                        updateState = passcodeState
                    )
                },
                onClearLockout = {
                    applyConfigurationToPreferences(
                        level = 0,
                        lockUntil = null,
                        lockDuration = null,
                        updateState = passcodeState
                    )
                }
            ) {
                Box(modifier = Modifier.fillMaxSize())
            }
        }

        // A required update covers the whole app with a dialog that ignores back presses and
        // outside taps.
        if (updateRequired) {
            val blockProps = remember {
                DialogProperties(
                    dismissOnBackPress = false,
                    dismissOnClickOutside = false,
                    usePlatformDefaultWidth = false
                )
            }

            Dialog(
                onDismissRequest = {},
                properties = blockProps
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background)
                )
            }
        }

    }
}
