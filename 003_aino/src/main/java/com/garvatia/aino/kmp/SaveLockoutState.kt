/*
 * Persists a passcode lockout as end time, duration and level, then zeroes the failed-attempt
 * counter, the same key saveFailedAttempts writes.
 */
package com.garvatia.aino.kmp

import com.garvatia.aino.kmp.security.PasscodeSecurity
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveLockoutState(
    preferencesHelper: PreferencesHelper,
    lockoutEndTime: Long,
    lockoutDuration: Long,
    persistedLockoutLevel: Int
) {
    preferencesHelper.setLong("passcode_lockout_until", lockoutEndTime)
    preferencesHelper.setLong("passcode_lockout_duration", lockoutDuration)
    // Stores nextLockoutLevel of the persisted level rather than that level itself, widened to
    // Long.
    preferencesHelper.setLong("passcode_lockout_level", PasscodeSecurity.nextLockoutLevel(persistedLockoutLevel).toLong())
    // A new lockout starts with a fresh attempt counter
    preferencesHelper.setLong("passcode_failed_attempts", 0L)
}
