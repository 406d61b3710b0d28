/*
 * Writes the passcode under the "passcode" key only after PasscodeSecurity.encodeForStorage has
 * encoded it, not as the raw string.
 */
package com.garvatia.aino.kmp

import com.garvatia.aino.kmp.security.PasscodeSecurity
import com.garvatia.aino.platform.PreferencesHelper

internal suspend fun saveSecurePasscode(
    legacyPasscode: String,
    preferencesHelper: PreferencesHelper
) {
    preferencesHelper.setString("passcode", PasscodeSecurity.encodeForStorage(legacyPasscode))
}
