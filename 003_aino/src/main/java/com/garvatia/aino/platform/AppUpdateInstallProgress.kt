/*
 * Reports update install progress as a phase and byte counts, and derives a whole percentage when
 * the total size is known.
 */
package com.garvatia.aino.platform

data class AppUpdateInstallProgress(
    val phase: AppUpdateInstallPhase,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long? = null
) {
    val percent: Int?
        get() {
            // Null when the total is missing or not positive. For example, 250 of 1000 bytes gives
            // 25, and 1500 of 1000 is clamped to 100.
            val total = totalBytes?.takeIf { it > 0L } ?: return null
            return ((downloadedBytes.coerceAtLeast(0L) * 100L) / total)
                .coerceIn(0L, 100L)
                .toInt()
        }
}
