package com.garvatia.aino.kmp.security

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * How the app lock's passcode is kept: never as typed, but as "pbkdf2$iterations$salt$hash"
 * (PBKDF2 with HMAC-SHA256, a random salt, Base64). A plain value stored by an older version
 * still verifies, so it can be re-encoded once it is entered.
 */
object PasscodeSecurity {
    const val MAX_FAILED_ATTEMPTS = 5
    private val LOCKOUT_DURATIONS_MILLIS = longArrayOf(30_000L, 60_000L, 300_000L, 900_000L)
    private const val PREFIX = "pbkdf2"
    private const val ITERATIONS = 120_000
    private const val SALT_BYTES = 16
    private const val HASH_BITS = 256

    fun encodeForStorage(passcode: String): String {
        val salt = ByteArray(SALT_BYTES).also { SecureRandom().nextBytes(it) }
        val hash = hash(passcode, salt, ITERATIONS)
        val base64 = Base64.getEncoder()
        return "$PREFIX$$ITERATIONS$${base64.encodeToString(salt)}$${base64.encodeToString(hash)}"
    }

    fun hasConfiguredPasscode(stored: String): Boolean = stored.isNotBlank()

    fun isEncoded(stored: String): Boolean = stored.startsWith("$PREFIX$")

    fun verify(passcode: String, stored: String): Boolean {
        if (!hasConfiguredPasscode(stored)) return false
        if (!isEncoded(stored)) return MessageDigest.isEqual(passcode.toByteArray(), stored.toByteArray())
        val parts = stored.split('$')
        if (parts.size != 4) return false
        val iterations = parts[1].toIntOrNull() ?: return false
        val decoder = Base64.getDecoder()
        val salt = runCatching { decoder.decode(parts[2]) }.getOrNull() ?: return false
        val expected = runCatching { decoder.decode(parts[3]) }.getOrNull() ?: return false
        return MessageDigest.isEqual(hash(passcode, salt, iterations), expected)
    }

    /** The level after a new lockout, held at the last duration. */
    fun nextLockoutLevel(level: Int): Int = (level + 1).coerceIn(0, LOCKOUT_DURATIONS_MILLIS.lastIndex)

    fun lockoutDurationForLevel(level: Int): Long =
        LOCKOUT_DURATIONS_MILLIS[level.coerceIn(0, LOCKOUT_DURATIONS_MILLIS.lastIndex)]

    private fun hash(passcode: String, salt: ByteArray, iterations: Int): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(passcode.toCharArray(), salt, iterations, HASH_BITS))
            .encoded
}
