/*
 * Models hardware barcode scanner input as timestamped events: one per character, plus a
 * terminator event.
 */
package com.garvatia.aino.kmp.utils

sealed interface HardwareBarcodeScannerInput {
    val eventTimeMillis: Long

    data class Character(
        val char: Char,
        override val eventTimeMillis: Long
    ) : HardwareBarcodeScannerInput

    data class Terminator(
        override val eventTimeMillis: Long
    ) : HardwareBarcodeScannerInput
}
