/*
 * Collects characters from a hardware scanner and decides whether the finished run looks like a
 * scan. append buffers printable characters and restarts the run when the gap since the previous
 * key exceeds maxInterKeyDelayMillis. The caller ends a run with finishByTerminator or, after
 * idleCommitDelayMillis without input, with finishAfterIdle. Each finish clears the buffer and
 * returns the normalized value or null.
 */
package com.garvatia.aino.kmp.utils

class HardwareBarcodeScannerBuffer(
    private val config: HardwareBarcodeScannerConfig = HardwareBarcodeScannerConfig(),
) {
    private val buffer = StringBuilder()
    private var firstInputAtMillis = 0L
    private var lastInputAtMillis = 0L

    val hasPendingInput: Boolean
        get() = buffer.isNotEmpty()

    val idleCommitDelayMillis: Long
        get() = config.idleCommitDelayMillis

    fun append(
        char: Char,
        eventTimeMillis: Long,
    ) {
        // Control characters such as Enter or Tab are never buffered, so terminators must be
        // reported through finishByTerminator.
        if (char.isISOControl()) return

        if (buffer.isNotEmpty() && eventTimeMillis - lastInputAtMillis > config.maxInterKeyDelayMillis) {
            reset()
        }

        if (buffer.isEmpty()) {
            firstInputAtMillis = eventTimeMillis
        }
        buffer.append(char)
        lastInputAtMillis = eventTimeMillis
    }

    fun finishByTerminator(): String? = commit(endedByTerminator = true)

    fun finishAfterIdle(): String? = commit(endedByTerminator = false)

    fun reset() {
        buffer.clear()
        firstInputAtMillis = 0L
        lastInputAtMillis = 0L
    }

    private fun commit(endedByTerminator: Boolean): String? {
        val value = normalizeBarcodeValue(buffer.toString())
        val elapsedMillis = (lastInputAtMillis - firstInputAtMillis).coerceAtLeast(0L)
        // Allows maxInterKeyDelayMillis per character, with a minimum of one delay: a 10-character
        // value under the defaults may span up to 1200 ms.
        val maxDurationMillis =
            (value.length * config.maxInterKeyDelayMillis)
                .coerceAtLeast(config.maxInterKeyDelayMillis)
        // A terminator accepts any non-empty value; otherwise the value needs minSuffixlessLength
        // characters typed within that duration.
        val isLikelyScannerInput =
            value.isNotEmpty() &&
                (
                    endedByTerminator ||
                        value.length >= config.minSuffixlessLength &&
                        elapsedMillis <= maxDurationMillis
                )

        reset()
        return value.takeIf { isLikelyScannerInput }
    }
}
