package com.garvatia.aino.printing

import com.garvatia.aino.i18n.LocalizedException
import com.garvatia.aino.i18n.TextKey

const val THERMAL_CONTENT_TYPE = "application/vnd.aino.thermal"

const val THERMAL_MAGIC = "AINOPRN1"

/**
 * A job is the 8-byte magic followed by at least one payload byte. Only the payload is returned.
 */
fun unpackThermalJob(bytes: ByteArray): ByteArray {
    if (bytes.size !in 9..ThermalLimits.JOB_BYTES) {
        throw LocalizedException(TextKey.invalid_print_job, emptyList(), "Invalid thermal job size")
    }
    // A prefix mismatch is reported as needing a server update, not as a size error.
    if (bytes.copyOfRange(0, 8).decodeToString() != THERMAL_MAGIC) {
        throw LocalizedException(
            TextKey.direct_print_update_required,
            emptyList(),
            "Update the server to enable direct printing",
        )
    }
    return bytes.copyOfRange(8, bytes.size)
}
