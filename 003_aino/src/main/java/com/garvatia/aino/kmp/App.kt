/*
 * Hosts the root composable. App collects settings and passcode keys from PreferencesHelper as
 * flows, turns them into Compose state for the theme, and draws a lock overlay and update sheets
 * over the main navigation host. Locking uses three shared MutableState flags: lock visible,
 * auto-launch biometric, and skip manual biometric. lockApp, resetLockState, the pause and resume
 * handlers and several LaunchedEffects all read and write these flags. Stored keys such as
 * passcode_locked, passcode_manual_lock and passcode_last_active carry a lock across pauses and
 * restarts. On pause the last-active time is written, and on resume those keys decide whether the
 * overlay shows and whether a biometric prompt starts.
 */
package com.garvatia.aino.kmp

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garvatia.aino.data.model.Platform
import com.garvatia.aino.kmp.ui.component.AinoModalBottomSheet
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateViewModel
import com.garvatia.aino.platform.Helper
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.platform.getPlatform
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.garvatia.aino.platform.BiometricAvailability
import com.garvatia.aino.platform.BiometricController
import com.garvatia.aino.platform.BiometricPromptConfig
import com.garvatia.aino.platform.BiometricResult
import com.garvatia.aino.utils.millisecond
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.CompositionLocalProvider
import com.garvatia.aino.kmp.navigation.LocalOperationWindowLauncher
import com.garvatia.aino.kmp.security.PasscodeSecurity
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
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
import com.garvatia.aino.kmp.ui.model.AppThemeOption
import com.garvatia.aino.kmp.ui.model.AutoLockOption
import com.garvatia.aino.kmp.ui.theme.AinoTheme
import com.garvatia.aino.kmp.ui.utils.getString
import com.garvatia.aino.kmp.ui.viewmodel.UserViewModel
import com.garvatia.aino.platform.AppVersionConfig
import com.garvatia.aino.platform.ApplySecureWindowPolicy
import com.garvatia.aino.platform.rememberBiometricController
import com.garvatia.aino.platform.setApplicationTitle
import com.garvatia.aino.utils.ClientEnvironment
import com.garvatia.aino.utils.LanguageStore
import com.garvatia.aino.utils.toDate
import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.first
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import com.garvatia.aino.kmp.navigation.navgraph.MainNavHost
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.Uri
import coil3.disk.DiskCache
import coil3.network.CacheStrategy
import coil3.network.NetworkFetcher
import coil3.network.ktor3.asNetworkClient
import com.garvatia.aino.extetion.div
import com.garvatia.aino.platform.getCacheDirectory
import com.garvatia.aino.platform.observeWebAppUpdates
import okio.Path.Companion.toPath
import androidx.compose.foundation.layout.ColumnScope
import com.garvatia.aino.data.model.AppUpdateResponse
import com.garvatia.aino.kmp.ui.component.AinoBottomSheetDismissAction
import com.garvatia.aino.kmp.ui.component.UpdateAvailableSheetContent
import com.garvatia.aino.kmp.ui.component.UpdateCompletedSheetContent
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateInstallState

/**
 * Drives two modal sheets from AppUpdateViewModel state. The update-available sheet only opens
 * while the update-completed sheet is hidden, so the two are never shown together.
 */
@Composable
private fun UpdateBottomSheets(
    updateViewModel: AppUpdateViewModel,
    helper: Helper,
    isUpdateRequired: Boolean
) {
    val updateResponse = updateViewModel.updateResponse.value
    val updateUrl = updateResponse?.updateUrl
    val installState = updateViewModel.installState.value
    val platform = getPlatform()
    // On web the update action is always enabled. On other platforms it needs a non-blank update
    // URL, so a null or "  " URL disables it.
    val isUpdateActionEnabled = when (platform) {
        Platform.WEB -> true
        else ->
            updateUrl != null && updateUrl.isNotBlank()
    }
    // In-app install needs the WIN or MAC platform and a URL that names a JSON manifest. For
    // example, "app/latest.json?v=3" qualifies and "app/setup.exe" does not.
    val canRunInAppInstall = updateUrl != null && isDesktopUpdateManifestUrl(updateUrl) &&
        (platform == Platform.WIN || platform == Platform.MAC)
    // A required update or a running install keeps the update sheet open.
    val blockDismissal = (isUpdateRequired && isUpdateActionEnabled) ||
        installState.isRunning
    // Read from view-model state, so recomposition follows its changes.
    val showUpdatedSheet = updateViewModel.showUpdatedSheet.value
    // Keyed on the view model so the sheet gets the same callback instance across recompositions.
    val dismissUpdatedSheet = remember(updateViewModel) {
        { updateViewModel.dismissUpdatedSheet() }
    }
    AinoModalBottomSheet(
        visible = showUpdatedSheet,
        onDismissed = dismissUpdatedSheet,
        containerColor = MaterialTheme.colorScheme.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) { dismiss ->
        UpdateCompletedSheetBody(updateViewModel = updateViewModel, dismissSheetAction = dismiss)
    }
    // Both the view model's flag and a non-null response are needed. The completed sheet takes
    // precedence.
    val showSheet = !showUpdatedSheet &&
        updateViewModel.showUpdateSheet.value && updateResponse != null
    val sheetContainerColor = MaterialTheme.colorScheme.surface
    // A blocked sheet gets no drag handle. A required update whose action is disabled (no URL off
    // web) is not blocked, so it keeps its handle and stays dismissible.
    val sheetDragHandle: (@Composable () -> Unit)? = if (blockDismissal) {
        null
    } else {
        { BottomSheetDefaults.DragHandle() }
    }
    // Keyed on blockDismissal so the closure sees the current value. While blocked, a dismissal
    // never reaches the view model.
    val dismissUpdateSheet = remember(blockDismissal, updateViewModel) {
        {
            if (!blockDismissal) {
                updateViewModel.dismissUpdateSheet(true)
            }
        }
    }
    // Any move to SheetValue.Hidden is refused while blocked, and every other target is accepted.
    // This is the same test as canChangeUpdateSheetState.
    val onUpdateSheetValueChange = remember(blockDismissal) {
        { targetValue: SheetValue ->
            !blockDismissal || targetValue != SheetValue.Hidden
        }
    }
    AinoModalBottomSheet(
        visible = showSheet,
        onDismissed = dismissUpdateSheet,
        containerColor = sheetContainerColor,
        dragHandle = sheetDragHandle,
        confirmValueChange = onUpdateSheetValueChange
    ) { dismiss ->
        if (updateResponse != null) {
            // The null check lets the local val be smart-cast to a non-null response inside the
            // content lambda.
            UpdateAvailableSheetBody(
                updateResponse = updateResponse,
                installState = installState,
                blockUpdateDismissal = blockDismissal,
                isUpdateRequired = isUpdateRequired,
                updateEnabled = isUpdateActionEnabled,
                currentPlatform = platform,
                updateViewModel = updateViewModel,
                inAppUpdateEnabled = canRunInAppInstall,
                helper = helper,
                dismissSheetAction = dismiss
            )
        }
    }
}

/**
 * Query and fragment are stripped before the suffix test. For example, "app.JSON?v=2#top" becomes
 * "app.JSON", which matches because the comparison ignores case.
 */
private fun isDesktopUpdateManifestUrl(value: String): Boolean {
    val normalized = value.substringBefore('?').substringBefore('#').trim()
    return normalized.endsWith(".json", ignoreCase = true)
}

/**
 * Only a case-insensitive "true" counts. null, blank or any other text gives false.
 */
private fun String?.toBooleanPref() = this?.equals("true", ignoreCase = true) ?: false

/**
 * Produces the strings that toBooleanPref reads back.
 */
private fun Boolean.toPrefString() = if (this) "true" else "false"

/**
 * Zeroes all four lockout keys. App treats 0 as no lockout: lockout-until and duration become null
 * through takeIf { it > 0L }, and 0 is never later than now.
 */
internal suspend fun clearLockoutState(preferencesHelper: PreferencesHelper) {
    preferencesHelper.setLong(
        key = "passcode_failed_attempts",
        value = 0L
    )
    preferencesHelper.setLong(
        key = "passcode_lockout_until",
        value = 0L
    )
    preferencesHelper.setLong(
        key = "passcode_lockout_level",
        value = 0L
    )
    preferencesHelper.setLong(
        key = "passcode_lockout_duration",
        value = 0L
    )
}

/**
 * Blank input returns default without calling enumValueOf. An unknown name throws inside
 * runCatching and also yields default.
 */
private inline fun <reified T : Enum<T>> String.toEnumOrDefault(default: T): T {
    if (this.isBlank()) {
        return default
    }
    return runCatching { enumValueOf<T>(this) }.getOrDefault(default)
}

private fun lockoutDurationMillis(lockoutDurationPref: State<Long>): Long {
    return lockoutDurationPref.value
}

private fun calendarValue(calendarPref: State<String>): String {
    return calendarPref.value
}

private fun currencyValue(currencyPref: State<String>): String {
    return currencyPref.value
}

private fun financialYearStartValue(financialYearStartPref: State<String>): String {
    return financialYearStartPref.value
}

private fun financialYearEndValue(financialYearEndPref: State<String>): String {
    return financialYearEndPref.value
}

/**
 * Auto-launch is allowed only when biometrics are on, no lockout is running and the skip flag is
 * false; any one failing returns false. It takes the MutableState, so it reads the flag's current
 * value at call time.
 */
private fun computeAutoBiometric(
    isBiometricEnabled: Boolean,
    skipManualBiometric: MutableState<Boolean>,
    lockoutActive: Boolean
): Boolean {
    if (!isBiometricEnabled) return false
    if (lockoutActive) return false
    if (skipManualBiometric.value) return false
    return true
}

/**
 * Unlocks in storage. It sets both lock flags to falseValue, stamps last-active with the current
 * millisecond so any timed auto-lock measures from this point, then zeroes the lockout keys.
 */
internal suspend fun clearLockPreferences(preferencesHelper: PreferencesHelper, falseValue: String) {
    preferencesHelper.setString("passcode_locked", falseValue)
    preferencesHelper.setString("passcode_manual_lock", falseValue)
    preferencesHelper.setLong("passcode_last_active", millisecond)
    clearLockoutState(preferencesHelper)
}

/**
 * The three in-memory flags are cleared synchronously, while the preference writes run later in
 * the launched coroutine. The overlay therefore hides before storage is updated.
 */
private fun resetLockState(
    scope: CoroutineScope,
    autoBiometricTrigger: MutableState<Boolean>,
    showSecurityLock: MutableState<Boolean>,
    skipManualBiometric: MutableState<Boolean>,
    preferencesHelper: PreferencesHelper,
    falseValue: String
) {
    scope.launch {
        clearLockPreferences(preferencesHelper, falseValue)
    }
    autoBiometricTrigger.value = false
    showSecurityLock.value = false
    skipManualBiometric.value = false
}

/**
 * The unlock path for a successful biometric result. It delegates wholly to resetLockState.
 */
private fun onUnlockSuccess(
    scope: CoroutineScope,
    autoBiometricTrigger: MutableState<Boolean>,
    showSecurityLock: MutableState<Boolean>,
    skipManualBiometric: MutableState<Boolean>,
    preferencesHelper: PreferencesHelper,
    falseValue: String
) {
    resetLockState(
        scope = scope,
        autoBiometricTrigger = autoBiometricTrigger,
        showSecurityLock = showSecurityLock,
        skipManualBiometric = skipManualBiometric,
        preferencesHelper = preferencesHelper,
        falseValue = falseValue
    )
}

/**
 * Returns at once without a passcode. The lock keys are written in a coroutine, while the
 * in-memory flags change immediately. A manual lock sets the skip flag and never auto-launches
 * biometrics. An automatic lock auto-launches unless a stored lockout end is still in the future.
 */
private fun lockApp(
    isPasscodeEnabled: Boolean,
    scope: CoroutineScope,
    skipManualBiometric: MutableState<Boolean>,
    autoBiometricTrigger: MutableState<Boolean>,
    persistedLockoutEnd: Long?,
    showSecurityLock: MutableState<Boolean>,
    preferencesHelper: PreferencesHelper,
    trueValue: String,
    isBiometricEnabled: Boolean,
    manual: Boolean
) {
    if (!isPasscodeEnabled) return
    scope.launch {
        preferencesHelper.setString("passcode_locked", trueValue)
        preferencesHelper.setString("passcode_manual_lock", manual.toPrefString())
        preferencesHelper.setLong("passcode_last_active", millisecond)
    }
    skipManualBiometric.value = manual
    if (manual) {
        autoBiometricTrigger.value = false
    } else {
        // A null end or one at or before now means no active lockout. For example, an end at now +
        // 30000 gives true.
        val lockoutActive = persistedLockoutEnd?.let { it > millisecond } == true
        // skipManualBiometric was just set to false (manual is false here), so only the biometric
        // setting and the lockout decide the result.
        autoBiometricTrigger.value = computeAutoBiometric(isBiometricEnabled, skipManualBiometric, lockoutActive)
    }
    showSecurityLock.value = true
}

/**
 * Clears the trigger first, so the effect keyed on it restarts and returns early instead of
 * prompting twice. Nothing happens unless availability is AVAILABLE.
 */
private fun launchBiometricAuthentication(
    autoBiometricTrigger: MutableState<Boolean>,
    biometricAvailability: MutableState<BiometricAvailability>,
    scope: CoroutineScope,
    biometricController: BiometricController,
    biometricTitle: String,
    biometricSubtitle: String,
    biometricCancel: String,
    showSecurityLock: MutableState<Boolean>,
    skipManualBiometric: MutableState<Boolean>,
    preferencesHelper: PreferencesHelper,
    falseValue: String
) {
    autoBiometricTrigger.value = false
    if (biometricAvailability.value != BiometricAvailability.AVAILABLE) return
    scope.launch {
        val result = biometricController.authenticate(
            BiometricPromptConfig(
                title = biometricTitle,
                subtitle = biometricSubtitle,
                negativeButtonText = biometricCancel
            )
        )
        // Only Success unlocks. Canceled and Failed leave the lock overlay showing with all flags
        // unchanged.
        when (result) {
            BiometricResult.Success -> {
                // Runs on the same scope, so onUnlockSuccess launches its preference writes as a
                // further coroutine.
                onUnlockSuccess(
                    scope = scope,
                    autoBiometricTrigger = autoBiometricTrigger,
                    showSecurityLock = showSecurityLock,
                    skipManualBiometric = skipManualBiometric,
                    preferencesHelper = preferencesHelper,
                    falseValue = falseValue
                )
            }
            BiometricResult.Canceled -> {}
            is BiometricResult.Failed -> {}
        }
    }
}

/**
 * Wraps MainNavHost with a manual-lock callback and an update-sheet opener. It uses a fresh nav
 * controller from rememberNavController.
 */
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
    // Invokes lockApp with manual = true. It is remembered on the inputs lockApp reads, so a new
    // lockout end or passcode setting rebuilds the closure.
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
            lockApp(
                isPasscodeEnabled = isPasscodeEnabled,
                scope = scope,
                skipManualBiometric = skipManualBiometric,
                autoBiometricTrigger = autoBiometricTrigger,
                persistedLockoutEnd = persistedLockoutEnd,
                showSecurityLock = showSecurityLock,
                preferencesHelper = preferencesHelper,
                trueValue = trueString,
                isBiometricEnabled = isBiometricEnabled,
                manual = true
            )
        }
    }
    val openUpdateDialog = remember(updateViewModel) {
        { updateViewModel.openUpdateSheet() }
    }

    MainNavHost(
        navHostController = rememberNavController(),
        onManualLock = unlockApp,
        isPasscodeEnabled = isPasscodeEnabled,
        isOptionalUpdateAvailable = isOptionalUpdateAvailable,
        onOptionalUpdateClick = openUpdateDialog,
    )
}

/**
 * Read for the collected biometric setting and cleared to false in OnResume when no passcode is
 * configured.
 */
private const val PASSCODE_BIOMETRIC_ENABLED_KEY = "passcode_biometric"

/**
 * operationWindowLauncher may be null and is passed unchanged to MainNavHost.
 */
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
    // A blocking read once per composition lifetime, so the first frame already has the stored
    // time zone rather than an empty default.
    val initialTimeZonePref = remember {
        preferencesHelper.getBlockingString("time_zone", "")
    }
    val timeZonePref by preferencesHelper
        .getString("time_zone", initialTimeZonePref)
        .collectAsState(initialTimeZonePref)
    // Assigned on every recomposition, which keeps the global override in step with the collected
    // preference.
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

    // Keyed on the raw preference string, so a stored change replaces the state. Names that match
    // no entry fall back to Language.FA.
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

    // Blank strings become null and never reach toDate.
    val financialYearStartDateState = rememberSaveable(financialYearStartPref) {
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

    // Clamps into the Int range. A negative stored count becomes 0, and a value above
    // Int.MAX_VALUE becomes Int.MAX_VALUE.
    val failedAttemptsState = failedAttemptsPref.coerceIn(
        0L,
        Int.MAX_VALUE.toLong()
    ).toInt()

    // 0 or a negative value means no lockout and maps to null. The same rule is used for the
    // duration below.
    val lockUntilState = lockoutUntilPref.takeIf { it > 0L }

    // Level is clamped to 0..3, so a stored 7 becomes 3 and -1 becomes 0.
    val lockLevelState = lockoutLevelPref.coerceIn(0L, 3L).toInt()

    val lockDurationState = lockoutDurationPref.takeIf { it > 0L }

    // Saveable, so the overlay and biometric flags survive state restoration. startResume below is
    // plain remember.
    val securityLockVisible = rememberSaveable { mutableStateOf(false) }
    val autoLaunchBiometric = rememberSaveable { mutableStateOf(false) }
    val skipManualBiometric = rememberSaveable { mutableStateOf(false) }
    // True until the first pause: a start follows no pause, so no pause has written its lock.
    val startResume = remember { mutableStateOf(true) }
    val biometricController = rememberBiometricController()
    // Stays UNKNOWN until the biometric effect asks the controller, and again whenever biometrics
    // are off.
    val biometricAvailabilityState = remember { mutableStateOf(BiometricAvailability.UNKNOWN) }
    val coroutineScope = rememberCoroutineScope()
    val trueString = "true"
    val falseString = "false"
    // Held in state so OnResume can replace it. A new version or build re-keys the update-check
    // effect.
    val appVersionState = remember { mutableStateOf(AppVersionConfig.current()) }

    val appVersion = appVersionState.value
    val appVersionName = appVersion.versionName
    val buildNumber = appVersion.buildNumber

    val activeUpdateResponse = updateViewModel.updateResponse.value
    // forceUpdate true makes the update required. Any other non-null response counts as optional.
    val updateRequired = activeUpdateResponse?.forceUpdate == true
    val hasOptionalUpdate = activeUpdateResponse != null && !updateRequired

    // The secure window policy is on whenever a passcode is enabled or the overlay shows.
    ApplySecureWindowPolicy(passcodeEnabled || securityLockVisible.value)

    // Re-queries the controller each time the overlay toggles or the biometric setting changes.
    LaunchedEffect(passcodeBiometricEnabled, securityLockVisible.value) {
        biometricAvailabilityState.value = if (passcodeBiometricEnabled) {
            biometricController.availability()
        } else {
            BiometricAvailability.UNKNOWN
        }
    }

    // A stored lockout end that has passed is wiped on load. For example, until = 1000 with now =
    // 2000 zeroes all four lockout keys.
    LaunchedEffect(lockoutUntilPref) {
        if (lockoutUntilPref > 0L && lockoutUntilPref <= millisecond) {
            clearLockoutState(preferencesHelper)
        }
    }

    // A blank session state drops the in-memory lock flags. The stored lock keys are left
    // untouched here.
    LaunchedEffect(authSessionStatePref) {
        if (authSessionStatePref.isBlank()) {
            securityLockVisible.value = false
            autoLaunchBiometric.value = false
            skipManualBiometric.value = false
        }
    }

    // Recomputes auto-launch while the overlay shows. A changed lockout end re-keys this effect,
    // so biometrics can resume once an expiry updates the stored value.
    LaunchedEffect(
        passcodeBiometricEnabled,
        securityLockVisible.value,
        lockoutUntilPref,
        skipManualBiometric.value
    ) {
        if (!securityLockVisible.value) return@LaunchedEffect
        if (!passcodeBiometricEnabled) {
            autoLaunchBiometric.value = false
            return@LaunchedEffect
        }
        if (skipManualBiometric.value) {
            autoLaunchBiometric.value = false
            return@LaunchedEffect
        }
        // For example, an end 5 s in the future blocks auto-launch, and 0 or a past end allows it.
        val lockoutActive = lockoutUntilPref > millisecond
        autoLaunchBiometric.value = computeAutoBiometric(
            passcodeBiometricEnabled,
            skipManualBiometric,
            lockoutActive
        )
    }

    // Prompt texts follow the current language and are passed to launchBiometricAuthentication.
    val biometricPromptTitle =
        getString(languageState.value, TextKey.biometric_authentication)
    val biometricPromptSubtitle =
        getString(languageState.value, TextKey.verify_your_identity_to_unlock_the_app)
    val biometricPromptCancel = getString(languageState.value, TextKey.cancel)
    val appTitle = getString(languageState.value, TextKey.aino_accounting)

    // Pushes each language change into LanguageStore.
    LaunchedEffect(languageState.value) {
        languageStore.setLanguage(languageState.value)
    }

    LaunchedEffect(appTitle) {
        setApplicationTitle(appTitle)
    }

    // The pending update is loaded before the check, once per version and build pair.
    LaunchedEffect(appVersionName, buildNumber) {
        updateViewModel.loadPendingUpdateIfNeeded(buildNumber)
        updateViewModel.checkForUpdates(appVersionName, buildNumber)
    }

    DisposableEffect(updateViewModel, appVersionName, buildNumber) {
        onDispose { }
    }

    // Runs on each resume. It replaces the version state only when it differs, and it always
    // re-checks for updates.
    OnResume {
        val refreshedVersion = AppVersionConfig.current()
        if (refreshedVersion != appVersionState.value) {
            appVersionState.value = refreshedVersion
        }
        updateViewModel.checkForUpdates(
            refreshedVersion.versionName,
            refreshedVersion.buildNumber
        )
    }

    // Reads settings from storage with first() instead of the collected state, so the values are
    // the stored ones at pause time. Clearing startResume makes later resumes rely on the
    // IMMEDIATE lock written here.
    OnPause {
        startResume.value = false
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
        // The bypass is only inspected here. The next resume consumes it.
        val bypassAutoLock = AutoLockBypassManager.isBypassActive()
        // Written before the bypass check, so timed auto-lock on resume measures from this pause.
        preferencesHelper.setLong("passcode_last_active", now)
        skipManualBiometric.value = false
        // An active bypass records that the pause was observed and writes no lock.
        if (bypassAutoLock) {
            AutoLockBypassManager.markPauseObserved()
            return@OnPause
        }
        // IMMEDIATE persists the lock now. Timed options are judged on resume from
        // passcode_last_active.
        if (autoLock == AutoLockOption.IMMEDIATE) {
            preferencesHelper.setString(
                "passcode_locked",
                trueString
            )
        }
    }

    // Decides the lock on each resume. A disabled passcode clears all lock keys. An enabled flag
    // without a configured passcode turns the passcode and biometrics off. Otherwise a manual,
    // persisted or timed lock shows the overlay.
    OnResume {
        // Consumed first, so the bypass is spent even when an early return follows.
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
        // The enabled flag without a configured passcode resets the passcode, the biometric
        // setting and all lock keys to off.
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
        // A var because a consumed bypass replaces it with now.
        var lastActive = preferencesHelper.getLong("passcode_last_active", 0L).first()
        // A consumed bypass counts as fresh activity and drops the persisted lock.
        if (bypassAutoLock) {
            preferencesHelper.setLong("passcode_last_active", now)
            preferencesHelper.setString("passcode_locked", falseString)
            lastActive = now
        }
        // An expired stored lockout is cleared here. An unexpired one blocks biometric auto-launch
        // below.
        val lockoutEnd = preferencesHelper.getLong("passcode_lockout_until", 0L).first()
        val hasActiveLockout = lockoutEnd > now
        if (lockoutEnd > 0L && !hasActiveLockout) {
            clearLockoutState(preferencesHelper)
        }
        // A consumed bypass never counts as timed out. Otherwise AutoLockOption decides from
        // lastActive and now.
        val autoLockExceeded =
            if (bypassAutoLock) false else autoLockOption.shouldLock(lastActive, now)
        // IMMEDIATE is left out after a pause because OnPause already writes "passcode_locked" for
        // it, so persistedLock covers that case. If a bypass was active, the pause skipped that
        // write and the bypass branch above cleared the flag. At a start no pause ran (a closed
        // window's pause doesn't finish), so IMMEDIATE locks then by the same rule.
        val autoLockTriggered = (autoLockOption != AutoLockOption.IMMEDIATE || startResume.value) && autoLockExceeded
        // Any one of the three reasons locks. With none, clearLockPreferences also stamps
        // last-active with now.
        val shouldLock = manualLock || persistedLock || autoLockTriggered
        if (!shouldLock) {
            clearLockPreferences(preferencesHelper, falseString)
            securityLockVisible.value = false
            autoLaunchBiometric.value = false
            skipManualBiometric.value = false
            return@OnResume
        }
        // Storing the flag means a later resume finds persistedLock true, even if the timeout test
        // no longer fires.
        if (autoLockTriggered) {
            preferencesHelper.setString("passcode_locked", trueString)
        }
        securityLockVisible.value = true
        // The skip flag is reset, so auto-launch depends only on biometrics and the lockout read
        // at this resume.
        skipManualBiometric.value = false
        autoLaunchBiometric.value = computeAutoBiometric(
            passcodeBiometricEnabled,
            skipManualBiometric,
            hasActiveLockout
        )
    }

    // Starts a prompt only when the overlay shows, auto-launch is set and availability is
    // AVAILABLE. It re-runs when availability arrives after the overlay appears.
    LaunchedEffect(
        securityLockVisible.value,
        autoLaunchBiometric.value,
        biometricAvailabilityState.value
    ) {
        if (!securityLockVisible.value) return@LaunchedEffect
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

    // Runs once per UserViewModel instance.
    LaunchedEffect(viewModel) {
        viewModel.splash()
    }

    // Image loading uses buildImageLoader with the injected HttpClient.
    setSingletonImageLoaderFactory { context ->
        buildImageLoader(context = context, httpClient = client)
    }

    val systemDarkTheme = isSystemInDarkTheme()
    // AUTO follows the system's dark setting, and DARK and LIGHT override it.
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
        // The root and main locals receive the same controller instance.
        val rootNavController = mainNavController

        CompositionLocalProvider(
            LocalMainNavController provides mainNavController,
            LocalRootNavController provides rootNavController
        ) {
            // Mobile devices start at Splash, and others start directly at the dashboard graph.
            MainNavHost(
                navHostController = mainNavController,
                startDestination = if (isMobileDevice) {
                    Routes.Splash
                } else {
                    Routes.NavGraphDashboard
                },
                operationWindowLauncher = operationWindowLauncher,
                modifier = Modifier.fillMaxSize(),
                isOptionalUpdateAvailable = hasOptionalUpdate,
                onOptionalUpdateClick = { updateViewModel.openUpdateSheet() },
                onManualLock = {
                    lockApp(
                        passcodeEnabled, coroutineScope, skipManualBiometric, autoLaunchBiometric,
                        lockUntilState, securityLockVisible, preferencesHelper, trueString,
                        passcodeBiometricEnabled, manual = true
                    )
                },
                isPasscodeEnabled = passcodeEnabled
            )
        }

        UpdateBottomSheets(updateViewModel = updateViewModel, helper = helper, isUpdateRequired = updateRequired)

        // A forced update blocks everywhere except Splash. A null current destination is not
        // Splash, so it still blocks.
        val shouldBlockForUpdate = updateRequired && mainNavController.currentDestination?.hasRoute<Routes.Splash>() != true
        val shouldBlockForSecurityLock = securityLockVisible.value

        if (shouldBlockForUpdate || shouldBlockForSecurityLock) {
            // Created once each time the blocking branch enters composition. The effect below
            // pushes later stored changes into it.
            val passcodeState = remember {
                AuthDialogState(
                    initialFailedAttempts = failedAttemptsState,
                    initialLockUntil = lockUntilState,
                    initialLevel = lockLevelState,
                    initialDuration = lockDurationState
                )
            }

            // Any change to the collected lockout keys is synced into the dialog state.
            LaunchedEffect(failedAttemptsState, lockUntilState, lockLevelState, lockDurationState) {
                passcodeState.syncPersisted(
                    failedAttempts = failedAttemptsState,
                    lockUntil = lockUntilState,
                    level = lockLevelState,
                    duration = lockDurationState
                )
            }

            // Biometric requests set the auto-launch flag, which the prompt effect above turns
            // into a prompt. Lockout changes and lockout clearing go through
            // applyConfigurationToPreferences with the dialog state.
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
                // The dialog gets an empty full-size box as its content.
                Box(modifier = Modifier.fillMaxSize())
            }
        }

        // A forced update also raises a full-screen dialog in the background color. Its back-press
        // and outside clicks do not dismiss it, and its dismiss request does nothing.
        if (updateRequired) {
            // Remembered so the same properties object is reused across recompositions.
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

// Falls back to the default when the stored value is blank or not a known entry.
private fun createLanguageState(
    defaultLanguage: Language,
    languagePref: State<String>
): MutableState<Language> {
    // The local shadows the State parameter with its current string.
    val languagePref = languagePref.value
    val initialLanguage = if (languagePref.isBlank()) {
        defaultLanguage
    } else {
        runCatching { Language.valueOf(languagePref) }.getOrDefault(defaultLanguage)
    }
    return mutableStateOf(initialLanguage)
}

private fun createCalendarTypeState(
    defaultCalendarType: CalendarType,
    calendarPref: State<String>
): MutableState<CalendarType> {
    // Same fallback rule as createLanguageState, reading through calendarValue.
    val calendarTypePref = calendarValue(calendarPref)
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
    // Same fallback rule, reading through currencyValue.
    val currencyPref = currencyValue(currencyPref)
    val initialCurrency = if (currencyPref.isBlank()) {
        defaultCurrency
    } else {
        runCatching { Currency.valueOf(currencyPref) }.getOrDefault(defaultCurrency)
    }
    return mutableStateOf(initialCurrency)
}

/**
 * Registers a web update listener and returns a result that calls the unsubscribe function on
 * dispose. Each notification offers the web update and re-checks with the version and build
 * captured at registration.
 */
private fun DisposableEffectScope.observeWebUpdates(
    updateViewModel: AppUpdateViewModel,
    appVersionName: String,
    appBuildNumber: Int
): DisposableEffectResult {
    val subscription = observeWebAppUpdates {
        updateViewModel.offerWebUpdate()
        updateViewModel.checkForUpdates(appVersionName, appBuildNumber)
    }
    return onDispose {
        subscription()
    }
}

/**
 * Network image fetches go through the shared Ktor client with Coil's default cache strategy. Off
 * web, a disk cache in the cache directory's "image" folder is capped at 10 percent of disk space.
 */
private fun buildImageLoader(
    httpClient: HttpClient,
    context: PlatformContext
): ImageLoader {
    return ImageLoader.Builder(context).components {
        add(
            NetworkFetcher.Factory(
                networkClient = { httpClient.asNetworkClient() },
                cacheStrategy = { CacheStrategy.DEFAULT }
            ), Uri::class
        )
    }.apply {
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

/**
 * Clears the auto-launch flag synchronously and stores the attempt count in the background.
 */
private fun onBiometricAttempt(
    autoBiometricTrigger: MutableState<Boolean>,
    scope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    attempts: Int,
) {
    autoBiometricTrigger.value = false
    scope.launch {
        preferencesHelper.setLong("passcode_failed_attempts", attempts.toLong())
    }
}

/**
 * Hands the given passcode to saveSecurePasscode in a launched coroutine.
 */
private fun onLegacyPasscode(
    scope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    legacyPasscode: String,
) {
    scope.launch {
        saveSecurePasscode(legacyPasscode, preferencesHelper)
    }
}

/**
 * Stops auto-launch, then writes the lockout end, duration and level together. The collected flows
 * in App pick up the new values and sync the dialog state.
 */
private fun onLockoutChanged(
    autoBiometricTrigger: MutableState<Boolean>,
    scope: CoroutineScope,
    preferencesHelper: PreferencesHelper,
    persistedLockoutLevel: Int,
    lockoutEndTime: Long,
    lockoutDuration: Long,
) {
    autoBiometricTrigger.value = false
    scope.launch {
        preferencesHelper.setLong("passcode_lockout_until", lockoutEndTime)
        preferencesHelper.setLong("passcode_lockout_duration", lockoutDuration)
        preferencesHelper.setLong("passcode_lockout_level", persistedLockoutLevel.toLong())
    }
}

/**
 * Renders nothing when the response is null.
 */
@Composable
private fun ColumnScope.UpdateAvailableSheetBody(
    updateResponse: AppUpdateResponse?,
    installState: AppUpdateInstallState,
    blockUpdateDismissal: Boolean,
    isUpdateRequired: Boolean,
    updateEnabled: Boolean,
    currentPlatform: Platform,
    updateViewModel: AppUpdateViewModel,
    inAppUpdateEnabled: Boolean,
    helper: Helper,
    dismissSheetAction: AinoBottomSheetDismissAction,
) {
    updateResponse?.let { response ->
        val actualDismissSheetAction = if (blockUpdateDismissal) {
            null
        } else {
            remember(dismissSheetAction) { { dismissSheetAction() } }
        }

        UpdateAvailableSheetContent(
            releaseNotes = response.releases,
            isRequired = isUpdateRequired,
            updateEnabled = updateEnabled,
            installState = installState,
            onUpdateClick = remember(
                currentPlatform,
                updateViewModel,
                response,
                inAppUpdateEnabled,
                isUpdateRequired,
                dismissSheetAction,
                helper,
            ) {
                {
                    // Web installs through the view model, and a desktop manifest installs in-app.
                    // Otherwise the view model opens the link through helper, and an optional
                    // update's sheet closes afterwards.
                    when {
                        currentPlatform == Platform.WEB ->
                            updateViewModel.installWebUpdate(response)

                        inAppUpdateEnabled ->
                            updateViewModel.installInAppUpdate(response)

                        else -> {
                            updateViewModel.openExternalUpdate(response) { link ->
                                helper.openLink(link)
                            }
                            // A required update keeps the sheet open after opening the link.
                            if (!isUpdateRequired) {
                                dismissSheetAction()
                            }
                        }
                    }
                }
            },
            onTogglePauseClick = remember(updateViewModel) {
                { updateViewModel.toggleInAppUpdatePause() }
            },
            onManualInstallClick = installState.installerUrl?.let { link ->
                remember(updateViewModel, response, link, helper) {
                    {
                        // The manual-install action opens the installer URL from the install state
                        // by placing it into a copy of the response.
                        updateViewModel.openExternalUpdate(response.copy(updateUrl = link)) { openLink ->
                            helper.openLink(openLink)
                        }
                    }
                }
            },
            onDismissClick = actualDismissSheetAction,
        )
    }
}

@Composable
private fun ColumnScope.UpdateCompletedSheetBody(
    updateViewModel: AppUpdateViewModel,
    dismissSheetAction: AinoBottomSheetDismissAction,
) {
    // Release notes come from the view model's completed notes. Dismissing goes through the
    // sheet's own dismiss action.
    UpdateCompletedSheetContent(
        releaseNotes = updateViewModel.completedReleaseNotes.value,
        onDismissClick = remember(dismissSheetAction) { { dismissSheetAction() } },
    )
}

// A sheet that blocks dismissal may not move to the hidden state.
private fun canChangeUpdateSheetState(blockUpdateDismissal: Boolean, value: SheetValue): Boolean =
    !blockUpdateDismissal || value != SheetValue.Hidden
