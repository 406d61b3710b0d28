/*
 * Connection kinds a printer model can list; BLE is kept separate from BLUETOOTH.
 */
package com.garvatia.aino.printing

enum class PrinterInterface {
    USB,
    SERIAL,
    TCP,
    BLUETOOTH,
    BLE
}
