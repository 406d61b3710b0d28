/*
 * Timing and length thresholds that HardwareBarcodeScannerBuffer uses to accept keystroke runs as
 * scans.
 */
package com.garvatia.aino.kmp.utils

data class HardwareBarcodeScannerConfig(
    val maxInterKeyDelayMillis: Long = 120L,
    val idleCommitDelayMillis: Long = 160L,
    val minSuffixlessLength: Int = 3,
)
