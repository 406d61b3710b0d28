/*
 * Shared caps for image exports: bytes, total pixels and page count, plus a DPI value.
 */
package com.garvatia.aino.printing

object PrintImageLimits {
    const val DPI = 300
    const val BYTES = 32 * 1024 * 1024
    const val PIXELS = 40_000_000L
    const val PAGES = 100
}
