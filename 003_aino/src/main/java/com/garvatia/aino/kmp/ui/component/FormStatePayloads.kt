/*
 * With no store set, values pass through unchanged on save. A prefixed value then restores to
 * null. Restore treats any value that starts with the prefix as a reference key.
 */
package com.garvatia.aino.kmp.ui.component

// Large payloads are handed to the store and replaced by a prefixed reference key.
internal object FormStatePayloads {
    var store: FormStatePayloadStore? = null
    private const val PREFIX = "\u0000aino-form-v1:"
    private const val MAX_INLINE_BYTES = 2 * 1024
    private val prefixBytes = PREFIX.encodeToByteArray()

    fun saveString(value: String): String? {
        val activeStore = store ?: return value
        // Strings stay inline up to 1024 characters and byte arrays up to 2048 bytes, so a
        // 1025-character string goes to the store. Prefixed values are always stored, so a literal
        // is never misread as a key.
        if (value.length <= MAX_INLINE_BYTES / 2 && !value.startsWith(PREFIX)) return value
        // If the store returns null, the whole save returns null.
        return activeStore.save(value.encodeToByteArray())?.let { PREFIX + it }
    }

    fun restoreString(value: String): String? {
        if (!value.startsWith(PREFIX)) return value
        return store?.restore(value.removePrefix(PREFIX))?.decodeToString()
    }

    fun saveBytes(value: ByteArray): ByteArray? {
        val activeStore = store ?: return value
        if (value.size <= MAX_INLINE_BYTES && !hasReferencePrefix(value)) return value
        return activeStore.save(value)?.let { (PREFIX + it).encodeToByteArray() }
    }

    fun restoreBytes(value: ByteArray): ByteArray? {
        if (!hasReferencePrefix(value)) return value
        return store?.restore(value.decodeToString().removePrefix(PREFIX))
    }

    /**
     * Compares the leading bytes one by one with the UTF-8 prefix. Arrays shorter than the prefix
     * can't match.
     */
    private fun hasReferencePrefix(bytes: ByteArray): Boolean =
        bytes.size >= prefixBytes.size && prefixBytes.indices.all { bytes[it] == prefixBytes[it] }
}
