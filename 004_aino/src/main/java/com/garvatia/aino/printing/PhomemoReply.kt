/*
 * A query accepts any bytes within 3 s, while completion needs an exact three-byte frame within
 * 120 s.
 */
package com.garvatia.aino.printing

internal enum class PhomemoReply {
    QUERY, PRINT_COMPLETE;

    val timeoutMs get() = if (this == PRINT_COMPLETE) 120_000L else 3_000L
    fun matches(bytes: ByteArray): Boolean = if (this == QUERY) bytes.isNotEmpty() else bytes.contentEquals(byteArrayOf(0x1a, 0x0f, 0x0c))
}
