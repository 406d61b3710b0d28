/*
 * Names six printer settings groups, from model through test.
 */
package com.garvatia.aino.printing

enum class PrinterSettingsGroup {
    MODEL,
    CONNECTION,
    PAPER,
    QUALITY,
    TRANSFER,
    TEST,
}
