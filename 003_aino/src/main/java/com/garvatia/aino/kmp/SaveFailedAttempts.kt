/*
 * Persists the failed passcode attempt count, widened to Long because preferences store it through
 * setLong.
 */
package com.garvatia.aino.kmp

import com.garvatia.aino.platform.PreferencesHelper

private suspend fun saveFailedAttempts(
    preferencesHelper: PreferencesHelper,
    attempts: Int
) {
    preferencesHelper.setLong("passcode_failed_attempts", attempts.toLong())
}
