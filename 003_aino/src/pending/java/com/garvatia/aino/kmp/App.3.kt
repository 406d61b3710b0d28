package com.garvatia.aino.kmp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import com.garvatia.aino.kmp.navigation.LocalOperationWindowLauncher
import com.garvatia.aino.kmp.security.PasscodeSecurity
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.SecurityLockChooseScreen
import com.garvatia.aino.kmp.ui.viewmodel.AppUpdateViewModel
import com.garvatia.aino.platform.BiometricAvailability
import com.garvatia.aino.platform.BiometricController
import com.garvatia.aino.platform.Helper
import com.garvatia.aino.platform.PreferencesHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Lays out the update bottom sheets, provides the operation window launcher to the main content
// and shows the security lock screen while the passcode lock is active.
@Composable
private fun AppContent(
    updateViewModel: AppUpdateViewModel,
    helper: Helper,
    isUpdateRequired: Boolean,
    operationWindowLauncher: (com.garvatia.aino.kmp.navigation.OperationWindowLaunch?) -> Unit,
    showSecurityLock: MutableState<Boolean>,
    isPasscodeEnabled: Boolean,
    biometricAvailability: MutableState<BiometricAvailability>,
    isBiometricEnabled: Boolean,
    autoBiometricTrigger: MutableState<Boolean>,
    persistedLockoutEnd: Long?,
    persistedLockoutDuration: Long?,
    persistedLockoutLevel: Int,
    persistedFailedAttempts: Int,
    scope: CoroutineScope,
    biometricController: BiometricController,
    biometricTitle: String,
    biometricSubtitle: String,
    biometricCancel: String,
    preferencesHelper: PreferencesHelper,
    skipManualBiometric: MutableState<Boolean>,
    isOptionalUpdateAvailable: Boolean,
    trueString: String,
    falseString: String
) {
    UpdateBottomSheets(
        updateViewModel = updateViewModel,
        helper = helper,
        isUpdateRequired = isUpdateRequired
    )
    CompositionLocalProvider(
        LocalOperationWindowLauncher provides operationWindowLauncher
    ) {
        // Locking is refused while an optional update is offered or after logout.
        MainScreen(
            onLockRequested = {
                if (isPasscodeEnabled) {
                    // A manual lock clears both biometric flags, so no biometric prompt starts by
                    // itself; the user must request it.
                    skipManualBiometric.value = false
                    autoBiometricTrigger.value = false
                    showSecurityLock.value = true
                }
            },
            isLockEnabled = isPasscodeEnabled,
            canLock = !isOptionalUpdateAvailable && !preferencesHelper.isAppLoggedOut(),
            updateActionLabel = if (isOptionalUpdateAvailable) trueString else null,
            onUpdateAction = {
                if (isOptionalUpdateAvailable) {
                    updateViewModel.requestCompatibleUpdate()
                }
            },
            onSkipAction = {
                if (isOptionalUpdateAvailable) {
                    // Skipping runs in scope, so the click callback returns at once.
                    scope.launch {
                        updateViewModel.skipCompatibleUpdate()
                    }
                }
            }
        )
    }

    // The lock screen needs both flags, so a stale showSecurityLock is ignored once the passcode
    // is disabled.
    if (showSecurityLock.value && isPasscodeEnabled) {
        val shouldShowBiometric = isBiometricEnabled &&
            biometricAvailability.value == BiometricAvailability.AVAILABLE
        val onBiometricRequested: () -> Unit = {
            launchBiometricAuthentication(
                autoBiometricTrigger = autoBiometricTrigger,
                biometricAvailability = biometricAvailability,
                scope = scope,
                biometricController = biometricController,
                biometricTitle = biometricTitle,
                biometricSubtitle = biometricSubtitle,
                biometricCancel = biometricCancel,
                showSecurityLock = showSecurityLock,
                skipManualBiometric = skipManualBiometric,
                preferencesHelper = preferencesHelper,
                falseString = falseString
            )
        }
        // With no stored end time, 0 is passed; with no stored duration, it is derived from the
        // stored lockout level.
        SecurityLockChooseScreen(
            showSecurityLock = showSecurityLock,
            isSetupMode = false,
            shouldShowBiometric = shouldShowBiometric,
            autoBiometric = autoBiometricTrigger.value,
            currentFailedAttempts = persistedFailedAttempts,
            currentLockoutEndTime = persistedLockoutEnd ?: 0L,
            currentLockoutDuration = persistedLockoutDuration
                ?: PasscodeSecurity.lockoutDurationForLevel(persistedLockoutLevel),
            onBiometricRequested = onBiometricRequested,
            useSheetBackground = false,
            unlockButtonEnabled = shouldShowBiometric,
            onFailedAttempt = { failedAttempts ->
                scope.launch {
                    // Persist each failed count so it survives a restart.
                    preferencesHelper.setPasscodeFailedAttempts(failedAttempts)
                    // Re-offer biometric only while attempts remain. At the limit a lockout starts
                    // and onLockoutStarted turns the trigger off.
                    if (failedAttempts < MAX_FAILED_ATTEMPTS) {
                        autoBiometricTrigger.value = true
                    }
                }
            },
            onUnlockSuccess = {
                onUnlockSuccess(
                    scope = scope,
                    autoBiometricTrigger = autoBiometricTrigger,
                    showSecurityLock = showSecurityLock,
                    skipManualBiometric = skipManualBiometric,
                    preferencesHelper = preferencesHelper,
                    falseString = falseString
                )
            },
            onLegacyPasscodeDetected = { legacyPasscode ->
                scope.launch {
                    // Re-hash a legacy passcode into salt, iteration count and hash. The iteration
                    // count is stored as a string.
                    val (salt, iterations, hash) = PasscodeSecurity.create(legacyPasscode)
                    preferencesHelper.setPasscodeSalt(salt)
                    preferencesHelper.setPasscodeIterations(iterations.toString())
                    preferencesHelper.setPasscodeHash(hash)
                }
            },
            onLockoutStarted = { lockoutEndTime, lockoutDuration ->
                scope.launch {
                    autoBiometricTrigger.value = false
                    // Store the full attempt count so a restart during the lockout still sees the
                    // limit reached.
                    preferencesHelper.setPasscodeFailedAttempts(MAX_FAILED_ATTEMPTS)
                    preferencesHelper.setPasscodeLockoutEndTime(lockoutEndTime)
                    // Advance the lockout level by one but clamp it to the last index of
                    // LOCKOUT_DURATIONS_MILLIS. With four durations, level 2 becomes 3 and level 3
                    // stays 3.
                    val nextDurationLevel = (
                        LOCKOUT_DURATIONS_MILLIS.size - 1
                        ).coerceAtMost(persistedLockoutLevel + 1)
                    preferencesHelper.setPasscodeLockoutLevel(nextDurationLevel)
                    preferencesHelper.setPasscodeLockoutDuration(lockoutDuration)
                }
            },
            onLockoutReset = {
                scope.launch {
                    resetLockoutState(preferencesHelper)
                }
            }
        )
    }
}
