/*
 * Tracks progress through the completion frame across reads and keeps partial matches between
 * calls.
 */
package com.garvatia.aino.printing

/** Recognizes complete acknowledgements split across fragmented reads. */
internal class PhomemoReplyMatcher(private val reply: PhomemoReply) {
    private var matched = 0

    fun accept(bytes: ByteArray): Boolean {
        if (reply == PhomemoReply.QUERY) return bytes.isNotEmpty()
        for (value in bytes) {
            val expected = when (matched) { 0 -> 0x1a; 1 -> 0x0f; else -> 0x0c }
            matched = when {
                value.toInt() and 0xff == expected -> matched + 1
                // A stray 0x1a restarts the count at one, so 0x1a 0x1a 0x0f 0x0c still matches.
                value.toInt() and 0xff == 0x1a -> 1
                else -> 0
            }
            if (matched == 3) {
                // The count resets for the next frame, and any bytes after the match in this read
                // are dropped.
                matched = 0
                return true
            }
        }
        return false
    }
}
