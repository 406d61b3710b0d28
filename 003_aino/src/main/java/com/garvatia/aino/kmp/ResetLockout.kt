/*
 * Clears the persisted passcode lockout state by delegating to clearLockoutState.
 */
package com.garvatia.aino.kmp

import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun resetLockout(preferencesHelper: PreferencesHelper) {
    clearLockoutState(preferencesHelper)
}
