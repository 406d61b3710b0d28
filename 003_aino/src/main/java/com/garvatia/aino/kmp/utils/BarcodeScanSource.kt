/*
 * Labels whether a barcode scan came from a software or hardware source.
 */
package com.garvatia.aino.kmp.utils

enum class BarcodeScanSource {
    SOFTWARE,
    HARDWARE,
}
