/*
 * Draws the app content and, while the app lock is up and a passcode is set, lays the passcode
 * screen over it. AuthDialogState holds the wrong-try count and the lockout (until, level, length)
 * as Compose state. A wrong try either raises and saves the count or, at the limit, saves a
 * lockout and hands the next level to onConfigurationChanged. A lockout disables input until a
 * timer keyed on lockUntil ends it through resetLockout and onClearLockout.
 */
package com.garvatia.aino.kmp

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.garvatia.aino.i18n.TextKey
import com.garvatia.aino.kmp.security.PasscodeSecurity
import com.garvatia.aino.kmp.ui.screen.dashboard.choose.SecurityLockChooseScreen
import com.garvatia.aino.kmp.ui.utils.stringResource
import com.garvatia.aino.platform.BiometricAvailability
import com.garvatia.aino.platform.PreferencesHelper
import com.garvatia.aino.utils.millisecond
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The lock dialog's failed attempts and lockout, seeded from and kept in step with preferences. */
internal class AuthDialogState(
    initialFailedAttempts: Int,
    initialLockUntil: Long?,
    initialLevel: Int,
    initialDuration: Long?,
) {
    /**
     * Each field is snapshot state, so the dialog recomposes when any of them is set.
     */
    var failedAttempts by mutableIntStateOf(initialFailedAttempts)
    var lockUntil by mutableStateOf(initialLockUntil)
    var level by mutableIntStateOf(initialLevel)
    var duration by mutableStateOf(initialDuration)

    /**
     * Overwrites all four fields together, so no value from an older lockout is left behind.
     */
    fun syncPersisted(failedAttempts: Int, lockUntil: Long?, level: Int, duration: Long?) {
        this.failedAttempts = failedAttempts
        this.lockUntil = lockUntil
        this.level = level
        this.duration = duration
    }
}

/** Puts a lockout (or its end, with a null lockUntil) into the dialog state. */
internal fun applyConfigurationToPreferences(
    level: Int,
    lockUntil: Long?,
    lockDuration: Long?,
    updateState: AuthDialogState,
) {
    // Writes only to the dialog state, not to preferences. Attempts are zeroed only when the
    // lockout ends; while one is set, the count stays where it was.
    updateState.level = level
    updateState.lockUntil = lockUntil
    updateState.duration = lockDuration
    if (lockUntil == null) updateState.failedAttempts = 0
}

/**
 * Shows content, and over it the passcode dialog while the app lock is shown: a right passcode
 * unlocks, each wrong one counts, and MAX_FAILED_ATTEMPTS wrong ones start a lockout whose length
 * grows with its level.
 */
@Composable
internal fun AuthRequiredDialog(
    dialogState: AuthDialogState,
    preferences: PreferencesHelper,
    securityLockVisible: MutableState<Boolean>,
    manualLockSkipBiometric: MutableState<Boolean>,
    passcodeEnabled: Boolean,
    passcodeBiometricEnabled: Boolean,
    blockBackNavigation: Boolean,
    biometricAvailability: BiometricAvailability,
    onRequestBiometricVerification: () -> Unit,
    onConfigurationChanged: (level: Int, until: Long?, duration: Long?) -> Unit,
    onClearLockout: () -> Unit,
    content: @Composable () -> Unit,
) {
    Box { content() }
    // Returning here also drops the timer effect below, so no lockout expiry runs while the lock
    // is hidden or the passcode is off.
    if (!securityLockVisible.value || !passcodeEnabled) return
    val scope = rememberCoroutineScope()
    val lockUntil = dialogState.lockUntil
    // Computed once per composition, so nothing re-evaluates it as the clock passes lockUntil; the
    // effect below is what ends the lockout.
    val lockedOut = lockUntil != null && lockUntil > millisecond

    // Keyed on lockUntil, so a new lockout restarts the wait. With lockUntil 30000 ms ahead it
    // sleeps 30000 ms, then resets the saved lockout before telling the caller. A lockUntil
    // already past starts no wait.
    LaunchedEffect(lockUntil) {
        if (lockUntil != null && lockUntil > millisecond) {
            delay(lockUntil - millisecond)
            resetLockout(preferences)
            onClearLockout()
        }
    }

    // Input is disabled and the locked message shown while lockedOut holds, and back-cancel is
    // allowed unless blockBackNavigation is set. On success the saved lock data is cleared in the
    // background while the screen hides at once.
    SecurityLockChooseScreen(
        visible = securityLockVisible,
        verificationMode = true,
        isLockScreen = true,
        showAutoPromptBiometric = false,
        allowCancel = !blockBackNavigation,
        showBiometricOption = passcodeBiometricEnabled &&
            biometricAvailability == BiometricAvailability.AVAILABLE,
        onBiometricClick = {
            manualLockSkipBiometric.value = false
            onRequestBiometricVerification()
        },
        enabled = !lockedOut,
        errorText = if (lockedOut) stringResource(TextKey.account_locked) else null,
        onSubmitVerification = {
            scope.launch { clearLockPreferences(preferences, false.toString()) }
            onClearLockout()
            manualLockSkipBiometric.value = false
            securityLockVisible.value = false
        },
        onLegacyPasscodeVerified = { passcode ->
            scope.launch { saveSecurePasscode(passcode, preferences) }
        },
        onVerificationFailed = {
            val attempts = dialogState.failedAttempts + 1
            if (attempts < PasscodeSecurity.MAX_FAILED_ATTEMPTS) {
                // Below the limit the count goes to both the state and the
                // passcode_failed_attempts preference, stored as a Long.
                dialogState.failedAttempts = attempts
                scope.launch { preferences.setLong("passcode_failed_attempts", attempts.toLong()) }
            } else {
                // At the limit the length comes from the current level, and the lockout is saved
                // with that level, while onConfigurationChanged gets the next level.
                // failedAttempts is not touched here.
                val duration = PasscodeSecurity.lockoutDurationForLevel(dialogState.level)
                val until = millisecond + duration
                val level = dialogState.level
                scope.launch { saveLockoutState(preferences, until, duration, level) }
                onConfigurationChanged(PasscodeSecurity.nextLockoutLevel(level), until, duration)
            }
        },
    )
}
