/*
 * Collects print-job bytes in an array that at least doubles when more room is needed. Each write
 * first reserves room, and no write may take the total past 16 MiB. Callers append raw bytes,
 * little-endian 16-bit words, UTF-8 text, inverted bytes or uppercase hex pairs, then call result
 * to get a trimmed copy.
 */
package com.garvatia.aino.printing

import com.garvatia.aino.data.model.Language
import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.Strings
import com.garvatia.aino.i18n.TextKey
import kotlin.experimental.inv

internal class ByteSink {
    private var buffer = ByteArray(4096)
    private var size = 0

    private fun reserve(count: Int) {
        // The sum is taken as a Long so it cannot wrap, and a negative count is rejected too.
        if (!(count >= 0 && size.toLong() + count <= 16_777_216L)) {
            throw LocalizedException(TextKey.print_limit_exceeded, emptyList(), "Print job is too large")
        }
        // Growth is at least double: holding 4000 bytes in 4096 and adding 200 grows the array to
        // 8192.
        if (size + count > buffer.size) buffer = buffer.copyOf(maxOf(size + count, buffer.size * 2))
    }

    fun add(vararg values: Int) {
        reserve(values.size)
        values.forEach { buffer[size++] = it.toByte() }
    }

    fun add(bytes: ByteArray, start: Int = 0, count: Int = bytes.size) {
        reserve(count)
        bytes.copyInto(buffer, size, start, start + count)
        size += count
    }

    fun word(value: Int) {
        if (value !in 0..0xFFFF) {
            throw LocalizedException(
                TextKey.invalid_print_data,
                emptyList(),
                Strings.text(TextKey.invalid_print_data, Language.EN),
            )
        }
        // Low byte first, so 0x1234 is written as 0x34 then 0x12.
        add(value and 0xFF, value ushr 8)
    }

    fun text(value: String) = add(value.encodeToByteArray())

    fun inverted(bytes: ByteArray) {
        reserve(bytes.size)
        bytes.forEach { buffer[size++] = it.inv() }
    }

    fun hex(bytes: ByteArray) {
        val digits = "0123456789ABCDEF"
        reserve(bytes.size * 2)
        for (value in bytes) {
            val byte = value.toInt() and 0xFF
            buffer[size++] = digits[byte ushr 4].code.toByte()
            buffer[size++] = digits[byte and 0x0F].code.toByte()
        }
    }

    fun result(): ByteArray = buffer.copyOf(size)
}
