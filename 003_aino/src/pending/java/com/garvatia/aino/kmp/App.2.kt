package com.garvatia.aino.kmp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.garvatia.aino.platform.BiometricAvailability
import com.garvatia.aino.platform.BiometricController
import com.garvatia.aino.platform.BiometricPromptConfig
import com.garvatia.aino.platform.BiometricResult
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.millisecond
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
 * Auto biometric starts only when it is enabled, no lockout is active and a manual lock has not
 * asked to skip it.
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

private suspend fun clearLockPreferences(preferencesHelper: PreferencesHelper, falseValue: String) {
    preferencesHelper.setString("passcode_locked", falseValue)
    preferencesHelper.setString("passcode_manual_lock", falseValue)
    // The last-active time is reset to millisecond on unlock, along with the cleared lockout
    // state.
    preferencesHelper.setLong("passcode_last_active", millisecond)
    clearLockoutState(preferencesHelper)
}

private fun resetLockState(
    scope: CoroutineScope,
    autoBiometricTrigger: MutableState<Boolean>,
    showSecurityLock: MutableState<Boolean>,
    skipManualBiometric: MutableState<Boolean>,
    preferencesHelper: PreferencesHelper,
    falseValue: String
) {
    // Preferences are cleared asynchronously, but the in-memory flags below are reset right away,
    // so the lock screen can close before persistence finishes.
    scope.launch {
        clearLockPreferences(preferencesHelper, falseValue)
    }
    autoBiometricTrigger.value = false
    showSecurityLock.value = false
    skipManualBiometric.value = false
}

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
    // When the passcode is disabled, nothing is persisted and no lock is shown.
    if (!isPasscodeEnabled) return
    scope.launch {
        preferencesHelper.setString("passcode_locked", trueValue)
        preferencesHelper.setString("passcode_manual_lock", manual.toPrefString())
        preferencesHelper.setLong("passcode_last_active", millisecond)
    }
    // Must be set before computeAutoBiometric runs, because that function reads
    // skipManualBiometric; a manual lock therefore never auto-starts the biometric prompt.
    skipManualBiometric.value = manual
    if (manual) {
        autoBiometricTrigger.value = false
    } else {
        // A null persisted end means no lockout; otherwise lockout is active only while the end is
        // strictly later than millisecond.
        val lockoutActive = persistedLockoutEnd?.let { it > millisecond } == true
        autoBiometricTrigger.value = computeAutoBiometric(isBiometricEnabled, skipManualBiometric, lockoutActive)
    }
    showSecurityLock.value = true
}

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
    // Cleared before the availability check so that a pending auto trigger does not fire again,
    // even when biometrics are unavailable.
    autoBiometricTrigger.value = false
    if (biometricAvailability.value != BiometricAvailability.AVAILABLE) return
    scope.launch {
        val result = biometricController.authenticate(
            BiometricPromptConfig(
                title = biometricTitle,
                subtitle = biometricSubtitle,
                cancelLabel = biometricCancel
            )
        )
        when (result) {
            BiometricResult.Success -> {
                onUnlockSuccess(
                    scope = scope,
                    autoBiometricTrigger = autoBiometricTrigger,
                    showSecurityLock = showSecurityLock,
                    skipManualBiometric = skipManualBiometric,
                    preferencesHelper = preferencesHelper,
                    falseValue = falseValue
                )
            }
            // Cancel and failure leave every flag unchanged, so the lock screen stays shown.
            BiometricResult.Canceled -> {}
            is BiometricResult.Failed -> {}
        }
    }
}
