/*
 * Checks PasscodeSecurity's stored form, its verification and its lockout levels, and also
 * AutoLockBypassManager's one-shot bypass. The bypass manager is called on its type name, so its
 * state carries across tests; this test leaves the bypass consumed.
 */
package com.garvatia.aino.kmp.security

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class PasscodeSecurityTest {
    @Test
    fun storedPasscodeVerifiesOnlyTheSameDigitsAndNeverHoldsThemPlain() {
        val stored = PasscodeSecurity.encodeForStorage("4821")
        assertFalse(stored.contains("4821"))
        // Two encodings of the same digits differ, so a stored value cannot be checked by encoding
        // again and comparing; only verify can check it.
        assertNotEquals(stored, PasscodeSecurity.encodeForStorage("4821"))
        assertTrue(PasscodeSecurity.verify("4821", stored))
        assertFalse(PasscodeSecurity.verify("4822", stored))
        // A stored value that looks encoded but is malformed makes verify return false.
        assertFalse(PasscodeSecurity.verify("4821", "pbkdf2\$broken"))
    }

    @Test
    fun legacyPlainPasscodeStillVerifiesAndBlankMeansNoneConfigured() {
        assertTrue(PasscodeSecurity.verify("1234", "1234"))
        assertFalse(PasscodeSecurity.isEncoded("1234"))
        assertFalse(PasscodeSecurity.hasConfiguredPasscode(""))
        assertFalse(PasscodeSecurity.verify("", ""))
    }

    @Test
    fun lockoutsGrowWithTheirLevelAndStopAtTheLast() {
        assertTrue(PasscodeSecurity.lockoutDurationForLevel(1) > PasscodeSecurity.lockoutDurationForLevel(0))
        // Level 3 is the last: the next level after 3 stays 3, and level 9 lasts as long as level
        // 3.
        assertEquals(3, PasscodeSecurity.nextLockoutLevel(3))
        assertEquals(PasscodeSecurity.lockoutDurationForLevel(3), PasscodeSecurity.lockoutDurationForLevel(9))
    }

    @Test
    fun bypassCountsOnlyAPauseSeenWhileItWasActiveAndOnlyOnce() {
        AutoLockBypassManager.beginBypass()
        AutoLockBypassManager.markPauseObserved()
        AutoLockBypassManager.endBypass()
        assertTrue(AutoLockBypassManager.consumeBypass())
        assertFalse(AutoLockBypassManager.consumeBypass())
        assertFalse(AutoLockBypassManager.isBypassActive())
    }
}
