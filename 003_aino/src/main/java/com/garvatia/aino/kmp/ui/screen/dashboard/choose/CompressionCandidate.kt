package com.garvatia.aino.kmp.ui.screen.dashboard.choose

/**
 * Compressed image bytes together with the maximum dimension and quality
 * that produced them.
 */
internal data class CompressionCandidate(
    val bytes: ByteArray,
    val maxDimension: Int,
    val quality: Int
)
