/*
 * Four named cases a virtual printer run can be set to; each report records one.
 */
package com.garvatia.aino.printing

enum class VirtualPrinterScenario {
    NORMAL,
    SHORT_WRITES,
    DISCONNECT,
    REJECT,
}
