/*
 * Drives the passcode helpers against the program's shared preferences, then reads back the keys
 * the lock reads.
 */
package com.garvatia.aino.jobs

import com.garvatia.aino.Program
import com.garvatia.aino.kmp.saveLockoutState
import com.garvatia.aino.kmp.saveSecurePasscode
import com.garvatia.aino.kmp.security.PasscodeSecurity
import com.garvatia.aino.kmp.ui.screen.dashboard.setting.savePasscode
import com.garvatia.aino.platform.PreferencesHelper
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The app lock: the passcode the security settings save, checked as the lock checks it, and a lockout kept. */
class AppLockJobTest {
    @Test
    fun passcodeSavedInSettingsUnlocksOnlyWithItsDigitsAndALockoutIsKeptUntilANewPasscode() = runBlocking {
        val preferences = Program.get<PreferencesHelper>()
        // Saving a passcode also turns the lock on, so passcode_enabled is expected to hold the
        // string "true".
        savePasscode(preferences, "4821")
        val stored = preferences.getString("passcode", "").first()
        assertEquals("true", preferences.getString("passcode_enabled", "").first())
        assertTrue(PasscodeSecurity.verify("4821", stored))
        // The same digits with the last two swapped must fail, so digit order counts and not just
        // the set of digits.
        assertFalse(PasscodeSecurity.verify("4812", stored))
        val until = System.currentTimeMillis() + PasscodeSecurity.lockoutDurationForLevel(0)
        // The level passed in is 0, yet the stored level is expected to be 1: one above the level
        // whose duration was used.
        saveLockoutState(preferences, until, PasscodeSecurity.lockoutDurationForLevel(0), 0)
        assertEquals(until, preferences.getLong("passcode_lockout_until", 0L).first())
        assertEquals(1L, preferences.getLong("passcode_lockout_level", 0L).first())
        // A plain passcode is written straight to the key; saveSecurePasscode must replace it with
        // an encoded one that still verifies.
        preferences.setString("passcode", "1234")
        saveSecurePasscode("1234", preferences)
        assertTrue(preferences.getString("passcode", "").first().let { PasscodeSecurity.isEncoded(it) && PasscodeSecurity.verify("1234", it) })
        savePasscode(preferences, "5555")
        // Defaults of -1 make a missing key fail here, so the new passcode must write 0 to both
        // entries rather than remove them.
        assertEquals(0L, preferences.getLong("passcode_lockout_until", -1L).first())
        assertEquals(0L, preferences.getLong("passcode_lockout_level", -1L).first())
    }
}
